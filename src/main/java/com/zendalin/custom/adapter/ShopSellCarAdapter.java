/*
 * Binds a shop's sell-car listings to rows using the same layout and fields as the search list,
 * and opens a detail screen chosen by the model's is_self flag. Photos come from
 * ImageUtil.getCacheImage on the shared GlobalData.executorService. Instead of painting a late
 * bitmap directly, the per-request Handler calls notifyDataSetChanged, so every visible row is
 * bound again and getDrawable is retried. Each photo view carries its position as an Integer tag.
 */
package com.zendalin.custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.ImageUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShopSellCarAdapter extends BaseAdapter {
	public List<SellCarModel> Data;
	public Activity context;
	private LayoutInflater mInflater;

	public ShopSellCarAdapter(Activity context, List<SellCarModel> data) {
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

		// The tag is an Integer here. The handler below compares it before showing the placeholder.
		holder.photo.setTag(position);
		Drawable d = getDrawable(Data.get(position).photo, holder.photo);
		if (d != null) {
			holder.photo.setBackgroundDrawable(d);
		} else {
			holder.photo.setBackgroundResource(R.drawable.no_car);
		}

		SellCarModel item = Data.get(position);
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
		holder.runKm.setText(item.kilometer
				+ context.getString(R.string.showbuy_km));
		// With a null or empty department, only the salesperson's name is shown, so no trailing
		// dash appears.
		if(TextUtils.isEmpty(Data.get(position).dept_name)){
			holder.deptAndName.setText(Data.get(position).follow_user_name);
		}else{
			holder.deptAndName.setText(Data.get(position).follow_user_name + "-"
					+ Data.get(position).dept_name);
		}
		// Shows characters 5 through 15 of values longer than sixteen characters; shorter or null
		// values leave the field blank.
		if (Data.get(position).insert_time != null
				&& Data.get(position).insert_time.length() > 16) {
			holder.insertTime.setText(Data.get(position).insert_time
					.subSequence(5, 16));
		} else {
			holder.insertTime.setText("");
		}
		// Captured at bind time, so the tap opens the listing this row showed when it was last
		// bound, even if the list changes afterwards.
		final SellCarModel sell = Data.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing once the list is empty. Only the listing id is sent, as
				// extra_car_id with From_Where 1. An is_self of 1 opens MySellCarDetailsActivity,
				// and any other value opens ShowSellCarDetailActivity.
				if (Data != null && Data.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("From_Where", 1);
					intent.putExtra("extra_car_id", sell.id);
					if (sell.is_self == 1) {
						intent.setClass(context, MySellCarDetailsActivity.class);
					} else {
						intent.setClass(context, ShowSellCarDetailActivity.class);
					}
					context.startActivity(intent);
					StatService.onEvent(context, "ClickStoreSellDetail", "pass", 1);
				}
			}
		});

		return convertView;
	}

	//获取网络图片
	private Drawable getDrawable(final String url, final ImageView imageView) {
		// Read after getView set it, so it names the row this request was made for. Message 1
		// shows the placeholder only while the view still carries that tag.
		final Object tag = imageView.getTag();
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					// Rebinding every row makes each visible photo call getDrawable again, which
					// starts a new request with a new Handler.
					notifyDataSetChanged();
					break;
				case 1:
					if (tag != null && tag.equals(imageView.getTag()))
						imageView.setBackgroundResource(R.drawable.no_car);
					break;
				}
			}
		};
		// A null result makes getView show no_car until a later rebind supplies the bitmap.
		Bitmap result = ImageUtil.getCacheImage(context, handler,
				GlobalData.executorService, url);
		if(result == null) return null;
		else return new BitmapDrawable(result);
	}

	
	/**
	 * executorService is a shared static, so after shutdown it accepts no new image loads from any
	 * adapter that uses it.
	 */
	public void showDownThreadPool() {
		GlobalData.executorService.shutdown();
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
}
