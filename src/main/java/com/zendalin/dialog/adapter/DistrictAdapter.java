/*
 * Lists the districts of the city whose id is given to the constructor in a CustomListDialog and
 * records the one the user taps. The rows come from one call to ExtendsDbDao.getDistrict, and
 * getView draws each name in a recycled ViewHolder row and binds a click handler. The click sends
 * the district's id and name, according to GlobalFlag switches, to the price-assessment cache or
 * to the buy or sell publish cache, then dismisses the dialog.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.DistrictModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class DistrictAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<DistrictModel> Data;
	CustomListDialog listDialog;

	public DistrictAdapter(Context context, CustomListDialog dialog,String cityId) {
		mInflater = LayoutInflater.from(context);
		// The list is loaded once for cityId, so showing another city needs a new adapter.
		Data = ExtendsDbDao.getDistrict(context, cityId);
		this.listDialog = dialog;
	}

	public int getCount() {
		return Data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException for an i outside 0..size-1; the refresh
	 * makes the view ask getCount again.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; the ViewHolder tag gives
		// reused rows their TextView without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = Data.get(position).name;
		final int id = Data.get(position).id;
		holder.Name.setText(name);
		
		// The listener is set again on each call so that a recycled row carries this row's id and
		// name.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// When ISOTHERUSE is set but ISPRICEASSESS is clear, nothing is stored and the
					// dialog still closes. The publish caches are written only when ISOTHERUSE is
					// clear.
					if (GlobalFlag.ISOTHERUSE) {
						if (GlobalFlag.ISPRICEASSESS) {
							PriceAssessmentActivity.getCarModelCache().district = ""+id;
							PriceAssessmentActivity.getCarModelCache().tradeDistrictName = name;
						}
					} else {
						if (GlobalFlag.Sell_or_Buy) {
							// The int id is stored as a string in every cache; for example 105
							// becomes "105".
							PublishBuyCarActivity.editCacahe.district=""+id;
							PublishBuyCarActivity.editCacahe.tradeDistrictName = name;
						} else {
							PublishSellCarActivity.getEditCacahe().district = String.valueOf(id);
							PublishSellCarActivity.getEditCacahe().tradeDistrictName = name;
						}
					}
					listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
