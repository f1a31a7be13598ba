/*
 * Binds sell-car search results to rows with a photo, caption, price, registration time, mileage,
 * salesperson with department and a shortened insert time, and opens
 * ShowSearchSellCarDetailActivity with the tapped model. Photos load through
 * ImageUtil.getCacheImage on the shared GlobalData.executorService. A bitmap that is available at
 * once is shown during the bind; otherwise a Handler made for that request receives the result
 * later. Each photo view is tagged with its position as a string so that a late result lands only
 * on the row that asked for it.
 */
package com.zendalin.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSearchSellCarDetailActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak") 
public class SearchSellCarAdapter extends BaseAdapter {
	public List<SellCarModel> datas = new ArrayList<SellCarModel>();
	public Context context;
	private LayoutInflater mInflater;

	public SearchSellCarAdapter(Context context, List<SellCarModel> data) {
		this.context = context;
		this.datas = data;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.sell_car_search_list_item, null);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.sell_car_item_photo);
			holder.Car = (TextView) convertView
					.findViewById(R.id.sell_car_item_car_type);
			holder.price = (TextView) convertView
					.findViewById(R.id.sell_car_item_price);
			holder.startCard = (TextView) convertView
					.findViewById(R.id.sell_car_item_startcard);
			holder.runKm = (TextView) convertView
					.findViewById(R.id.sell_car_item_runkum);
			holder.deptAndName = (TextView) convertView
					.findViewById(R.id.sell_car_item_sale_deptname);
			holder.insertTime = (TextView) convertView
					.findViewById(R.id.sell_car_item_refreshtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag must be set before getDrawable runs, because the request's handler compares
		// against it when a result arrives.
		holder.photo.setTag("" + position);
		Drawable d = getDrawable(datas.get(position).photo, holder.photo
				, "" + position );
		if (d != null) {
			holder.photo.setBackgroundDrawable(d);
		} else {
			holder.photo.setBackgroundResource(R.drawable.no_car);
		}

		SellCarModel item = datas.get(position);
		// Falls back to carServerAddress when the caption is null or empty.
		if (!TextUtils.isEmpty(item.brand_caption)) {
			holder.Car.setText(item.brand_caption);
		} else {
			holder.Car.setText(item.carServerAddress);
		}
		if (item.price != null) {
			holder.price.setText(item.price + "万");
		} else {
			holder.price.setText("");
		}
		holder.startCard.setText(item.card_time
				+ context.getString(R.string.showsell_text_card_time));
		holder.runKm.setText(item.kilometer + context.getString(R.string.showbuy_km));
		holder.deptAndName.setText(datas.get(position).follow_user_name + "-"
				+ datas.get(position).dept_name);
		// Shows characters 5 through 15 only for values longer than sixteen characters; shorter or
		// null values leave the field blank.
		if (datas.get(position).insert_time != null
				&& datas.get(position).insert_time.length() > 16) {
			holder.insertTime.setText(datas.get(position).insert_time.subSequence(5,
					16));
		} else {
			holder.insertTime.setText("");
		}

		// Reads the model by position at tap time, sends it as DataDetail with From_Where
		// "Search", and logs a Baidu StatService event.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("From_Where", "Search");
				intent.putExtra("DataDetail", datas.get(position));
				intent.setClass(context, ShowSearchSellCarDetailActivity.class);
				context.startActivity(intent);
				StatService.onEvent(context, "SearchSellCarDetail","pass",1);
			}
		});

		return convertView;
	}

	/**
	 * 清除所有数据
	 * */
	public void clearData() {
		this.datas.clear();
		this.notifyDataSetChanged();
	}

	public final class ViewHolder {
		public ImageView photo;
		public TextView Car;
		public TextView price;
		public TextView startCard;
		public TextView runKm;
		public TextView deptAndName;
		public TextView insertTime;
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, which during getView is the UI
	 * thread, so its messages run there. Message 0 carries the bitmap in obj, and message 1 asks
	 * for the placeholder. A drawable is returned only when getCacheImage hands back a bitmap at
	 * once; otherwise the method returns null.
	 */
	public Drawable getDrawable(final String url, final ImageView imageView
			, final String tag) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A bitmap is applied only when the view's tag still equals this request's
					// tag. Message 1 sets no_car under the same check.
					if (!TextUtils.isEmpty(tag)) {
						if (tag.equals(imageView.getTag())) {
								Drawable drawable = new BitmapDrawable(
										(Bitmap) msg.obj);
								imageView.setBackgroundDrawable(drawable);
							}
					} 
					break;
				case 1:
					if (tag.equals(imageView.getTag())) {
						imageView.setBackgroundResource(R.drawable.no_car);
					}
					break;
				}
			}
		};
		Bitmap result = ImageUtil.getCacheImage(context, handler,
				GlobalData.executorService, url);
		if(result == null) return null;
		else return new BitmapDrawable(result);
	}
	
	/**
	 * executorService is a shared static, so after shutdown it accepts no new image loads from any
	 * adapter that submits to it.
	 */
	public void showDownThreadPool() {
		GlobalData.executorService.shutdown();
	}
	
}
