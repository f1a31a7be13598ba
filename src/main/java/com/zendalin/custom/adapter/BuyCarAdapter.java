/*
 * Shows the user's own buy-car requests, one row per BuyCarModel, with a car description, an age
 * and mileage line, a price range, contact, time and a call button. Clicking a row opens
 * ShowBuyCarDetailActivity with the model after BuyCarDetailUtil reworks its fields. Both the row
 * click and the call button record a StatService event.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.CarAgeModel;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.List;

public class BuyCarAdapter extends BaseAdapter {
	private LayoutInflater	mInflater;
	/**
	 * Public and shared with the caller; getCount, getItem and both click handlers read it by
	 * position.
	 */
	public List<BuyCarModel>		Data;
	public Context				context;

	public BuyCarAdapter(Context context, ArrayList<BuyCarModel> Data) {
		this.context = context;
		this.Data = Data;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.buy_car_my_list_item, null);
			holder.saleInfo = (TextView) convertView.findViewById(R.id.buy_car_contact_name);
			holder.content = (TextView) convertView.findViewById(R.id.buy_car_item_content);
			holder.carInfo = (TextView) convertView.findViewById(R.id.buy_car_item_deptname);
			holder.showTime = (TextView) convertView.findViewById(R.id.buy_car_item_time);
			holder.showPrice = (TextView) convertView.findViewById(R.id.buy_car_price);
			holder.actionCall = (ImageButton) convertView.findViewById(R.id.mysell_car_bt_call_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BuyCarModel item = Data.get(position);
		// A non-empty brind_name wins; otherwise brand, vehicle and series are joined with
		// trailing spaces, and a missing brandName replaces the whole text with a fixed no-brand
		// label.
		if (Data.get(position).brind_name != null && !Data.get(position).brind_name.equals("")) {
			holder.carInfo.setText(Data.get(position).brind_name);
		} else {
			String carInfo = "";
			carInfo += Data.get(position).brandName + " ";
			carInfo += Data.get(position).vehileName + " ";
			carInfo += Data.get(position).seriesName + " ";
			if (Data.get(position).brandName == null || Data.get(position).brandName.equals("")) {
				carInfo = "品牌不限";
			}
			holder.carInfo.setText(carInfo);
		}
		// Stores the age name on the model itself, derived from card_age.
		item.carAgeName = CarAgeModel.getName(item.card_age);

		String content = "";
		// kilometer is dereferenced without a null check, so models must carry at least an empty
		// string.
		if (!item.kilometer.equals("")) {
			content += item.kilometer + context.getString(R.string.adapter_km_under);
		}
		holder.content.setText(item.carAgeName + "   " + content);

		// Listeners are set on every bind, so a recycled row's button and click act on the
		// position it now shows.
		holder.actionCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Car273Util.callPhone(Data.get(position).contact_telephone, context);
				StatService.onEvent(context, "MyBuyCarListCall", "pass", 1);
			}
		});

		content = "";
		// Both bounds at 0.00 mean no limit; otherwise commas are removed, so 1,200.00 and
		// 1,500.00 show as 1200.00-1500.00万.
		if (item.max_price.equals("0.00") && item.min_price.equals("0.00")) {
			content += context.getString(R.string.adapter_unlimited_price);
		} else {
			content += item.min_price.replace(",", "") + "-" + item.max_price.replace(",", "") + "万" + "   ";
		}
		holder.showPrice.setText(content);
		// A phone number is appended in brackets only when a contact name exists; with no name a
		// fixed label is shown without the number.
		if (item.contact_user != null && !item.contact_user.equals("")) {
			if (item.contact_telephone != null) {
				holder.saleInfo.setText(item.contact_user + "(" + item.contact_telephone + ")");
			} else {
				holder.saleInfo.setText(item.contact_user);
			}
		} else {
			holder.saleInfo.setText(R.string.adapter_without_name);
		}

		if (item.insert_time != null && !item.insert_time.equals("")) {
			// Drops the first five characters and keeps the next eleven, so insert_time needs at
			// least 16 characters.
			holder.showTime.setText(((item.insert_time).substring(5)).substring(0, 11));
		} else {
			holder.showTime.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				BuyCarModel msg = Data.get(position);
				final String minPrice = msg.min_price;
				final String maxPrice = msg.max_price;
				// This edits the model in Data itself, so "1,200.00" becomes "1200" before it goes
				// to the detail screen; the stored prices are put back once the screen is started.
				msg.min_price = msg.min_price.replace(",", "").replace(".00", "");
				msg.max_price = msg.max_price.replace(",", "").replace(".00", "");

				// The results replace msg, which is why the prices are restored below through
				// Data.get(position), the list's own model, rather than through msg.
				msg = BuyCarDetailUtil.dealDetail(msg);
				msg = BuyCarDetailUtil.dealCity(context, msg);

				it.putExtra("From_Where", "MySellCar");
				it.putExtra("DataDetail", msg);

				it.setClass(context, ShowBuyCarDetailActivity.class);
				context.startActivity(it);
				Data.get(position).min_price = minPrice;
				Data.get(position).max_price = maxPrice;
				StatService.onEvent(context, "MyBuyCarListToDetail", "pass", 1);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageButton	actionCall;
		public TextView	carInfo; // 车型信息
		public TextView	saleInfo; // 联系人信息
		public TextView	showTime; // 显示时间
		public TextView	showPrice; // 显示价格
		public TextView	content; // 内容
	}
}
