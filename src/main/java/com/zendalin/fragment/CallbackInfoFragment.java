/*
 * Lists callback records for one car, loaded through CallbackHttpModel into a DataListView. The
 * car id is read from the fragment arguments under "extra_car_id" while the view is built, then
 * the fragment registers itself as the list's listeners and starts loading at once. getParams
 * sends that id with every request, onItemUpdate shows each record's time, onStatusChange sets the
 * footer, and onItemClick shows a record's detail in a dialog.
 */
package com.zendalin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.activity.R;
import com.zendalin.httpmodel.CallbackHttpModel;
import com.zendalin.model.Callback;
import com.zendalin.util.DialogUtil;

/**
 * 回访信息fragment
 * 
 * 
 */
public class CallbackInfoFragment extends BaseFragment implements
        DataListView.OnItemClickListener, DataListView.OnStatusChangeListener,
        DataListView.OnGetParamsListener, DataListView.OnItemUpdateListener {
    /**
     * Created in initDataListView during onCreateView.
     */
    private DataListView mCallbacklv;
    /**
     * Read from the arguments bundle and sent as car_id in every request.
     */
    private String carID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_callbackinfo, null);
        initDataListView(rootView);

        return rootView;
    }

    /**
     * 初始化CallbackLV
     */
    private void initDataListView(View rootView) {
        // getArguments() returns null when no bundle was set, so the fragment must be created with
        // one; a missing key leaves carID null.
        carID = getArguments().getString(
                "extra_car_id");
        mCallbacklv = (DataListView) rootView.findViewById(R.id.callback_list);
        // Added before loading because onStatusChange reads it through getFooterView(0).
        mCallbacklv.addFooterView(R.layout.custom_list_footer);
        CallbackHttpModel model = new CallbackHttpModel();
        mCallbacklv.setModel(model);
        mCallbacklv.setItemView(R.layout.callback_list_item);
        mCallbacklv.setPlist(R.raw.callback_list_data);
        mCallbacklv.setRefreshView(R.layout.new_pull_down_head);

        // 其他设置
        mCallbacklv.setOnStatusChangeListener(this);
        mCallbacklv.setOnGetParamsListener(this);
        mCallbacklv.setOnItemUpdateListener(this);
        mCallbacklv.setOnItemClickListener(this);

        // Called last so every listener is registered before the first status change and parameter
        // request.
        mCallbacklv.pullData();
    }

    @Override
    public RecordMap getParams(DataListView dataListView) {
        RecordMap params = new RecordMap();
        params.put("car_id", carID);
        return params;
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status,
            DataStatus oldStatus) {
        dataListView.setVisibility(View.VISIBLE);
        // 底部文本
        TextView mLoadStatusTv = ((TextView) dataListView.getFooterView(0)
                .findViewById(R.id.pulldown_footer_text));

        switch (status) {
        case LOADING:
        case LOADING_MORE:
            // 正在加载
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.VISIBLE);
            dataListView.getFooterView(0).setVisibility(View.VISIBLE);
            mLoadStatusTv.setText(R.string.loading);

            // When the previous status was LOADING or LOADING_FRESH, the footer just shown is
            // hidden again.
            if (oldStatus == DataStatus.LOADING
                    || oldStatus == DataStatus.LOADING_FRESH) {
                // 隐藏底部视图
                dataListView.getFooterView(0).setVisibility(View.GONE);
            }
            break;

        case RESP_NO_DATA:
            // Unlike the other statuses, an empty result hides the whole list instead of showing
            // footer text.
            dataListView.setVisibility(View.GONE);
            break;
        case RESP_NO_MORE:
            // 没有更多
            // 隐藏“ 正在加载”
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            mLoadStatusTv.setText(R.string.not_more_data);

            // After the first load or a refresh the footer is hidden; after a load-more it keeps
            // showing not_more_data.
            if (oldStatus == DataStatus.LOADING
                    || oldStatus == DataStatus.LOADING_FRESH) {
                // 隐藏底部视图
                dataListView.getFooterView(0).setVisibility(View.GONE);
            }
            break;
        case CONN_ERROR:
            dataListView.setVisibility(View.VISIBLE);
            dataListView.getFooterView(0)
                    .findViewById(R.id.pulldown_footer_loading)
                    .setVisibility(View.GONE);
            mLoadStatusTv.setText(R.string.mysell_load_fail);
            break;
        // Only the footer text changes; the spinner keeps its current visibility.
        case RESP_ERROR:
            mLoadStatusTv.setText(R.string.mysell_load_fail_json);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath path,
            Object data) {
        Callback callback = (Callback) data;
        // The dialog shows the record's full detail text.
        DialogUtil.showDialog_callbackMessage(context, callback.getDetail());

    }

    @Override
    public void onItemUpdate(DataListView dataListView,
            DataListViewItem dataListViewItem, NSIndexPath path, Object data) {
        TextView timeTV = (TextView) dataListViewItem.get(R.id.callback_time);

        Callback callback = (Callback) data;
        // Each whitespace char becomes a line break, so a date and a clock time separated by one
        // space show on two lines; two spaces in a row give an empty line.
        String buff = callback.getTime().replaceAll("\\s", "\n");
        timeTV.setText(buff);
    }
}
