/*
 * Lists the joining orders that match a keyword from the intent. It uses a DataListView that loads
 * pages through JoiningOrderHttpModel, with the keyword as the only request parameter. This
 * activity serves as the list's item, parameter and status listener. It shows a pay button on
 * orders with status 0 or 1 and shows loading and error states in the first footer view. A
 * receiver for the "update.order" broadcast, sent after a new order is built, makes the list pull
 * its data again; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.JoiningOrderHttpModel;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;
import com.zendalin.model.UserInfoModel;
import com.zendalin.widget.TitleBarLayout;

public class JoiningOrderSearchResultActivity extends CoreActivity implements DataListView.OnItemUpdateListener,
		DataListView.OnGetParamsListener, DataListView.OnStatusChangeListener {

	public static final String KEYWORD = "keyword";
	private JoiningOrderHttpModel joinOrderHttpModel;
	private TitleBarLayout mTitle = null;
	private DataListView searchListView = null;
	private String keyword;
	private boolean notAccorded = true;
	private UpdateReceiver updateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search_result);
		getIntentData();
		initView();
		initDataAndListener();
		// The list is set up before the receiver is registered, so a broadcast never finds
		// searchListView null.
		doSearchDataListView();

		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update.order");
		registerReceiver(updateReceiver, filter);
	}

	private void doSearchDataListView() {
		searchListView = (DataListView) findViewById(R.id.order_search_list);
		searchListView.addFooterView(R.layout.custom_list_footer);
		joinOrderHttpModel = new JoiningOrderHttpModel();
		searchListView.setModel(joinOrderHttpModel);
		searchListView.setItemView(R.layout.join_order_list_item);
		searchListView.setPlist(R.raw.join_order_list_data);
		searchListView.setOnItemUpdateListener(this);
		searchListView.setOnStatusChangeListener(this);
		searchListView.setOnGetParamsListener(this);
		// Starts the first load; getParams supplies the request parameters.
		searchListView.pullData();
	}

	private void getIntentData() {
		keyword = getIntent().getStringExtra(KEYWORD);
	}

	private void initView() {
		mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
		// The keyword is shown in quotes; a missing extra shows as "null", because string
		// concatenation turns a null into that text.
		mTitle.setTitle("\"" + keyword + "\"");
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.no_data)).setText(R.string.joining_order_no_show_data);
	}

	private void initDataAndListener() {
		mTitle.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public RecordMap getParams(DataListView arg0) {
		RecordMap recordMap = new RecordMap();
		// The only parameter sent with each load.
		recordMap.put("keyword", keyword);
		return recordMap;
	}

	// 更新列表子项（支付按钮是否显示）
	@Override
	public void onItemUpdate(DataListView dataListView, DataListViewItem item, NSIndexPath arg2, Object data) {
		final JoinOrder order = (JoinOrder) data;
		// The pay button shows only for status "0" or "1"; an empty or any other status hides it.
		if (!TextUtils.isEmpty(order.getStatus()) && ("0".equals(order.getStatus()) || "1".equals(order.getStatus()))) {
			item.get(R.id.order_pay).setVisibility(View.VISIBLE);
		} else {
			item.get(R.id.order_pay).setVisibility(View.GONE);
		}
		// 按钮点击监听
		item.get(R.id.order_pay).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 获取手机号
				UserInfoModel userInfo = GlobalData.getUserInfo(context);
				// Pays the order's unreceived fee. The listener is set again on each update, so it
				// always uses the order of the item just bound.
				Utils.pay(JoiningOrderSearchResultActivity.this, userInfo.hzfMobile, order.getOrder_no(), order.getUnreceived_fee(), null, null);
			}
		});
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus oldStatus) {
		// Footer 0 is the one added in doSearchDataListView.
		TextView textView = (TextView) dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_text);
		switch (status) {
		case LOADING_MORE:
		case LOADING:
			dataListView.getFooterView(0).setVisibility(View.VISIBLE);
			textView.setText(R.string.loading);
			break;
		case LOADING_FRESH:
			break;
		case CONN_ERROR:
			// Makes the list visible again in case an earlier RESP_NO_DATA hid it.
			dataListView.setVisibility(View.VISIBLE);
			dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
			textView.setText(R.string.mysell_load_fail);
			break;
		case RESP_ERROR:
			textView.setText(R.string.mysell_load_fail_json);
			break;
		case RESP_NO_MORE:
			dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
			textView.setText(R.string.not_more_data);

			// When the first load or a refresh ends with no more data, the whole footer is hidden
			// instead of showing the end text.
			if (oldStatus == DataStatus.LOADING || oldStatus == DataStatus.LOADING_FRESH) {
				dataListView.getFooterView(0).setVisibility(View.GONE);
			}
			if (notAccorded) {
				notAccorded = false;
			}
			break;
		case RESP_NO_DATA:
			// With no results, the list view itself is hidden.
			dataListView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(updateReceiver);
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Calls repullData on the list set up in doSearchDataListView; as an inner class, the
			// receiver can reach that field of this activity.
			searchListView.repullData();
		}
	}
}
