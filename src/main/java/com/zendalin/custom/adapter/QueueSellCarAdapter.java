/*
 * Binds locally queued sell-car records to rows showing vehicle name, price, mileage, a cover
 * photo and a time, and opens the publish screen when a row is tapped. getView fills a recycled
 * row through its ViewHolder and takes the cover either from the model's photo or from image paths
 * stored under its localId, loading it through getLocalDrawable. The shared
 * SellCarErrorCodeData.isQueueRuningLocalID value drives both the row's status label and the tap
 * guard.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ImagePathDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.SellCarErrorCodeData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.SellCarDataUtil;
import com.zendalin.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class QueueSellCarAdapter extends BaseAdapter {
	private List<SellCarModel> Data = new ArrayList<SellCarModel>();
	private Context context;
	private LayoutInflater mInflater;

	public QueueSellCarAdapter(Context context, List<SellCarModel> data) {
		this.context = context;
		this.Data = data;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return Data.size();
	}

	public Object getItem(int position) {
		return Data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String content = "";
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in the tag for later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.sell_car_queue_list_item, null);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.sell_car_item_photo);
			holder.Car = (TextView) convertView
					.findViewById(R.id.sell_car_item_car_type);
			holder.content = (TextView) convertView
					.findViewById(R.id.sell_car_item_content);
			holder.stateNor = (TextView) convertView
					.findViewById(R.id.sell_car_queue_item_nor);
			holder.stateSend = (TextView) convertView
					.findViewById(R.id.sell_car_queue_item_send);
			holder.runKm = (TextView) convertView
					.findViewById(R.id.sell_car_item_runkm);
			holder.Time = (TextView) convertView
					.findViewById(R.id.sell_car_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SellCarModel item = Data.get(position);
		if (item == null) {
			return null;
		}
		if (item.brand_id != null && !item.brand_name.equals("")) {
			String carName = item.brand_name + item.series_name + item.modelName;
			holder.Car.setText(carName);
		} else {
			holder.Car.setText(R.string.adapter_text_empty);
		}
		content = "";
		if (item.price != null) {
			// Strips thousands separators in the model itself, so "1,200" is stored back as "1200"
			// and shown as "1200万" plus spaces; the click handler later passes on this rewritten
			// value.
			item.price = item.price.replace(",", "");
		}
		// 判断价格
		if (item.price == null || item.price.equals("") || item.price.equals("0")) {
			content += context.getString(R.string.adapter_text_free);
		} else {
			content += item.price + "万    ";
		}

		// 判断是否正在发布
		if (item.localId == SellCarErrorCodeData.isQueueRuningLocalID) {
			holder.stateNor.setVisibility(View.GONE);
			holder.stateSend.setVisibility(View.VISIBLE);
		} else {
			holder.stateNor.setVisibility(View.VISIBLE);
			holder.stateSend.setVisibility(View.GONE);
		}
		
		holder.content.setText(content);
		holder.runKm.setText(item.kilometer + "万公里");
		String cover = null;
		// The inner branch prefers the model's photo and otherwise queries stored paths by
		// localId; if that query finds nothing, cover stays null and the placeholder is used.
		if ((item.photo != null && !item.photo.equals(""))
				|| SellCarModel.getCover(item.image) != null) {
			if (item.photo != null && !item.photo.equals("")) {
				cover = item.photo;
			} else {
				ImagePathDao imagePathDao = new ImagePathDao(context);
				ArrayList<ImagePathModel> imageList = imagePathDao
						.searchById(String.valueOf(item.localId));
				if (imageList != null && imageList.size() > 0) {
					cover = SellCarModel.getCover(imageList);
				}
			}
			Drawable drawable = getLocalDrawable(context, cover);
			if (drawable != null) {
				holder.photo.setBackgroundDrawable(drawable);
			} else {
				holder.photo.setBackgroundResource(R.drawable.no_car);
			}
		} else {
			holder.photo.setBackgroundResource(R.drawable.no_car);
		}
		String time = TimeUtil.dealTime(item.createDate,item.createTime);
		holder.Time.setText(time);
		// A fresh listener captures this row's model on each bind, so a recycled view opens the
		// record it currently shows.
		convertView.setOnClickListener(new ClickListener(item, context));
		convertView.setLongClickable(true);
		return convertView;
	}
	
	/**
	 * Tries the memory cache first, then local storage through ImageUtil, then the file cache. It
	 * copies any disk hit into the memory cache so later binds for that path skip disk, and it
	 * returns null for a null or empty path or when every source misses.
	 */
	private Drawable getLocalDrawable(final Context context,final String url) {
		Bitmap result = null;
		if (url != null && !url.equals("")) {
			result = GlobalData.getMemoryCache(context).getBitmapFromCache(url);
			if (result == null) {
				result = ImageUtil.getLoacalBitmap(context, url);					
				if (result == null) {
					result = GlobalData.getImageFileCache().getImage(url);
				}
				if (result != null) {
					GlobalData.getMemoryCache(context).addBitmapToCache(url, result);
				}
			}
		}
		Drawable drawable = null;
		if(result != null){
			drawable = new BitmapDrawable(result);
		}
		return drawable;
	}

	class ClickListener implements View.OnClickListener {
		SellCarModel item;
		Context context;

		public ClickListener(SellCarModel item, Context context) {
			this.item = item;
			this.context = context;
		}

		/**
		 * A record matching the one being sent only gets a warning toast, and a localId of -1
		 * skips that check. Any other record is passed through SellCarDataUtil.DealData and sent
		 * as edit_data with intent_flag 1, and then a Baidu StatService event is logged.
		 */
		public void onClick(View v) {

			// 判断是否正在发布
			if (item.localId != -1) {
				if (item.localId == SellCarErrorCodeData.isQueueRuningLocalID) {
					Toast.makeText(context,
							R.string.publish_sell_change_publishing_worning,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The processed model replaces the captured field, so a second tap starts from the
			// already processed object.
			item = SellCarDataUtil.DealData(context, item);
			Intent intent = new Intent();
			intent.setClass(context, PublishSellCarActivity.class);
			intent.putExtra("edit_data", item);// SellCarModel传递
			intent.putExtra("intent_flag", 1);// 是否编辑
			context.startActivity(intent);
			StatService.onEvent(context, "ClickQueueToDetail", "pass", 1);
		}

	}

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView photo;
		public TextView Car;
		public TextView stateNor;
		public TextView stateSend;
		public TextView content;
		public TextView Time;
		public TextView runKm;
	}
}
