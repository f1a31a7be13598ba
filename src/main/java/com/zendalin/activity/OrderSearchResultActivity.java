/*
 * Shows the orders matching a keyword passed in the intent and lets the user pay for or open each
 * one. onCreate reads the keyword, puts it in quotes as the screen title, then wires a
 * DataListView to OrderHttpModel. The list loads pages itself and calls back here for request
 * parameters, for binding each row and for each load status change. The keyword field is shared by
 * the title and every request. A receiver registered in onCreate and unregistered in onDestroy
 * reloads the list whenever an "update.order" broadcast arrives.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.OrderHttpModel;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.Order;
import com.zendalin.model.UserInfoModel;
import com.zendalin.widget.TitleBarLayout;

/**
 * 条件搜索订单
 */

public class OrderSearchResultActivity extends CoreActivity implements
        DataListView.OnItemUpdateListener, DataListView.OnGetParamsListener, DataListView.OnStatusChangeListener {

    private TitleBarLayout mTitle = null;
    /**
     * Intent extra key for the search text; the same string is reused as the request parameter
     * name in getParams.
     */
    public static final String KEYWORD = "keyword";
    private String keyword;
    private DataListView searchListView = null;
    /**
     * Starts true and is cleared on the first RESP_NO_MORE status, so the EffectiveSearch event is
     * sent at most once per activity instance.
     */
    private boolean notAccorded = true;// 有效搜索只统计一次
    private UpdateReceiver updateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search_result);
        // Must run before initView and the first pull, since both the title and getParams read
        // keyword.
        getIntentData();
        initView();
        initDataAndListener();
        doSearchDataListView();
        /**
         * 接收订单更新广播后重新加载数据
         */
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update.order");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(updateReceiver, filter);
    }

    private void doSearchDataListView() {
        searchListView = (DataListView) findViewById(R.id.order_search_list);
        // 底部加载中
        searchListView.addFooterView(R.layout.custom_list_footer);
        searchListView.setModel(new OrderHttpModel());
        searchListView.setItemView(R.layout.order_list_item);
        // 资源文件中的数据
        searchListView.setPlist(R.raw.order_list_data);
        // Listeners are set before pullData so the first load already reports back to this
        // activity.
        searchListView.setOnItemUpdateListener(this);
        searchListView.setOnStatusChangeListener(this);
        searchListView.setOnGetParamsListener(this);
        // 第一次加载数据
        searchListView.pullData();
    }

    private void getIntentData() {
        keyword = getIntent().getStringExtra(KEYWORD);
    }

    private void initView() {
        mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
        // If the extra is missing, keyword is null and string concatenation shows the title as
        // "null" in quotes.
        mTitle.setTitle("\"" + keyword + "\"");
        findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
    }

    private void initDataAndListener() {
        mTitle.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new map for each request, carrying only the keyword.
     */
    public RecordMap getParams(DataListView dataListView) {
        RecordMap recordMap = new RecordMap();
        recordMap.put(KEYWORD, keyword);
        return recordMap;
    }

    public void onItemUpdate(DataListView dataListView,
                             DataListViewItem listItem, NSIndexPath indexPath, Object data) {
        final Order order = (Order) data;
        // Both branches set visibility explicitly, so the result does not depend on the view's
        // earlier state.
        if (order.getStatus() == 3 || order.getStatus() == 6
                || order.getExpireStatus() == 1) {
            listItem.get(R.id.order_pay).setVisibility(View.GONE);
        } else {
            listItem.get(R.id.order_pay).setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each update, and the final order captured here ties the
        // click to this row's data.
        listItem.get(R.id.order_pay).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                //获取用户信息
                UserInfoModel userInfo = GlobalData.getUserInfo(context);
                //弹出支付方式选择对话框
                Utils.showPayTypeDialog(OrderSearchResultActivity.this,
                        userInfo.hzfMobile, order.getOrder_id(),
                        order.getRemains());
                StatService.onEvent(context, "ClickPayFromSearchResult", "pass", 1);
            }

        });

        ((Button) listItem.get(R.id.order_look)).setText(order
                .getContract_status() == 2 ? "查看合同" : "完善合同");
        ((Button) listItem.get(R.id.order_look))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        Intent intent = new Intent(
                                OrderSearchResultActivity.this,
                                OrderDetailsActivity.class);
                        // The details screen receives both the internal id and the order number.
                        intent.putExtra("order_id",
                                order.getId());
                        intent.putExtra(
                                "order_num",
                                order.getOrder_id());
                        startActivity(intent);

                    }
                });
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status,
                               DataStatus oldStatus) {
        TextView txt = (TextView) dataListView.getFooterView(0).findViewById(
                R.id.pulldown_footer_text);

        // Any status except RESP_NO_DATA shows the list again, undoing the hide from an earlier
        // empty result.
        if (status != DataStatus.RESP_NO_DATA) {
            dataListView.setVisibility(View.VISIBLE);
        }
        switch (status) {
            case CONN_ERROR:
                dataListView.getFooterView(0)
                        .findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                txt.setText(R.string.mysell_load_fail);
                break;
            case LOADING:
            case LOADING_MORE:
                // Shows the footer again, which RESP_NO_MORE may have hidden.
                dataListView.getFooterView(0).setVisibility(View.VISIBLE);
                dataListView.getFooterView(0)
                        .findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.VISIBLE);
                txt.setText(R.string.loading);
                break;
            case RESP_NO_MORE:
                dataListView.getFooterView(0)
                        .findViewById(R.id.pulldown_footer_loading)
                        .setVisibility(View.GONE);
                txt.setText(R.string.not_more_data);
                // If the end comes straight after a first load (LOADING or LOADING_FRESH), the
                // whole footer is hidden; after LOADING_MORE it stays, showing "no more data".
                if (oldStatus == DataStatus.LOADING
                        || oldStatus == DataStatus.LOADING_FRESH) {
                    dataListView.getFooterView(0).setVisibility(View.GONE);
                }
                if (notAccorded) {
                    //有效搜索
                    StatService.onEvent(this, "EffectiveSearch", "pass", 1);
                    notAccorded = false;
                }
                break;
            case RESP_NO_DATA:
                // No results hides the whole list. Any later status makes it visible again.
                dataListView.setVisibility(View.GONE);
                break;
            case RESP_ERROR:
                // Only the text changes here; the spinner keeps whatever state the previous status
                // gave it.
                txt.setText(R.string.mysell_load_fail_json);
                break;
        }

    }

    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // The inner class reaches the activity's list directly; repullData queries again, and
            // getParams supplies the same keyword.
            searchListView.repullData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }
}
