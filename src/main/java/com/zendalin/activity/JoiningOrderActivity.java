/*
 * Shows two server-backed lists of joining orders, one requested with a status 0 parameter and one
 * unfiltered, and a search mode with a keyword history kept in SharedPreferences. A switch toggles
 * which list layout is visible, and the refresh icon re-pulls whichever one is showing. Touching
 * the search box hides the lists and bottom bar and shows the history; the search button's label
 * (search or cancel) tracks whether the box has text and decides what a click does. Submitting a
 * keyword pushes it into the history, persists it and opens the result activity. Both lists share
 * this activity as item, status and parameter listener, told apart by view id, and a broadcast
 * receiver registered in onCreate() and unregistered in onDestroy() re-pulls both.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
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
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;
import cn.sharesdk.framework.ShareSDK;

import com.zendalin.R;
import com.zendalin.activity.SearchActivity.KEYWORD_LIST_TYPE;
import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.adapter.SearchHistoryAdapter.OnArrowClickListener;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.JoiningOrderHttpModel;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.LimitLengthList;
import com.zendalin.widget.Switch;

public class JoiningOrderActivity extends BaseActivity implements
		DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener,
		DataListView.OnGetParamsListener, View.OnClickListener {
	/**
	 * Broadcast action that makes both order lists reload; the receiver below is registered for
	 * this action only.
	 */
	public static final String mAction = "update.order";
	private UpdateReceiver updateReceiver;

	/**
	 * Ignores the intent's contents: any broadcast it receives re-pulls both lists from the
	 * server.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			remainsListView.repullData();
			allListView.repullData();
			setResultExtras(null);
		}
	}
	
	public static final String EXTRA_SEARCH_KEY = "key";
	public static final String EXTRA_AREA = "area";
	public static final String EXTRA_DEPT = "dept";

	private TextView mSelectSellOrBuyTv = null;

	private LinearLayout mSearchHistoryContainer = null;
	private ListView mSearchHistoryListView = null;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	private KEYWORD_LIST_TYPE mKeywordListType = KEYWORD_LIST_TYPE.HISTORY;
	/**
	 * Built from the stored history string with a bound of 10; writeSearchHistory() stores this
	 * list's toString(), which this constructor reads back on the next creation.
	 */
	private LimitLengthList<String> mKeywordHistoryList = null;

	private Button mClearHistoryBtn = null;
	private EditText mSearchKeyEt = null;
	private Button mSearchBt = null;
	private ImageButton mBackIBt = null;
	private ImageButton mAddOrderIBt = null;

	private RelativeLayout bottomLayout = null;
	private Switch switchBt = null;
	private ImageView refreshIv = null;
	private DataListView remainsListView = null;
	private DataListView allListView = null;
	private LinearLayout orderDataLayout = null;
	private LinearLayout orderRemainsLayout = null;
	private LinearLayout orderAllsLayout = null;

	private final int edtMaxChar = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_order_main);
		initView();
		initRemainsDataListView();
		initAllDataListView();
		setDatasAndListener();
		
		//接收广播信息,更新列表
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(mAction);
		// Stays registered for the activity's whole life and is paired with unregisterReceiver()
		// in onDestroy().
		registerReceiver(updateReceiver, filter);
	}
	
	private void initView() {

		mClearHistoryBtn = (Button) findViewById(R.id.btn_clear_history);
		
		mSelectSellOrBuyTv = (TextView) findViewById(R.id.search_page_serach_select);
		mSelectSellOrBuyTv.setVisibility(View.GONE);
		mSearchKeyEt = (EditText) findViewById(R.id.search_page_edittext);// 搜索框
		mSearchKeyEt.setHint(R.string.joining_order_search_hint);
		mSearchKeyEt.setFilters(new InputFilter[] { new LengthFilter(
				edtMaxChar) });
		mSearchBt = (Button) findViewById(R.id.search_page_search);
		mBackIBt = (ImageButton) findViewById(R.id.search_page_serach_ibtn_back);
		mBackIBt.setBackgroundResource(R.drawable.selector_exit);
		mBackIBt.setVisibility(View.VISIBLE);
		mAddOrderIBt = (ImageButton) findViewById(R.id.search_page_addorder);
		mAddOrderIBt.setVisibility(View.VISIBLE);

		mSearchHistoryContainer = (LinearLayout) findViewById(R.id.search_history_container);
		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		// History is loaded from preferences only here; after that the in-memory list is the
		// source and is written back on each search.
		mKeywordHistoryList = new LimitLengthList<String>(getSearchHistory(), 10);
		mSearchHistoryAdapter = new SearchHistoryAdapter(
				JoiningOrderActivity.this, mKeywordHistoryList,
				new OnArrowClickListener() {

					@Override
					public void onArrowClick(int position) {
						// Fills the box with the chosen keyword, then clicks the search button.
						arrowToEditText(position);
						mSearchBt.performClick();
					}
				});
		mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);

		bottomLayout = (RelativeLayout) findViewById(R.id.order_bottom_layout);
		switchBt = (Switch) findViewById(R.id.order_main_search_switch);
		refreshIv = (ImageView) findViewById(R.id.order_main_search_ibtn_refresh);

		orderDataLayout = (LinearLayout) findViewById(R.id.order_data_layout);
		orderRemainsLayout = (LinearLayout) findViewById(R.id.order_remains_layout);
		orderAllsLayout = (LinearLayout) findViewById(R.id.order_all_layout);
	}

	private void initRemainsDataListView() {
		remainsListView = (DataListView) findViewById(R.id.order_remains_list);
		
		// Footer index 0 is this custom footer; onStatusChange() looks up its spinner and text by
		// id.
		remainsListView.addFooterView(R.layout.custom_list_footer)
				.setVisibility(View.VISIBLE);
		remainsListView.setModel(new JoiningOrderHttpModel());
		remainsListView.setItemView(R.layout.join_order_list_item);
		remainsListView.setPlist(R.raw.join_order_list_data);
		remainsListView.setRefreshView(R.layout.new_pull_down_head);
		remainsListView.setOnItemUpdateListener(this);
		remainsListView.setOnStatusChangeListener(this);
		remainsListView.setOnGetParamsListener(this);

		// Starts loading at once; the request parameters come from getParams(), which adds status
		// 0 for this list's id.
		remainsListView.pullData();
	}

	private void initAllDataListView() {
		//all order list
		allListView = (DataListView) findViewById(R.id.order_all_list);
		// Unlike the remains list, the footer's visibility is left to onStatusChange().
		allListView.addFooterView(R.layout.custom_list_footer);
		allListView.setModel(new JoiningOrderHttpModel());
		allListView.setItemView(R.layout.join_order_list_item);
		allListView.setPlist(R.raw.join_order_list_data);
		allListView.setRefreshView(R.layout.new_pull_down_head);
		allListView.setOnItemUpdateListener(this);
		allListView.setOnStatusChangeListener(this);
		allListView.setOnGetParamsListener(this);
		
		// getParams() adds nothing for this list's id, so the request has no status filter.
		allListView.pullData();
	}

	private void setDatasAndListener() {
		mAddOrderIBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JoiningOrderActivity.this, JoiningOrderBuildActivity.class);
				startActivity(intent);
			}
		});
		
		mBackIBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog's confirm button stops ShareSDK and logs out; otherwise the
				// activity stays as it is.
				DialogUtil.showDialog_exit(context,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ShareSDK.stopSDK(getBaseContext());
								logout();
							}
						});
			}
		});
		
		mClearHistoryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored string is cleared before the in-memory list so a later
				// writeSearchHistory() cannot bring old entries back.
				resetHistory();
				mKeywordHistoryList.clear();
				mSearchHistoryAdapter.setDatas(mKeywordHistoryList);
				mSearchHistoryAdapter.notifyDataSetChanged();
				mSearchHistoryContainer.setVisibility(View.GONE);
			}
		});
		mSearchHistoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// arrowToEditText() already runs the search, which clears the box, so the
				// searchKey() below finds empty text and only hides the history and keyboard.
				arrowToEditText(position);
				mSearchHistoryAdapter.setSelectedIndex(position);
				mSearchHistoryAdapter.notifyDataSetInvalidated();
				searchKey();
			}
		});
		mSearchHistoryListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int status) {
				// The keyboard is hidden as soon as the user starts dragging the history list, so
				// it does not cover the entries.
				if (status == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchKeyEt.getWindowToken(),
							0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mSearchHistoryContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch on the history overlay so taps do not reach the hidden
				// lists underneath.
				return true;
			}
		});
		
		
		// setFilters() replaces the array set in initView(), so this filter alone now applies.
		// With 11 characters already present, typing a 12th returns "" and nothing is inserted; a
		// deletion has an empty source anyway, so it still goes through.
		mSearchKeyEt.setFilters(new InputFilter[] { new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				if (dest.length() > 10) {
					Toast.makeText(context, R.string.input_too_much_words,
							Toast.LENGTH_SHORT).show();
					source = "";
				}
				return source;
			}
		} });
		mSearchKeyEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					doSearch();
					break;
				default:
					break;
				}
				// Returns true for every action, so the editor's default handling never runs, even
				// for actions other than search.
				return true;
			}
		});
		// Touching the box enters search mode: add and back buttons, the lists and the bottom bar
		// are hidden, and the history is shown only if it has entries.
		mSearchKeyEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and opening the keyboard.
				return false;
			}
		});
		mSearchKeyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 10) { // 字符最多长度
					// setText() here re-enters this watcher with the 10-character text, which
					// fails the length check, so truncation happens once. Pasting 12 characters
					// keeps the first 10, moves the cursor to the end and shows the toast.
					mSearchKeyEt.setText(s.subSequence(0, 10));
					mSearchKeyEt
							.setSelection(mSearchKeyEt.getText().toString()
									.length());
					Toast.makeText(context, R.string.input_too_much_words,
							Toast.LENGTH_SHORT).show();
				}
				// The button label set here is the search-mode state: onClick(), doSearch() and
				// cancelKey() compare against it, so empty text means cancel and any text means
				// search.
				if (!TextUtils.isEmpty(s)) {
					mSearchBt.setText(getResources().getString(
							R.string.search_action_text_search));
					mSearchHistoryContainer.setVisibility(View.GONE);
				} else {
					mSearchKeyEt
							.setHint(R.string.joining_order_search_hint);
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

		mSearchBt.setOnClickListener(this);

		// setRefreshDataListView() decides which list to reload from the visibilities set here.
		switchBt.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					orderRemainsLayout.setVisibility(View.GONE);
					orderAllsLayout.setVisibility(View.VISIBLE);
				} else {
					orderAllsLayout.setVisibility(View.GONE);
					orderRemainsLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		refreshIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRefreshDataListView();
			}
		});
	}

	public String getSearchHistory() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"prefs_order", JoiningOrderActivity.MODE_PRIVATE); // 取出数据
		String history_string = sharedPreferences.getString("sell_history", "");
		return history_string;
	}

	private void arrowToEditText(int position) {
		String buildKeyword = mSearchHistoryAdapter.getItem(position)
				.toString();
		// Setting the text fires the TextWatcher, which switches the button label to search for
		// non-empty text, so the onClick() below takes the doSearch() branch.
		mSearchKeyEt.setText(buildKeyword);
		mSearchKeyEt.setSelection(buildKeyword.length());
		onClick(mSearchBt);
	}

	public void resetHistory() {
		// Stores an empty string rather than removing the key; getSearchHistory() returns the same
		// value in both cases.
		writeSearchHistory("");
	}
	
	public void writeSearchHistory() {
		String history = mKeywordHistoryList.toString();
		writeSearchHistory(history);
	}

	public void writeSearchHistory(String history) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"prefs_order", JoiningOrderActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit(); // 获取编辑器
		editor.putString("sell_history", history); // 保存数据
		// commit() writes to storage synchronously on the calling thread before returning.
		editor.commit(); // 提交修改
	}

	private void updateSuggestKeyword() {
		// Trimmed, so a box holding only spaces counts as empty and still shows the history and
		// clear button.
		String keyword = mSearchKeyEt.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) { // text is empty,show history keywords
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
		// Hides the history overlay, drops focus and closes the keyboard before the search runs.
		Car273Util.closeEditer(this);
	}

	private void searchKey() {
		prepareSearchKey();
		String searchKey = mSearchKeyEt.getText().toString().trim();
		// Only a non-empty trimmed keyword enters the history, and the whole list is written back
		// after each push.
		if (!TextUtils.isEmpty(searchKey)) {
			mKeywordHistoryList.push(searchKey);
			writeSearchHistory();
		}
	}

	private void cancelKey() {
		prepareSearchKey();
		// Clears the box only when the label is search, that is when it held text; a cancel label
		// means the box is already empty.
		if (mSearchBt.getText().toString()
				.equals(getString(R.string.search_action_text_search))) {
			mSearchKeyEt.setText("");
		}
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus status,
			DataStatus oldStatus) {
		// Visibility is restored first on every status, so a list hidden by RESP_NO_DATA reappears
		// on its next status change.
		dataListView.setVisibility(View.VISIBLE);
		TextView footText = (TextView) dataListView.getFooterView(0)
				.findViewById(R.id.pulldown_footer_text);
		switch (status) {
		case CONN_ERROR:
			dataListView.setVisibility(View.VISIBLE);
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.GONE);
			footText.setText(R.string.mysell_load_fail);
			break;
		case LOADING: // fallthrough
		case LOADING_MORE:
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.VISIBLE);
			dataListView.getFooterView(0).setVisibility(View.VISIBLE);
			footText.setText(R.string.loading);
			// After a first load or pull-down refresh the bottom footer is hidden, so only the
			// pull-down header shows progress; other earlier statuses keep the footer spinner
			// visible.
			if (oldStatus == DataStatus.LOADING
					|| oldStatus == DataStatus.LOADING_FRESH) {
				dataListView.getFooterView(0).setVisibility(View.GONE);
			}
			break;
		case RESP_NO_DATA:
			// With no data at all the whole list is hidden, footer included, rather than showing
			// an empty list.
			dataListView.setVisibility(View.GONE);
			break;
		case RESP_NO_MORE:
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.GONE);
			footText.setText(R.string.not_more_data);
			break;
		case RESP_ERROR:
			footText.setText(R.string.mysell_load_fail_json);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新数据
	 * */
	@Override
	public void onItemUpdate(final DataListView dataListView,
			DataListViewItem item, NSIndexPath indexPath, Object data) {
		// Runs for each row as it is bound; rows can be reused, so both the pay button's
		// visibility and its listener are reset on every call.
		final JoinOrder order = (JoinOrder) data;
		
		// 状态为 "0" 或 "1" 时显示付款按钮
		if (!TextUtils.isEmpty(order.getStatus()) && ("0".equals(order.getStatus()) || "1".equals(order.getStatus()))) { 
			item.get(R.id.order_pay).setVisibility(View.VISIBLE);
		} else {
			item.get(R.id.order_pay).setVisibility(View.GONE);
		}
		
		
		// The listener captures this row's order, so paying uses its order number and unreceived
		// fee together with the mobile number from the user's stored info.
		item.get(R.id.order_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserInfoModel model = GlobalData.getUserInfo(context);
				clickActionStatService(dataListView.getId());
				Utils.pay(JoiningOrderActivity.this, model.hzfMobile,
						order.getOrder_no(), order.getUnreceived_fee(), null,
						null);
			}
		});
	}

	private void clickActionStatService(int viewId) {
		switch (viewId) {
		case R.id.order_remains_list:
			break;
		}
	}

	/**
	 * 获取参数
	 * */
	@Override
	public RecordMap getParams(DataListView dataListView) {
		RecordMap params = new RecordMap();
		// Lists are told apart by view id: the remains list asks for status 0, while the all list
		// and any other id get an empty parameter map.
		switch (dataListView.getId()) {
		case R.id.order_remains_list:
			params.put("status", 0);
			break;
		default:
			break;
		}

		return params;
	}

	/**
	 * 刷新当前显示的列表
	 */
	private void setRefreshDataListView() {
		// Reloads only the list whose layout is visible; if neither is visible nothing is
		// reloaded.
		if ((orderAllsLayout.getVisibility()) == View.VISIBLE) {
			allListView.repullData();
		} else if ((orderRemainsLayout.getVisibility()) == View.VISIBLE) {
			remainsListView.repullData();
		}
	}

	/**
	 * Also called directly from arrowToEditText(); a cancel label, meaning empty text, leaves
	 * search mode, and anything else runs the search.
	 */
	public void onClick(View view) {
		if (mSearchBt.getText().equals(getResources().getString(R.string.cancel))) {
			restorePreStatusActivity();
		} else {
			doSearch();
		}
	}

	private void doSearch() {
		// The IME search action reaches here even when the box is empty, and then the cancel label
		// leads to the toast instead of a search.
		if (mSearchBt.getText().equals(getResources().getString(R.string.cancel))) {
			Toast.makeText(JoiningOrderActivity.this,
					R.string.search_content_is_empty, Toast.LENGTH_LONG).show();
		} else {
			searchKey();
			Intent intent = new Intent();
			intent.setClass(this, JoiningOrderSearchResultActivity.class);
			// The keyword is read before the box is cleared; clearing it fires the TextWatcher,
			// which resets the label to cancel.
			intent.putExtra("keyword", mSearchKeyEt.getText().toString().trim());
			mSearchKeyEt.setText(null);
			startActivity(intent);
		}
	}

	private void restorePreStatusActivity() {
		// Undoes the changes made by touching the search box: keyboard and history hidden, normal
		// buttons, lists and bottom bar shown again.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		// Hidden on every resume; updateSuggestKeyword() shows it again once the box is empty and
		// gets focus or changes.
		findViewById(R.id.btn_clear_history).setVisibility(View.GONE);// 暂时搜索清空
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When coming back to this screen with the history overlay hidden, the normal list view is
		// restored.
		if (mSearchHistoryContainer.getVisibility() != View.VISIBLE) {
			restorePreStatusActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A visible search button means search mode, and then back leaves search mode instead
			// of closing the activity.
			if (mSearchBt.getVisibility() != View.VISIBLE) {
				ret = super.onKeyDown(keyCode, event);
			} else {
				cancelKey();
				restorePreStatusActivity();
				ret = true;
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver() in onCreate(); the list reload on broadcast stops once
		// the activity is destroyed.
		unregisterReceiver(updateReceiver);
	}
}
