/*
 * Shows the user's order lists with a search bar, a search history and a balance banner for the
 * account. Two DataListViews, one for unfinished orders and one for all orders, load pages through
 * OrderHttpModel; this activity supplies their request parameters, binds each row and updates
 * their footers as the load status changes. The search bar switches the screen between list mode
 * and search mode by showing or hiding views, and its button label ("search" or "cancel") decides
 * what a click does. Keywords are kept in a SharedPreferences string and passed to
 * OrderSearchResultActivity, and an "update.order" broadcast reloads both lists.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListView.OnGetParamsListener;
import cn._273.framework.widget.DataListView.OnItemUpdateListener;
import cn._273.framework.widget.DataListView.OnStatusChangeListener;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.SearchActivity.KEYWORD_LIST_TYPE;
import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.OrderHttpModel;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.DeptAccountInfo;
import com.zendalin.model.Order;
import com.zendalin.model.UserInfoModel;
import com.zendalin.thread.GetDeptAccountInfoTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.LimitLengthList;
import com.zendalin.widget.Switch;

public class OrderActivity extends CoreActivity
		implements OnItemUpdateListener, OnStatusChangeListener,
		OnGetParamsListener, OnClickListener {

	/**
	 * Broadcast action that UpdateReceiver listens for; sending it reloads both order lists.
	 */
	public static final String mAction = "update.order";
	public static final String EXTRA_SEARCH_KEY = "key";
	public static final String EXTRA_DEPT = "dept";
	public static final String EXTRA_AREA = "area";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private UpdateReceiver updateReceiver;

	private TextView mSelectSellOrBuyTv = null;
	private LinearLayout mSearchHistoryContainer = null;
	private ListView mSearchHistoryListView = null;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	/**
	 * Only ever set to HISTORY in this class.
	 */
	private KEYWORD_LIST_TYPE mKeywordListType = KEYWORD_LIST_TYPE.HISTORY;
	/**
	 * Built from the stored history string; writeSearchHistory() stores this list's toString()
	 * under the same key, so that output must stay readable by this constructor.
	 */
	private LimitLengthList<String> mKeywordHistoryList = null;
	private Button mClearHistoryBtn = null;
	private EditText mSearchKeyEt = null;
	private Button mSearchBt = null;

	private ImageButton mBackIBt = null;
	private ImageButton mAddOrderIBt = null;
	private RelativeLayout bottomLayout = null;
	private final int edtMaxChar = 9;
	private Switch switchBt = null;
	private ImageView refreshIv = null;
	private DataListView remainsListView = null;
	private DataListView allListView = null;
	private LinearLayout orderDataLayout = null;
	private LinearLayout orderRemainsLayout = null;
	private LinearLayout orderAllsLayout = null;

	private TextView orderTopTipTV = null;
	/**
	 * Null until GetDeptAccountInfoTask reports success, so the banner click can pass null to
	 * PredepositActivity before then.
	 */
	private DeptAccountInfo deptAccountInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before the list setup and setDatasAndListener, because both use the
		// view fields it fills.
		setContentView(R.layout.activity_order_main);
		initView();
		initRemainsDataListView();
		initAllDataListView();
		setDatasAndListener();
		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mAction);
		// Registering here and unregistering in onDestroy keeps the receiver paired with this
		// instance.
		registerReceiver(updateReceiver, intentFilter);
		initDeptAccountInfo();
	}

	private void initView() {
		// 清除搜索历史：搜索历史，搜索框
		mClearHistoryBtn = (Button) findViewById(R.id.btn_clear_history);
		mSelectSellOrBuyTv = (TextView) findViewById(R.id.search_page_serach_select);
		mSelectSellOrBuyTv.setVisibility(View.GONE);

		mSearchKeyEt = (EditText) findViewById(R.id.search_page_edittext);
		mSearchKeyEt.setHint(R.string.order_search_hint);
		InputFilter[] filters = { new InputFilter.LengthFilter(edtMaxChar) };
		mSearchKeyEt.setFilters(filters);

		mSearchBt = (Button) findViewById(R.id.search_page_search);
		mBackIBt = (ImageButton) findViewById(R.id.search_page_serach_ibtn_back);
		mBackIBt.setVisibility(View.VISIBLE);

		mAddOrderIBt = (ImageButton) findViewById(R.id.search_page_addorder);
		mAddOrderIBt.setVisibility(View.VISIBLE);

		mSearchHistoryContainer = (LinearLayout) findViewById(R.id.search_history_container);
		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		// Reads the saved history from SharedPreferences; 10 is passed to the list as its second
		// argument.
		mKeywordHistoryList = new LimitLengthList<String>(getSearchHistory(), 10);
		mSearchHistoryAdapter = new SearchHistoryAdapter(this, mKeywordHistoryList,
                new SearchHistoryAdapter.OnArrowClickListener() {
					@Override
					public void onArrowClick(int position) {
						// arrowToEditText already clicks the search button once, which starts the
						// search and then clears the field. After that the button label is
						// "cancel", so this second click restores list mode.
						arrowToEditText(position);
                        mSearchBt.performClick();
					}
				});
		mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
		// 底部信息
		bottomLayout = (RelativeLayout) findViewById(R.id.order_bottom_layout);
		// 切换开关
		switchBt = (Switch) findViewById(R.id.order_main_search_switch);
		// 刷新按钮
		refreshIv = (ImageView) findViewById(R.id.order_main_search_ibtn_refresh);

		// 存放订单列表
		orderDataLayout = (LinearLayout) findViewById(R.id.order_data_layout);
		orderRemainsLayout = (LinearLayout) findViewById(R.id.order_remains_layout);
		orderAllsLayout = (LinearLayout) findViewById(R.id.order_all_layout);
		orderTopTipTV = (TextView) findViewById(R.id.order_top_tip);
	}

	private void initRemainsDataListView() {
		remainsListView = (DataListView) findViewById(R.id.order_remains_list);
		// Only the unfinished-orders footer is made visible here. onStatusChange reads footer
		// index 0 of both lists, so each list needs this footer.
		remainsListView.addFooterView(R.layout.custom_list_footer).setVisibility(
				View.VISIBLE);

		remainsListView.setModel(new OrderHttpModel());
		remainsListView.setItemView(R.layout.order_list_item);
		// Both lists share the same model, item layout and raw data file. They differ only by the
		// "type" parameter returned from getParams.
		remainsListView.setPlist(R.raw.order_list_data);
		remainsListView.setRefreshView(R.layout.new_pull_down_head);
		remainsListView.setOnItemUpdateListener(this);
		remainsListView.setOnStatusChangeListener(this);
		remainsListView.setOnGetParamsListener(this);
		// Starts loading right away; the status callbacks will fire before the user interacts.
		remainsListView.pullData();
	}

	private void initAllDataListView() {
		allListView = (DataListView) findViewById(R.id.order_all_list);
		allListView.addFooterView(R.layout.custom_list_footer);

		allListView.setModel(new OrderHttpModel());
		allListView.setItemView(R.layout.order_list_item);
		allListView.setPlist(R.raw.order_list_data);
		allListView.setRefreshView(R.layout.new_pull_down_head);
		allListView.setOnItemUpdateListener(this);
		allListView.setOnStatusChangeListener(this);
		allListView.setOnGetParamsListener(this);
		allListView.pullData();
	}

    private void initDeptAccountInfo() {
        GetDeptAccountInfoTask getDeptAccountInfoTask = new GetDeptAccountInfoTask(
                this, new GetDeptAccountInfoTask.OnCallBackResult() {
            @Override
            public void onCallBack(Boolean isSuccess, DeptAccountInfo deptAccountInfo) {
                if (isSuccess) {
                    OrderActivity.this.deptAccountInfo = deptAccountInfo;
                    String orderTipStr = "";
                    // A negative balance is shown in red with an extra warning that payment will
                    // fail. Otherwise it is shown in black; the colour name and balance fill the
                    // string resource, which is then rendered as HTML.
                    if (deptAccountInfo.getBalance() < 0) {
                        orderTipStr = getString(R.string.order_dept_balance_tips, "red", deptAccountInfo.getBalance())
                                +"，余额不足将无法付款";
                    } else {
                        orderTipStr = getString(R.string.order_dept_balance_tips, "black", deptAccountInfo.getBalance());
                    }
                    orderTopTipTV.setText(Html.fromHtml(orderTipStr));
                    orderTopTipTV.setVisibility(View.VISIBLE);
                } else {
                    // On failure the banner is hidden, and deptAccountInfo keeps its earlier value
                    // (null on first load).
                    orderTopTipTV.setVisibility(View.GONE);
                }
            }
        });
        // When the check passes, the task runs on the shared AsyncTask thread pool rather than
        // through plain execute().
        if (Car273Util.hasHoneycomb()) {
            getDeptAccountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getDeptAccountInfoTask.execute();
        }
    }

	private void setDatasAndListener() {

		orderTopTipTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), PredepositActivity.class);
				// Sends whatever account info is held at the moment of the click, which may be
				// null.
				intent.putExtra("extra_data", deptAccountInfo);
				startActivity(intent);
			}
		});

		mAddOrderIBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(OrderActivity.this, "NewOrderEntry", "pass", 1);

				Intent intent = new Intent();
				intent.setClass(OrderActivity.this, OrderBuildActivity.class);

				startActivity(intent);
			}
		});

		mBackIBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 清空搜索历史
		mClearHistoryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the stored history first, then the in-memory list and the adapter, so the
				// persisted and shown states agree.
				resetHistory();
				mKeywordHistoryList.clear();
				mSearchHistoryAdapter.setDatas(mKeywordHistoryList);
				mSearchHistoryAdapter.notifyDataSetChanged();
				mSearchHistoryContainer.setVisibility(View.GONE);
			}
		});

		mSearchHistoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This already runs a full search, which clears the field. The searchKey() call
				// below then sees an empty field and pushes nothing more into the history.
				arrowToEditText(position);

				mSearchHistoryAdapter.setSelectedIndex(position);
				mSearchHistoryAdapter.notifyDataSetInvalidated();
				searchKey();
			}
		});

		mSearchHistoryListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard only when the user starts dragging the history list, not on
				// flings or idle.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) OrderActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchKeyEt.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 拦截OnTouch事件
		mSearchHistoryContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the history overlay, so it does not reach
				// the order lists laid out beneath it.
				return true;
			}
		});

		// edittext
		InputFilter myFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Rejects the new input only when the existing text is already longer than 10
				// characters. At exactly 10 characters one more is let through, and the text
				// watcher below then trims it back.
				if (dest.length() > 10) {
					Toast.makeText(context, R.string.input_too_much_words, Toast.LENGTH_SHORT).show();
					source = "";
				}
				return source;
			}
		};
		mSearchKeyEt.setFilters(new InputFilter[] { myFilter });
		// 软键盘
		mSearchKeyEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action triggers a search, but returning true consumes
				// every editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}
				return true;
			}
		});
		mSearchKeyEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field enters search mode: the search button appears, the back and
				// add buttons and the order area hide, and history is shown if any exists.
				if (mSearchBt.getVisibility() != View.VISIBLE) {
					mSearchBt.setVisibility(View.VISIBLE);
				}
				mAddOrderIBt.setVisibility(View.GONE);
				mBackIBt.setVisibility(View.GONE);
				mSearchKeyEt.requestFocus();
				orderDataLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);

				if (mKeywordHistoryList.isEmpty()) {
					mSearchHistoryContainer.setVisibility(View.GONE);
				} else {
					mSearchHistoryContainer.setVisibility(View.VISIBLE);
				}
				updateSuggestKeyword();
				// Returning false lets the EditText still handle the touch normally, placing the
				// cursor and opening the keyboard.
				return false;
			}
		});
		// 文字变化
		mSearchKeyEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing an 11th character gives length 11, so the text is cut to the
				// first 10, the cursor moves to the end and a toast appears. The setText call runs
				// this watcher again with length 10, so it does not loop.
				if (s.length() > 10) {
					mSearchKeyEt.setText(s.subSequence(0, 10));
					mSearchKeyEt
							.setSelection(mSearchKeyEt.getText().toString().length());
					Toast.makeText(context, R.string.input_too_much_words, Toast.LENGTH_SHORT).show();
				}
				// The button label set here is what onClick and doSearch compare against, so it
				// acts as the search/cancel mode flag.
				if (!TextUtils.isEmpty(s)) {
					mSearchBt.setText(getResources().getString(
							R.string.search_action_text_search));
					mSearchHistoryContainer.setVisibility(View.GONE);
				} else {
					mSearchKeyEt.setHint(R.string.order_search_hint);
					mSearchBt.setText(R.string.cancel);
					mSearchHistoryContainer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSuggestKeyword();
			}
		});
		// 按钮点击
		mSearchBt.setOnClickListener(this);

		// 未成交 全部切换
		switchBt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// Checked shows all orders and unchecked shows only unfinished ones; only the
					// visible list is refreshed by the refresh button.
					StatService.onEvent(OrderActivity.this, "CutoverToAllOrder", "pass", 1);
					orderRemainsLayout.setVisibility(View.GONE);
					orderAllsLayout.setVisibility(View.VISIBLE);
				}else{
					orderAllsLayout.setVisibility(View.GONE);
					orderRemainsLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// 刷新按钮点击
		refreshIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(OrderActivity.this, "OrdersHomeRefresh", "pass", 1);
				setRefreshDataListView();
			}
		});

	}

	/**
	 * 读取本地的搜索历史记录
	 */
	public String getSearchHistory() {
        // Returns "" when nothing has been saved yet; the same file and key are written by
        // writeSearchHistory.
        SharedPreferences sp = getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);
        String history = sp.getString("prefs_order", "");

        return history;
	}

	private void arrowToEditText(int position) {
		// The adapter item's toString() is used as the keyword.
		String keyword = mSearchHistoryAdapter.getItem(position).toString();
		mSearchKeyEt.setText(keyword);
		mSearchKeyEt.setSelection(keyword.length());
		// Setting non-empty text has already switched the button label to "search" through the
		// text watcher, so this call goes to doSearch.
		onClick(mSearchBt);
	}

	public void resetHistory() {
		// Stores an empty string, which getSearchHistory then returns just as it does when nothing
		// was ever saved.
		writeSearchHistory("");
	}

	public void writeSearchHistory() {
		writeSearchHistory(mKeywordHistoryList.toString());
	}

	public void writeSearchHistory(String history) {

		SharedPreferences sp = getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("prefs_order", history);
		// commit() writes synchronously and blocks the UI thread until the write finishes.
		editor.commit();
	}

	/**
	 * 判断是什么历史记录
	 */
	private void updateSuggestKeyword() {
		String keyword = mSearchKeyEt.getText().toString().trim();
		// The clear button is shown only when the trimmed field is empty, i.e. while the history
		// list, not a typed keyword, is being shown.
		if (TextUtils.isEmpty(keyword)) {
            mClearHistoryBtn.setVisibility(View.VISIBLE);
            mKeywordListType = KEYWORD_LIST_TYPE.HISTORY;
            showSearchHistory();
		} else {
            mClearHistoryBtn.setVisibility(View.GONE);
        }
	}

	private void showSearchHistory() {
		mSearchHistoryAdapter.setDatas(mKeywordHistoryList);
		mSearchHistoryAdapter.notifyDataSetChanged();
	}

	private void prepareSearchKey() {
		mSearchHistoryContainer.setVisibility(View.GONE);
		mSearchKeyEt.clearFocus();
		// Hides the history, drops focus and closes the keyboard before any search or cancel.
		Car273Util.closeEditer(this);
	}

	private void searchKey() {
		prepareSearchKey();
		String searchKey = mSearchKeyEt.getText().toString().trim();
		// Only non-blank keywords are pushed into the history and saved; a blank search changes
		// nothing.
		if (!TextUtils.isEmpty(searchKey)) {
			mKeywordHistoryList.push(searchKey);
			writeSearchHistory();

		}
	}

	private void cancelKey() {
		prepareSearchKey();
		// The label reads "search" only while the field holds text, so the field is cleared only
		// if the user had typed something.
		if (mSearchBt.getText().toString()
				.equals(getString(R.string.search_action_text_search))) {
			mSearchKeyEt.setText("");
		}
	}

	@Override
	public void onItemUpdate(DataListView dataListView, DataListViewItem view,
			NSIndexPath position, Object data) {
		final Order order = (Order) data;

        // 只有状态不为3、6且未过期的订单才能付款
        if (order.getStatus() == 3 || order.getStatus() == 6 || order.getExpireStatus() == 1) {
            view.get(R.id.order_pay).setVisibility(View.GONE);
        } else {
            view.get(R.id.order_pay).setVisibility(View.VISIBLE);
        }

        view.get(R.id.order_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoModel userInfo = GlobalData.getUserInfo(context);


                // Uses the logged-in user's hzfMobile together with this order's order id and
                // remaining amount.
                Utils.showPayTypeDialog(OrderActivity.this, userInfo.hzfMobile,
                        order.getOrder_id(), order.getRemains());
                // The list's view id tells which list the pay click came from, for the statistics
                // event.
                clickActionStatService(dataListView.getId());
            }
        });

		Button lookBtn = (Button) view.get(R.id.order_look);
		// Contract status 2 shows "view contract"; any other value shows "complete contract". Both
		// lead to the same details screen.
		lookBtn.setText(order.getContract_status() == 2 ? "查看合同" : "完善合同");
		lookBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this, OrderDetailsActivity.class);
				// Passes both the record id and the order number; OrderDetailsActivity receives
				// them under these two keys.
				intent.putExtra("order_id", order.getId());
				intent.putExtra("order_num", order.getOrder_id());
				startActivity(intent);

			}
		});
	}

    /**
     * 统计几个去支付的动作
     * @param id   列表的id
     */
	private void clickActionStatService(int id){
		// Ids other than the two order lists record no event.
		switch (id){
			case R.id.order_remains_list:
				StatService.onEvent(OrderActivity.this, "ClickPayFromRemainsList", "pass", 1);
				break;
			case R.id.order_all_list:
				StatService.onEvent(OrderActivity.this, "ClickPayFromAllOrder", "pass", 1);
				break;
		}
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus dataStatus,
			DataStatus lastStatus) {
		// Every status change first makes the list visible again, undoing an earlier RESP_NO_DATA
		// hide before the case-specific handling below.
		dataListView.setVisibility(View.VISIBLE);
		// Footer index 0 is the custom_list_footer added in the list init methods.
		TextView footer = (TextView) dataListView.getFooterView(0)
				.findViewById(R.id.pulldown_footer_text);

		switch (dataStatus) {
        // A pull-to-refresh is logged under the same event name as the refresh button.
        case LOADING_FRESH:
            StatService.onEvent(this, "OrdersHomeRefresh",
                    "pass", 1);
            break;
            case CONN_ERROR:
                dataListView.setVisibility(View.VISIBLE);
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
                footer.setText(R.string.mysell_load_fail);
                break;
            
            // 加载数据时
            case LOADING:
            case LOADING_MORE:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
                dataListView.getFooterView(0).setVisibility(View.VISIBLE);
                footer.setText(R.string.loading);
                // During a first load or right after a refresh the footer is hidden again, so the
                // "loading" footer appears only while loading more pages.
                if (lastStatus == DataStatus.LOADING
			|| lastStatus == DataStatus.LOADING_FRESH) {
                    dataListView.getFooterView(0).setVisibility(View.GONE);
                }
                break;

            case RESP_NO_DATA:
                // With no data at all, the whole list is hidden.
                dataListView.setVisibility(View.GONE);
                break;
                
            case RESP_NO_MORE:
                dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
                footer.setText(R.string.not_more_data);
                break;
                
            case RESP_ERROR:
                footer.setText(R.string.mysell_load_fail_json);
                break;
		}
	}

	@Override
	public RecordMap getParams(DataListView dataListView) {
		RecordMap params = new RecordMap();

		// Unfinished orders request type 1 and all orders type 0; any other list gets an empty
		// parameter map.
		switch (dataListView.getId()) {
            case R.id.order_remains_list:
                params.put("type", 1);
                break;
            case R.id.order_all_list:
                params.put("type", 0);
                break;
		}

		return params;
	}

	private void setRefreshDataListView() {
		// Only the list whose layout is visible reloads; the all-orders layout is checked first.
		if (orderAllsLayout.getVisibility() == View.VISIBLE) {
			allListView.repullData();

		} else if (orderRemainsLayout.getVisibility() == View.VISIBLE) {
			remainsListView.repullData();
		}

	}

	@Override
	public void onClick(View v) {
		// The "cancel" label means the field is empty, so the click leaves search mode instead of
		// searching.
		if (mSearchBt.getText().equals(getResources().getString(R.string.cancel))) {
			restorePreStatusActivity();
		} else {
			doSearch();
		}

	}

	private void doSearch() {

		// This check repeats onClick's because the keyboard's search action calls this method
		// directly. There an empty field gives a toast rather than a search.
		if (mSearchBt.getText().equals(getResources().getString(R.string.cancel))) {

			Toast.makeText(this, R.string.search_content_is_empty, Toast.LENGTH_LONG)
					.show();
		} else {
			searchKey();
			StatService.onEvent(OrderActivity.this, "SearchOrder", "pass", 1);
			Intent intent = new Intent();
			intent.setClass(OrderActivity.this, OrderSearchResultActivity.class);
			// The keyword is read before the field is cleared on the next line; swapping the two
			// would send an empty keyword.
			intent.putExtra("keyword", mSearchKeyEt.getText().toString().trim());
			// Clearing the field switches the button label back to "cancel" through the text
			// watcher.
			mSearchKeyEt.setText(null);
			startActivity(intent);

		}

	}

	/**
	 * Returns to list mode: keyboard hidden, back and add buttons shown, search button and history
	 * hidden, and the order area and bottom bar visible again.
	 */
	private void restorePreStatusActivity() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchKeyEt.getWindowToken(), 0);
		mSearchKeyEt.clearFocus();
		mAddOrderIBt.setVisibility(View.VISIBLE);
		mBackIBt.setVisibility(View.VISIBLE);
		mSearchBt.setVisibility(View.GONE);
		mSearchHistoryContainer.setVisibility(View.GONE);
		orderDataLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The clear-history button starts hidden each time the screen resumes;
		// updateSuggestKeyword shows it again once an empty field is touched.
		findViewById(R.id.btn_clear_history).setVisibility(View.GONE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from another screen, list mode is restored unless the history overlay is still
		// open.
		if (mSearchHistoryContainer.getVisibility() != View.VISIBLE) {
			restorePreStatusActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Back while the search button is visible, i.e. in search mode, leaves search mode instead
		// of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& mSearchBt.getVisibility() == View.VISIBLE) {
			cancelKey();
			restorePreStatusActivity();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {

			// Reloads both lists, whichever is visible, so switching lists later also shows fresh
			// data.
			remainsListView.repullData();
			allListView.repullData();
			// Clears the result extras carried back along an ordered broadcast.
			setResultExtras(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

}
