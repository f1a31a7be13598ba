/*
 * Binds buy-car search results to rows showing brand, status, car age with mileage, a price range,
 * the following salesperson with department, and a shortened insert time. Each bind runs
 * BuyCarDetailUtil.dealDetail on the row's model and stores a carAgeName into it, so models change
 * as they are shown. A tap reads the model at its position again, prepares it and opens
 * ShowSearchBuyCarDetailActivity.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowSearchBuyCarDetailActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.CarAgeModel;
import com.zendalin.util.BuyCarDetailUtil;

import java.util.List;

public class SearchBuyCarAdapter extends BaseAdapter {
	public List<BuyCarModel> datas;
	public Context context;
	private LayoutInflater mInflater;

	public SearchBuyCarAdapter(Context context, List<BuyCarModel> datas) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.datas = datas;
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
			convertView = mInflater.inflate(R.layout.buy_car_list_item, null);
			holder.Car = (TextView) convertView
					.findViewById(R.id.buy_car_item_cars);
			holder.content = (TextView) convertView
					.findViewById(R.id.buy_car_item_content);
			holder.saleInfo = (TextView) convertView
					.findViewById(R.id.buy_car_item_call);
			holder.showTime = (TextView) convertView
					.findViewById(R.id.buy_car_item_time);
			holder.showStatus = (TextView) convertView
					.findViewById(R.id.buy_car_item_status);
			holder.showPrice = (TextView) convertView
					.findViewById(R.id.buy_car_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BuyCarModel item = datas.get(position);
		// Runs on every bind, before status_show and runKmName are read from the model.
		BuyCarDetailUtil.dealDetail(item);

		// 设置品牌
		if (datas.get(position).brind_name != null
				&& !datas.get(position).brind_name.equals("")) {
			holder.Car.setText(datas.get(position).brind_name);
		} else {
			holder.Car.setText(R.string.adapter_unlimited_brand);
		}
		// 设置状态
		holder.showStatus.setText(item.status_show);
		// 车龄和公里数

		item.carAgeName = CarAgeModel.getName(item.card_age);
		holder.content.setText(item.carAgeName + "   " + item.runKmName);
		// 设置价格
		String content = "";
		// Both prices must be non-null here. "0.00" on both sides shows the unlimited-price text.
		// Otherwise commas are dropped for display only, so "1,500.00" and "2,000.00" show
		// "1500.00-2000.00万" and the model keeps its original strings.
		if (item.max_price.equals("0.00") && item.min_price.equals("0.00")) {
			content += context.getString(R.string.adapter_unlimited_price);
		} else {
			content += item.min_price.replace(",", "") + "-" + item.max_price.replace(",", "")
					+ "万   ";
		}
		holder.showPrice.setText(content);

		// 设置销售和部门
		if (item.follow_user_name != null && !item.follow_user_name.equals("")) {
			holder.saleInfo.setText(item.follow_user_name + "-"
					+ item.dept_name);
		} else {
			holder.saleInfo.setText(R.string.adapter_without_name);
		}
		// 设置时间
		if (item.insert_time != null && !item.insert_time.equals("")) {
			// Drops the first five characters and keeps the next eleven, so the value must be at
			// least sixteen characters long. A value shaped like yyyy-MM-dd HH:mm:ss would show as
			// MM-dd HH:mm.
			holder.showTime.setText(item.insert_time.substring(5).substring(0,
					11));
		} else {
			holder.showTime.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The item is read again at click time. Its prices are rewritten in place, e.g.
				// "1,500.00" becomes "1500", and restored once the detail screen is started.
				BuyCarModel item = datas.get(position);
				final String minPrice = item.min_price;
				final String maxPrice = item.max_price;
				item.min_price = item.min_price.replace(",", "").replace(".00", "");
				item.max_price = item.max_price.replace(",", "").replace(".00", "");
				item = BuyCarDetailUtil.dealDetail(item);
				item = BuyCarDetailUtil.dealCity(context, item);

				intent.putExtra("From_Where", "Search");
				intent.putExtra("DataDetail", item);
				intent.setClass(context, ShowSearchBuyCarDetailActivity.class);
				context.startActivity(intent);
				datas.get(position).min_price = minPrice;
				datas.get(position).max_price = maxPrice;
				StatService.onEvent(context, "SearchBuyCarDetail","pass",1);
			}
		});

		return convertView;
	}
	

	/**
	 * Holds the row's child views so rebinding skips findViewById.
	 */
	public final class ViewHolder {
		public TextView Car;
		public TextView showPrice;
		public TextView showTime;
		public TextView showStatus;
		public TextView content;
		public TextView saleInfo;
	}

	/**
	 * 清除所有数据
	 * */
	public void clearData() {
		// Empties the caller's own list, because the constructor stores the passed reference
		// without copying it, and then redraws the list as empty.
		this.datas.clear();
		this.notifyDataSetChanged();
	}
	
}
