/*
 * Lists VIN query history newest first by keeping a reversed copy of the list it is given. At most
 * one row, the one at mSelectedIndex, gets the focus background color. Each row shows its entry's
 * VIN, car info and date text.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.VINHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class VINHistoryAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<VINHistoryModel> mVinHistoryList = null;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    //-1表示什么都不选择

    public VINHistoryAdapter(Context context) {
        mContext = context;
        mVinHistoryList = new ArrayList<VINHistoryModel>();
    }

    public VINHistoryAdapter(Context context, List<VINHistoryModel> vinHistoryList) {
        mContext = context;
        setDatasFormDatabase(vinHistoryList);
    }

    /**
     * 设置Adapter数据
     * 将传入的列表倒序保存
     *
     * @param vinHistoryList
     */
    public void setDatasFormDatabase(List<VINHistoryModel> vinHistoryList) {
        // Copies in reverse, so input [a, b, c] shows c, b, a at positions 0, 1, 2, and later
        // changes to the caller's list are not seen. The old list is replaced without
        // notifyDataSetChanged, so callers must refresh the view themselves.
        mVinHistoryList = new ArrayList<VINHistoryModel>(vinHistoryList.size());
        for (int i = vinHistoryList.size() - 1; i >= 0; i--) {
            mVinHistoryList.add(vinHistoryList.get(i));
        }
    }

    /**
     * 设置查询完之后被选中的vin
     *
     * @param position
     */
    public void setSelectedIndex(int position) {
        // The index is a position in the reversed list, not in the list passed in, and the
        // highlight moves only after the list is refreshed.
        this.mSelectedIndex = position;
    }

    public List<VINHistoryModel> getDatas() {
        return mVinHistoryList;
    }

    @Override
    public int getCount() {
        return mVinHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVinHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vin_history, null);

            holder = new ViewHolder();
            holder.tv_vin = (TextView) convertView.findViewById(R.id.vin_history_vin);
            holder.tv_car_info = (TextView) convertView.findViewById(R.id.vin_history_car_info);
            holder.tv_time = (TextView) convertView.findViewById(R.id.vin_history_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_vin.setText(mVinHistoryList.get(position).getVin());
        holder.tv_car_info.setText(mVinHistoryList.get(position).getCar_info());
        holder.tv_time.setText(mVinHistoryList.get(position).getDate_time());

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.vin_history_layout);

        // The background is set in both branches because a recycled row keeps the color of the row
        // it last showed.
        if (position == mSelectedIndex) {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.vin_history_list_item_focus_bg));
        } else {
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.vin_history_list_item_unfocus_bg));
        }


        return convertView;
    }

    //	view holder
    public class ViewHolder {
        public TextView tv_vin = null;
        public TextView tv_car_info = null;
        public TextView tv_time = null;
    }

}
