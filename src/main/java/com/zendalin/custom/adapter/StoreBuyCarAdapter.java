/*
 * Fills list rows with buy-request summaries from BuyCarModel items: car name, age label, price
 * range, status, salesperson and posting time. getView reuses rows through a ViewHolder kept in
 * each row's tag, binds the item at the given position, and sets a click listener that prepares
 * that item and opens ShowSearchBuyCarDetailActivity with it. The data list is the caller's own
 * and is read both when a row is bound and when it is tapped. A tap rewrites the item's price
 * strings in place, and later binds of that row show the rewritten values.
 */
package com.zendalin.custom.adapter;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

public class StoreBuyCarAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources and start the detail activity; the constructor
     * sets it from an Activity.
     */
    public Context mContext = null;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's own list rather than a copy, so changes the
     * caller makes are what getCount, getView and the click handler read; a null list makes
     * getCount throw.
     */
    public List<BuyCarModel> mDatas = new ArrayList<BuyCarModel>();

    public StoreBuyCarAdapter(Activity context, ArrayList<BuyCarModel> Data) {
        mContext = context;
        mDatas = Data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a new row is inflated and searched for its views; a recycled row brings its
        // ViewHolder in its tag, which saves the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.buy_car_shop_list_item, null);
            viewHolder.showSaleInfo = (TextView) convertView.findViewById(R.id.buy_car_shop_item_saler);
            viewHolder.showCarInfo = (TextView) convertView.findViewById(R.id.buy_car_shop_item_name);
            viewHolder.showAge = (TextView) convertView.findViewById(R.id.buy_car_shopr_item_year);
            viewHolder.showDate = (TextView) convertView.findViewById(R.id.buy_shop_item_car_date);
            viewHolder.showRunkm = (TextView) convertView.findViewById(R.id.buy_car_shop_item_runkm);
            viewHolder.showPrice = (TextView) convertView.findViewById(R.id.buy_car_shop_item_price);
            viewHolder.showStatus = (TextView) convertView.findViewById(R.id.buy_car_shop_item_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BuyCarModel item = mDatas.get(position);
        // A non-empty brind_name wins; otherwise brand, vehicle and series names are joined, each
        // followed by a space, e.g. "A B C ", and a null or empty brandName replaces that text
        // with the fixed label 品牌不限.
        if (mDatas.get(position).brind_name != null && !mDatas.get(position).brind_name.equals("")) {
            viewHolder.showCarInfo.setText(mDatas.get(position).brind_name);
        } else {
            String carName = "";
            carName = carName + mDatas.get(position).brandName + " ";
            carName = carName + mDatas.get(position).vehileName + " ";
            carName = carName + mDatas.get(position).seriesName + " ";
            if (mDatas.get(position).brandName == null || mDatas.get(position).brandName.equals("")) {
                carName = "品牌不限";
            }
            viewHolder.showCarInfo.setText(carName);
        }
        // Stores the age label on the model itself, so the item keeps carAgeName once it has been
        // shown.
        item.carAgeName = CarAgeModel.getName(item.card_age);
        viewHolder.showStatus.setText(item.status_show);
        viewHolder.showAge.setText(item.carAgeName);
        String strPrice = "";
        // Only the text "0.00", or "0" once a tap has stripped it, for both bounds means no price
        // limit. Otherwise commas are removed, e.g. "1,200.00" and "1,500.00" give "1200.00-1500.00万   ".
        if ((item.max_price.equals("0.00") || item.max_price.equals("0"))
                && (item.min_price.equals("0.00") || item.min_price.equals("0"))) {
            strPrice += mContext.getString(R.string.adapter_unlimited_price);
        } else {
            strPrice += item.min_price.replace(",", "") + "-" + item.max_price.replace(",", "") + "万   ";
        }
        viewHolder.showPrice.setText(strPrice);
        // With no contact user the row shows the without-name string; otherwise it shows
        // follow_user_name, with "-" and dept_name appended when dept_name is non-null.
        if (item.contact_user == null || item.contact_user.equals("")) {
            viewHolder.showSaleInfo.setText(R.string.adapter_without_name);
        } else {
            if (item.dept_name != null) {
                viewHolder.showSaleInfo.setText(item.follow_user_name + "-" + item.dept_name);
            } else {
                viewHolder.showSaleInfo.setText(item.follow_user_name);
            }
        }
        if (item.insert_time != null && !item.insert_time.equals("")) {
            // Drops the first five characters and keeps the next eleven, so a value shaped
            // "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm"; a non-empty value shorter than sixteen
            // characters throws StringIndexOutOfBoundsException.
            viewHolder.showDate.setText(item.insert_time.substring(5).substring(0, 11));
        } else {
            // Clearing is needed because a recycled row would otherwise keep the previous item's
            // date.
            viewHolder.showDate.setText("");
        }
        // A new listener is set on every bind, so a recycled row always opens the item at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The item is read again at tap time, so it is whatever object the list holds at
                // that position then.
                BuyCarModel item = mDatas.get(position);
                // Rewrites the shared item's prices in place, e.g. "1,200.00" becomes "1200".
                item.min_price = item.min_price.replace(",", "").replace(".00", "");
                item.max_price = item.max_price.replace(",", "").replace(".00", "");
                // The objects returned by the two util calls replace item, and the last one is
                // what travels in the intent.
                item = BuyCarDetailUtil.dealDetail(item);
                item = BuyCarDetailUtil.dealCity(mContext, item);
                // The detail activity receives the source marker under From_Where and the model
                // under DataDetail.
                intent.putExtra("From_Where", "Search");
                intent.putExtra("DataDetail", item);
                intent.setClass(mContext, ShowSearchBuyCarDetailActivity.class);
                mContext.startActivity(intent);
                // Records one ClickStoreBuyDetail event with the label pass through Baidu's
                // StatService once the activity start has been requested.
                StatService.onEvent(mContext, "ClickStoreBuyDetail", "pass", 1);
            }
        });
        return convertView;

    }

    /**
     * Caches a row's TextViews so getView can rebind them without searching the layout again.
     */
    public final class ViewHolder {
        public TextView showCarInfo;
        public TextView showAge;
        public TextView showDate;
        public TextView showRunkm;
        public TextView showPrice;
        public TextView showStatus;
        public TextView showSaleInfo;
    }
}
