/*
 * Shows the user's own car-sale listings in a pull-down list with a keyword title bar and a filter
 * toolbar, fetching pages through a sale-list HTTP model. onCreate finds the views, wires
 * listeners, then configures the list and starts the first pull; animationItem is the shared
 * holder for the toolbar, gap view and list container that all later steps use. Before each fetch
 * the list asks getParams for the request map, and its status callbacks update the footer, the
 * notice count and the brand/series fields. A broadcast carrying ACTION_NAME reloads the list only
 * when the static needUpdate flag is set. Tapping a row either hands it back to the caller, when
 * launched with the ckb_check extra, or opens the details screen.
 */
package com.zendalin.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetSellCarHttpModel;
import com.zendalin.model.ExtMatch;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.GetStatusListTask;
import com.zendalin.thread.RefreshThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.NewSearchToolBarAnimation;
import com.zendalin.widget.NoticePopupWindow;
import com.zendalin.widget.popup.ShowUpdatePopView;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;
import com.zendalin.widget.search.TitleForSearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list view calls back into this activity for request parameters, row binding, status changes
 * and row clicks, so all four hooks are set on it in initData.
 */
public class MySellCarActivity extends CoreActivity implements DataListView.OnItemUpdateListener,
        DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener, DataListView.OnItemClickListener {
	/**
	 * Read and cleared by the receiver; a broadcast reloads the list only when this was set to
	 * true beforehand.
	 */
	public static boolean needUpdate = false;
	public static final String TAG = "MySellCarActivity";
	/**
	 * Only a result with this request code, RESULT_OK and non-null data makes onActivityResult
	 * scroll back to the top.
	 */
	public static final int REQUEST_DETAILS = 0x9001;
	public static String ACTION_NAME = "updateMySellCar";
	private GetSellCarHttpModel getSellCarHttpModel;
	private MyDataListView myDataListView;
	private NewSearchToolBarAnimation.AnimationItem animationItem;
	private TitleForSearch mTitleLayout = null;
	private NewSearchToolBarAnimation animationHolder;
	private NoticePopupWindow pop = null;
	/**
	 * Notice entries with a non-zero count, rebuilt on each clickNotice; the popup's click handler
	 * reads it by row position, so popup rows follow this list's order.
	 */
	private ArrayList<JSONObject> jsonList = null;

	private boolean isFromCKBCheck = false; // 是否是从ckb跳转至此

	private ShowUpdatePopView popView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_sell_car);

		// Only the presence of the key counts, not its value; it switches onItemClick to returning
		// a result instead of opening details.
		isFromCKBCheck = getIntent().hasExtra("ckb_check");

		animationItem = NewSearchToolBarAnimation.AnimationItem.getInstance();
		animationHolder = new NewSearchToolBarAnimation();
		// initView must run first, because addListener and initData both use mTitleLayout and the
		// animationItem fields it assigns; the animation starts last, once those views are set.
		initView();
		addListener();
		initData();
		animationHolder.initAnimation(animationItem);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData() {
		if (mBroadcastReceiver == null || !mBroadcastReceiver.isOrderedBroadcast()) {
			// Registers the receiver that onDestroy unregisters.
			registerBoradcastReceiver();
		}
		GlobalData.currentContext = this;
		getSellCarHttpModel = new GetSellCarHttpModel();
		// The model is set to the user's own list and its action before it is attached to the list
		// view.
		getSellCarHttpModel.setIsMysell(true);
		getSellCarHttpModel.setAction("sale.mySaleList");
		myDataListView = animationItem.mDataListView.getListView();
		myDataListView.setModel(getSellCarHttpModel);
		myDataListView.setItemView(R.layout.sell_car_mysell_list_item);
		myDataListView.setRefreshView(R.layout.new_pull_down_head);
		myDataListView.setPlist(R.raw.mysellcar_list_data);
		myDataListView.setOnItemUpdateListener(this);
		myDataListView.setOnItemClickListener(MySellCarActivity.this);
		myDataListView.setOnStatusChangeListener(this);
		myDataListView.setOnGetParamsListener(this);

		// Starts at zero until a RESP_OK or RESP_NO_MORE status supplies the model's status-list
		// count.
		mTitleLayout.setNoticeNum(0);

		if (GlobalData.isNetConnect) {
			animationItem.mDataListView.setOnMoreState();
			myDataListView.pullData();
		} else {
			animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
		}
	}

	public void initView() {
		mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
		mTitleLayout.setTitle(R.string.search_my_sell_car_title);
		// Fills the shared animationItem fields; the toolbar gets its basic and extra filter sets
		// from SearchBarHelper.
		animationItem.mGapView = findViewById(R.id.gap_view);
		animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
		animationItem.mSearchToolBar.setLocationTag(TAG);
		animationItem.mSearchToolBar.setBasicParams(SearchBarHelper.initMySellBasicParams(context));
		animationItem.mSearchToolBar.setMoreParams(SearchBarHelper.initMySellMoreParams(context), false);

		animationItem.mDataListView = (NewPullDownView) findViewById(R.id.my_sell_search_page_list);
		animationItem.mDataListView.setActivity(this);

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only ACTION_NAME. A reload needs both the flag and a connection,
			// and the flag is cleared before repullData, so later broadcasts do nothing until it
			// is set again.
			if (action.equals(ACTION_NAME)) {

				if (needUpdate && GlobalData.isNetConnect) {
					needUpdate = false;
					myDataListView.repullData();
				}
			}
		}
	};

	private void addListener() {
		mTitleLayout.setNoticeEnable(true);
		mTitleLayout.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {

			@Override
			public void onSearch(String text) {
				// The stat event is sent only for non-empty text, but every title search resets
				// the toolbar filters, shows the searching state and re-enables paging before
				// repullData, which in turn calls getParams.
				if (!TextUtils.isEmpty(text)) {
					BaiduStat.onEvent_KeySearch(context, "MySellCarActivity", mTitleLayout.getKey());
				}
				animationItem.mSearchToolBar.resetParams();
				animationItem.mDataListView.showSearchingState();
				animationItem.mDataListView.setCanGetMore();
				myDataListView.repullData();
			}

			@Override
			public void onBack() {
				// Dismisses the popup before finishing so it is not left attached to a closing
				// window.
				if (popView != null && popView.isShowing()) {
					popView.dismiss();
				}
				finish();
			}

			@Override
			public void onReadySearch() {
				animationItem.mSearchToolBar.translateSelectView(false);
			}

			@Override
			public void onNotice() {
				clickNotice();
			}
		});
		animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {

			@Override
			public void doSearch() {
				animationItem.mDataListView.showSearchingState();
				// Clears the title keyword so the reload is driven by the toolbar filters; paging
				// is re-enabled before the repull.
				mTitleLayout.setKey(null);
				animationItem.mDataListView.setCanGetMore();
				myDataListView.repullData();
				animationItem.mSearchToolBar.getParams();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The screen is left only when the toolbar's onBackPressed returns false.
		if (!animationItem.mSearchToolBar.onBackPressed()) {
			super.onBackPressed();
		}
	}

	// 填写品牌车系
	private void matchBrandSeries(ExtMatch mMatch) {
		// A series match wins over a brand match. With a series id the toolbar gets the label
		// "brandName seriesName" and the ids "brandId,seriesId"; with only a brand id it gets
		// "brandName " and brandId. Either case clears the title keyword; a null match or one with
		// neither id changes nothing.
		if (mMatch != null) {
			String brandName = mMatch.getBrand_name();
			String brandId = mMatch.getBrand_id();
			String seriesName = mMatch.getSeries_name();
			String seriesId = mMatch.getSeries_id();
			if (!TextUtils.isEmpty(seriesId)) { // 搜索词匹配到车系
				mTitleLayout.setKey("");
				animationItem.mSearchToolBar.setBrandAndSeries(brandName + " " + seriesName, brandId + "," + seriesId); // 赋值id便于查询
				animationItem.mSearchToolBar.setText(seriesName, 1);
			} else if (!TextUtils.isEmpty(brandId)) { // 搜索词匹配到品牌
				mTitleLayout.setKey("");
				animationItem.mSearchToolBar.setBrandAndSeries(brandName + " ", brandId); // 赋值id便于查询
				animationItem.mSearchToolBar.setText(brandName, 1);
			}
		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The popup is dismissed, then super still handles the key, so back keeps its normal
		// effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popView != null && popView.isShowing()) {
				popView.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_DETAILS) {
				// Offline nothing happens; online the list scrolls to the top and shows the
				// searching state, with no repull started here.
				if (GlobalData.isNetConnect) {
					animationItem.mDataListView.getListView().smoothScrollToPosition(0);
					animationItem.mDataListView.showSearchingState();
				}
			}
		}
	}

	@Override
	public RecordMap getParams(DataListView dataListView) {
		// Toolbar params become name-value pairs and then a RecordMap; query_type is always "my",
		// and keyword is the title key appended to an empty string.
		RecordMap recordMap = ObjectConvertor
				.mapFromPairs(Car273Util.toNameValuePair(animationItem.mSearchToolBar.getParams()));
		recordMap.put("query_type", "my");
		String key = mTitleLayout.getKey();
		recordMap.put("keyword", key + "");
		return recordMap;
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus oldStatus) {
		// Runs on every status change, before the switch, so any match the model currently holds
		// is applied whatever the status.
		matchBrandSeries(getSellCarHttpModel.getmMatch());
		// 检测是否匹配到品牌车系
		switch (status) {
		case CONN_ERROR:
			// The toast appears only when the failure came from a fresh load, not from paging; the
			// footer shows the load-fail text either way.
			if (oldStatus == DataStatus.LOADING_FRESH) {
				Toast.makeText(MySellCarActivity.this, R.string.net_noconnect, Toast.LENGTH_LONG).show();
			}
			animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
			break;
		case LOADING_MORE:
		case LOADING:
			animationItem.mDataListView.setCanGetMore();
			break;
		case RESP_NO_DATA:
			animationItem.mDataListView.showEmptyView();
			break;
		case RESP_NO_MORE:
			mTitleLayout.setNoticeNum(getSellCarHttpModel.getStatusListNum());
			// The no-more message appears only after paging; when a fresh load already returned
			// everything, the footer is hidden.
			if (oldStatus == DataStatus.LOADING_MORE) {
				animationItem.mDataListView.setNoMoreData();
			} else {
				animationItem.mDataListView.hideFooterView();
			}
			break;
		case RESP_ERROR:
			animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail_json));
			break;
		case RESP_OK:
			mTitleLayout.setNoticeNum(getSellCarHttpModel.getStatusListNum());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemUpdate(DataListView dataListView, DataListViewItem item, NSIndexPath nsIndexPath, Object obj) {
		final SellCarModel sellCarModel = (SellCarModel) obj;

		TextView status = (TextView) item.get(R.id.sell_car_item_car_status);
		ImageButton actionCall = (ImageButton) item.get(R.id.mysell_car_bt_call_phone);
		ImageButton actionRefresh = (ImageButton) item.get(R.id.mysell_car_bt_refresh_carsource);

		// 如果是草稿,不显示电话图标
		if (sellCarModel.is_draft == 1 || TextUtils.isEmpty(sellCarModel.contact_telephone)) {
			actionCall.setClickable(false);
			actionCall.setBackgroundResource(R.drawable.canotcall);
		} else {
			actionCall.setBackgroundResource(R.drawable.btn_call_phone);
			actionCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatService.onEvent(context, "MySellCarListCall", "pass", 1);
					Car273Util.callPhone(sellCarModel.contact_telephone, context);
				}
			});
		}
		boolean canRefresh = false;
		// Refresh is offered only when is_refresh is exactly 1; a tap asks for confirmation, and
		// the dialog's OK starts a RefreshThread for this row and dismisses the dialog.
		if (sellCarModel.is_refresh == 1) {
			canRefresh = true;
		}
		if (!canRefresh) {
			actionRefresh.setClickable(false);
			actionRefresh.setBackgroundResource(R.drawable.canotrefresh);
		} else {
			actionRefresh.setBackgroundResource(R.drawable.btn_refresh_carsource);
			actionRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.showDialogRefreshAction(context, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final RefreshThread reFresh = new RefreshThread(context, sellCarModel, true);
							reFresh.start();
							dialog.dismiss();
						}
					});
				}
			});
		}

		// The status is set only when status_show is non-empty; a missing color is defaulted to
		// "0" and written back into the model so parseInt gets a number.
		if (!TextUtils.isEmpty(sellCarModel.status_show)) {
			if (TextUtils.isEmpty(sellCarModel.status_color)) { // 如果没有状态,就给他赋个初始值
				sellCarModel.status_color = "0";
			}
			status.setText(Car273Util.formatCarStatus(context, sellCarModel.status_show,
					Integer.parseInt(sellCarModel.status_color), "", false));
		}
	}

	@Override
	public void onItemClick(DataListView dataListView, NSIndexPath nsIndexPath, Object obj) {

		SellCarModel sellCarModel = (SellCarModel) obj;

		Intent intent = new Intent();
		// Three cases: a server id sends an empty local id, the model's draft flag and clears
		// is_local_draft; no id with localId below 1 sends only an empty local id; otherwise the
		// row is a local draft. Example: id "" and localId 5 give extra_local_id "5",
		// extra_is_draft 1 and is_local_draft 1.
		if (!TextUtils.isEmpty(sellCarModel.id)) {
			intent.putExtra("extra_local_id", "");
			intent.putExtra("extra_is_draft", sellCarModel.is_draft);
			sellCarModel.is_local_draft = 0;
		} else if (sellCarModel.localId < 1) { // 旧的再次编辑
			intent.putExtra("extra_local_id", "");
		} else { // 在新的编辑中出现
			intent.putExtra("extra_local_id", sellCarModel.localId + "");
			intent.putExtra("extra_is_draft", 1);

			sellCarModel.is_local_draft = 1;
			sellCarModel.is_draft = 1;// 肯定是是草稿了
		}
		intent.putExtra("extra_car_id", sellCarModel.id);
		intent.putExtra("extra_is_local_draft", sellCarModel.is_local_draft);
		// Launched from the ckb check, the row goes back to the caller as the result and this
		// screen closes; otherwise the details screen opens.
		if (isFromCKBCheck) {
			setResult(RESULT_OK, intent);
			finish();
		} else {
			intent.setClass(this, MySellCarDetailsActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 点击消息中心
	 */
	private void clickNotice() {
		// Reuses the list, clearing the previous entries, so each tap rebuilds it from stored
		// config.
		if (jsonList == null) {
			jsonList = new ArrayList<JSONObject>();
		} else {
			jsonList.clear();
		}

		// 将非0字段构建成新的json

		try {

			if (ConfigHelper.getInstance(this).contains("status_list")) { // 如果含有此字段
				// Keeps only entries whose NUM field is not the string "0"; e.g. counts "0" and
				// "3" keep only the second entry. A JSON error is printed, and entries collected
				// before it are kept.
				JSONArray jsonArray = new JSONArray(ConfigHelper.getInstance(this).loadKey("status_list"));
				for (int i = 0; i < jsonArray.length(); i++) {
					if (!jsonArray.getJSONObject(i).getString(GetStatusListTask.NUM).equals("0")) {
						jsonList.add(jsonArray.getJSONObject(i));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The popup opens only when some entry has a non-zero count; a tapped row dismisses it and
		// passes that entry's JSON text to the result screen.
		if (jsonList.size() > 0) {
			pop = new NoticePopupWindow(this, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					pop.dismiss();
					// 取出json
					Intent intent = new Intent(MySellCarActivity.this, MessageResultSellCarActivity.class);
					intent.putExtra("JSONOBJECT", jsonList.get(arg2).toString());
					startActivity(intent);
				}

			}, jsonList);

			// Anchored as a drop-down below the title bar's notice button.
			pop.showAsDropDown(this.findViewById(R.id.title_for_notice_bt));

		}
	}

}
