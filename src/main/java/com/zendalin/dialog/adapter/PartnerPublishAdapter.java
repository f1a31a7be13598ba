/*
 * Shows one row per partner, with its name, message and a car-type line, and tracks which partners
 * are selected for publishing. Row styling comes from checkViewState, which both getView and
 * reverseViewState call. A tap therefore restyles one row in place, while car-type edits through
 * setCarType redraw the whole list. Taps on the car-type text go to the listener registered with
 * setOnSubItemClickListener. checkStateIsOk is the check before submitting: every enabled,
 * selected partner must have a car type.
 */
package com.zendalin.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.PartnerPublishModel;
import com.zendalin.util.Car273Util;

import java.util.List;

public class PartnerPublishAdapter extends BaseAdapter {
	private Context context = null;
	private List<PartnerPublishModel> partnerPublishList = null;

	public PartnerPublishAdapter(Context context,
			List<PartnerPublishModel> partnerPublishList) {
		this.context = context;
		this.partnerPublishList = partnerPublishList;
	}

	public void setPartnerPublishList(List<PartnerPublishModel> partnerPublishList) {
		this.partnerPublishList = partnerPublishList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, so the list view shows no rows.
		return partnerPublishList != null ? partnerPublishList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return partnerPublishList != null ? partnerPublishList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_partner, null);

			holder = new ViewHolder();
			holder.partner_layout = (LinearLayout) convertView
					.findViewById(R.id.partner_layout);
			holder.partner_tv = (TextView) convertView
					.findViewById(R.id.partner_name);
			holder.publishMsg_tv = (TextView) convertView
					.findViewById(R.id.publish_msg);
			holder.car_type_tv = (TextView) convertView
					.findViewById(R.id.car_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind with the final position, so a recycled row reports the item it shows
		// now; if no listener is registered the tap is ignored.
		holder.car_type_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSubItemClickListener != null) {
					mSubItemClickListener.onSubItemClick(position);
				}
			}
		});

		checkViewState(convertView, position);

		return convertView;
	}

	@SuppressLint("NewApi")
	private void checkViewState(View view, int position) {
		PartnerPublishModel model = partnerPublishList.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		int colorBlack = context.getResources().getColor(
				R.color.dialog_text_color);
		int colorRed = context.getResources().getColor(R.color.dot_star);

		holder.partner_tv.setText(model.getPartnerName());
		holder.publishMsg_tv.setText(model.getPublishMsg());

		// The label text always comes first, followed either by the prompt to pick a car type or
		// by the model's car type.
		String carTypeStr = context
				.getString(R.string.dialog_evalute_car_type);
		if (model.isNoCarType()) {
			carTypeStr += context
					.getString(R.string.dialog_evalute_please_select_car_type);
		} else {
			carTypeStr += model.getCarType();
		}
		holder.car_type_tv.setText(carTypeStr);

		if (model.isSelected()) {
			if (model.isNoCarType()) {
				view.setBackgroundResource(R.drawable.dialog_item_partner_selected_miss_bg);
				holder.car_type_tv.setTextColor(colorBlack);
			} else {
				view.setBackgroundResource(R.drawable.dialog_item_partner_selected_bg);

				// In the selected case with a car type, the first character of the text is drawn
				// in the red colour and the rest in black.
				SpannableString spannable = new SpannableString(carTypeStr);
				spannable.setSpan(new ForegroundColorSpan(colorRed), 0, 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new ForegroundColorSpan(colorBlack), 1,
						spannable.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.car_type_tv.setText(spannable);
			}

			// A selected row is always fully opaque. Only a row that is neither selected nor
			// enabled drops to half: 128 of 255 for the background and 0.5 for the text views.
			// View.setAlpha exists only from Honeycomb on, so on older devices only the background
			// is dimmed.
			view.getBackground().setAlpha(255);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				holder.partner_tv.setAlpha(1.0f);
				holder.publishMsg_tv.setAlpha(1.0f);
				holder.car_type_tv.setAlpha(1.0f);
			}
		} else {
			view.setBackgroundResource(R.drawable.dialog_item_partner_normal_bg);
			if (model.isEnabled()) {
				view.getBackground().setAlpha(255);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					holder.partner_tv.setAlpha(1.0f);
					holder.publishMsg_tv.setAlpha(1.0f);
					holder.car_type_tv.setAlpha(1.0f);
				}
			} else {
				view.getBackground().setAlpha(128);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					holder.partner_tv.setAlpha(0.5f);
					holder.publishMsg_tv.setAlpha(0.5f);
					holder.car_type_tv.setAlpha(0.5f);
				}
			}
		}
	}

	/**
	 * Disabled partners ignore the tap. For an enabled partner the selection is flipped and only
	 * this row is restyled, without notifyDataSetChanged.
	 */
	public void reverseViewState(View view, int position) {
		PartnerPublishModel model = partnerPublishList.get(position);
		if (model.isEnabled()) {
			model.reverstSelected();
			checkViewState(view, position);
		}
	}

	/**
	 * Writes the brand, series and model ids and names, plus the combined name shown in the row,
	 * then refreshes the list so the car-type line and its colours update.
	 */
	public void setCarType(int position, int brandId, int seriesId,
			int modelId, String brandName, String seriesName, String modelName,
			String totalName) {
		PartnerPublishModel model = partnerPublishList.get(position);
		model.setBrandId(brandId);
		model.setSeriesId(seriesId);
		model.setModelId(modelId);
		model.setBrandName(brandName);
		model.setSeriesName(seriesName);
		model.setModelName(modelName);
		model.setCarType(totalName);

		notifyDataSetChanged();
	}

	public String getPartnerType(int position) {
		return partnerPublishList.get(position).getPartnerType();
	}

	class ViewHolder {
		public LinearLayout partner_layout = null;
		public TextView partner_tv = null;
		public TextView publishMsg_tv = null;
		public TextView car_type_tv = null;
	}

	private IOnSubItemClickListener mSubItemClickListener = null;

	public interface IOnSubItemClickListener {
		public void onSubItemClick(int position);
	}

	public void setOnSubItemClickListener(IOnSubItemClickListener l) {
		mSubItemClickListener = l;
	}

	public List<PartnerPublishModel> getData() {
		return partnerPublishList;
	}
	
	/**
	 * Stops at the first enabled, selected partner that has no car type, shows a toast naming that
	 * partner and returns false. A null or empty list returns true.
	 */
	public boolean checkStateIsOk(){
		if(partnerPublishList!=null && partnerPublishList.size()>0){
			for (int i = 0; i < partnerPublishList.size(); i++) {
				PartnerPublishModel model = partnerPublishList.get(i);
				if (model.isEnabled() && model.isSelected()) {
					if (model.isNoCarType()) {
						// 提示请选择"xxx"的车型
						Car273Util
								.showToast(
										context,
										String.format(
												context.getString(R.string.dialog_evalute_please_select_car_type_error),
												model.getPartnerName()));
						return false;
					}
				}
			}
		}
		return true;
	}
}
