/*
 * Runs the car search screen, where the user picks sell-car or buy-car mode, edits filter rows
 * shown in a DataListView, types a keyword, and opens SearchResultActivity with the filters.
 * mDatas holds the rows on screen. In sell mode, showDataHandler merges the city and area rows
 * (indices 3 and 4) into one combined row, while upDatas keeps the separate rows that
 * upDataHandler refills just before sending. Keywords are kept in a LimitLengthList that is saved
 * as one string in SharedPreferences. Typing switches the shared history list between saved
 * history and suggestions fetched by GetSuggestKeyWords.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;

import com.zendalin.R;
import com.zendalin.adapter.SearchAdapter;
import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.adapter.SearchSelectCarAdapter;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.DepartmentModel;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.thread.GetSuggestKeyWords;
import com.zendalin.util.Car273Util;
import com.zendalin.util.LimitLengthList;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.search.SearchBarHelper;

import java.util.ArrayList;

public class SearchActivity extends CoreActivity implements DataListView.OnItemUpdateListener {

	public final static String TAG = "SearchActivity";
	/**
	 * Request code used when starting SearchResultActivity; onActivityResult treats code 52 as a
	 * department pick and any other code as a row index into mDatas.
	 */
	public static final int REQUEST_RESULT = 0x00010001;
	public final static String SEARCH_BUY_CAR = "buy_car";
	public final static String SEARCH_SELL_CAR = "sell_car";
	public final static String CITY = "城市";
	public final static String AREA = "区域";
	public final static String PROVINCE = "省份";
	public static final String EXTRA_SEARCH_TYPE = "search_type";
	public static final String EXTRA_AREA = "area";
	public static final String EXTRA_DEPT = "dept";
	public static final String EXTRA_SEARCH_KEY = "key";

	/**
	 * Intent key for the parcelable list of filter rows sent to the results screen.
	 */
	public static String EXTRA_PARAMS_DATA = "params_data";

	private ImageButton mBackBt = null;
	private LinearLayout mSelectSellOrBuyLayout = null;
	private TextView mSelectSellOrBuyTv = null;
	private ListView mSelectListView = null;
	private LinearLayout mSearchHistoryContainer = null;
	private ListView mSearchHistoryListView = null;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	/**
	 * Which content the shared history adapter is showing; switching to SUGGESTION clears the
	 * adapter only once, not on every keystroke.
	 */
	private KEYWORD_LIST_TYPE mKeywordListType = KEYWORD_LIST_TYPE.HISTORY;
	/**
	 * Recent keywords, rebuilt from preferences in initView and again in onRestart.
	 */
	private LimitLengthList<String> mKeywordHistoryList = null;
	public static enum KEYWORD_LIST_TYPE {
		HISTORY,
		SUGGESTION
	};
	private Button mClearHistoryBtn = null;

	private SearchSelectCarAdapter mSelectCarAdapter = null;
	private EditText mSearchKeyEt = null;
	private Button mSearchBt = null;
	private DataListView mSearchListView = null;
	private SearchAdapter mSearchAdapter = null;
	private ArrayList<KeyValuePairs> mDatas = new ArrayList<KeyValuePairs>();
	/**
	 * Copy of the sell rows taken before merging, so indices 3 and 4 still hold separate city and
	 * area rows for the results screen.
	 */
	private ArrayList<KeyValuePairs> upDatas = null;
	private Button mStartSearchBt = null;
	private Button mResetBt = null;
	/**
	 * Position 0 in the mode picker selects sell; any other position selects buy.
	 */
	private String mSearchType = SEARCH_SELL_CAR;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		mDatas = SearchBarHelper.initSearchSellCarData(this);
		// ArrayList's copy constructor copies only the list, so both lists share the same
		// KeyValuePairs objects until one of them is rebuilt.
		upDatas = new ArrayList<KeyValuePairs>(mDatas);

		// Merging must happen before initView, because initView loads mDatas into the list;
		// listeners come last because they need the views.
		showDataHandler();
		initView();
		setDatasAndListener();
	}
	
	@Override 
	protected void onResume() { 
	    super.onResume(); 
	    // Returning to this screen, including back from results, starts with an empty keyword, no
	    // search button and no history panel.
	    mSearchKeyEt.setText("");
	    mSearchKeyEt.clearFocus();
	    mSearchBt.setVisibility(View.GONE);
	    mSearchHistoryContainer.setVisibility(View.GONE);
	}	
	
	@Override 
	protected void onRestart() { 
		super.onRestart(); 
		mKeywordHistoryList = null;
		// Replaces the list object; the adapter only gets the new one when showSearchHistory
		// passes it through setDatas.
		mKeywordHistoryList = new LimitLengthList<String>(getSearchHistory(), 10);
	}

	/**
	 * Index of the merged area row in sell mode, whose value has the form "cityValue-areaValue".
	 */
	private static final int LIST_CITY_POSITION = 3;

	private void initView() {

		mBackBt = (ImageButton) this.findViewById(R.id.search_page_serach_ibtn_back);
		mClearHistoryBtn = (Button) findViewById(R.id.btn_clear_history);
		mSelectSellOrBuyTv = (TextView) this.findViewById(R.id.search_page_serach_select);
		mSearchKeyEt = (EditText) this.findViewById(R.id.search_page_edittext);
		mSearchBt = (Button) findViewById(R.id.search_page_search);
		mSelectSellOrBuyLayout = (LinearLayout) this.findViewById(R.id.select_car_layout);
		mSelectListView = (ListView) this.findViewById(R.id.select_car_list);
		mSelectCarAdapter = new SearchSelectCarAdapter(context);
		mSelectListView.setAdapter(mSelectCarAdapter);
		
		mSearchListView = (DataListView) findViewById(R.id.search_list);
		mSearchListView.setItemView(R.layout.search_list_item);
		mSearchListView.setPlist(R.raw.searchcar_record);
		mSearchListView.reloadData(mDatas);
		mSearchListView.setOnItemUpdateListener(this);
		
		mStartSearchBt = (Button) findViewById(R.id.search_startBt);
		mResetBt = (Button) findViewById(R.id.resetBt);
		mSearchHistoryContainer = (LinearLayout) findViewById(R.id.search_history_container);
		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);

		// Built from the single stored string, with 10 as the limit argument.
		mKeywordHistoryList = new LimitLengthList<String>(getSearchHistory(), 10);
		mSearchHistoryAdapter = new SearchHistoryAdapter(context, 
				mKeywordHistoryList,
				new SearchHistoryAdapter.OnArrowClickListener() {					
					@Override
					public void onArrowClick(int position) {
						arrowToEditText(position);
					}
				});

		mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
		
		mBackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
	}

	private void arrowToEditText(int position) {
		// Setting the text fires the TextWatcher, so the button label and the suggestion list
		// update as if the user had typed it.
		String text = mSearchHistoryAdapter.getItem(position).toString();
		mSearchKeyEt.setText(text); // set to edit text
		mSearchKeyEt.setSelection(text.length()); // to end
	}

	/**
	 * An empty trimmed keyword shows saved history with the clear button. Otherwise the clear
	 * button is hidden, the adapter is emptied on the first switch to suggestions, and a
	 * suggestion request runs for each change.
	 */
	private void updateSuggestKeyword() {
		String keyword = mSearchKeyEt.getText().toString().trim();

		if (TextUtils.isEmpty(keyword)) {
			// reset to history
			mClearHistoryBtn.setVisibility(View.VISIBLE);
			mKeywordListType = KEYWORD_LIST_TYPE.HISTORY;
			showSearchHistory();	
		} else {
			// search
			mClearHistoryBtn.setVisibility(View.GONE);
			if (mKeywordListType != KEYWORD_LIST_TYPE.SUGGESTION) {
				mSearchHistoryAdapter.resetData();
				mKeywordListType = KEYWORD_LIST_TYPE.SUGGESTION;
			}
			
			getSuggestion(keyword);
		}		
	}

	/**
	 * Hides the history panel, drops focus and closes the soft keyboard before a search or a
	 * cancel.
	 */
	private void prepareSearchKey() {
		mSearchHistoryContainer.setVisibility(View.GONE);
		mSearchKeyEt.clearFocus();
		Car273Util.closeEditer(this);					
	}

	/**
	 * Records the keyword before checking the network, so offline attempts still enter history.
	 */
	private void searchKey() {
		prepareSearchKey();

		String searchKey = mSearchKeyEt.getText().toString().trim();
		if (!TextUtils.isEmpty(searchKey)) {
			mKeywordHistoryList.push(searchKey);
			// Saves at once, so history survives even if the app is closed before returning.
			writeSearchHistory();
		}
		
		if (!GlobalData.isNetConnect) {
			Car273Util.showToast(this, getString(R.string.net_noconnect), true);
		} else {
			BaiduStat.onEvent_KeySearch(context, TAG, mSearchKeyEt.getText().toString());
	
			Intent intent = new Intent(this, SearchResultActivity.class);
			// In sell mode, the merged area row is split back into separate city and area rows for
			// the results screen; buy mode sends its rows as they are.
			if (mSearchType.equals(SEARCH_SELL_CAR)) {
				intent.putParcelableArrayListExtra(EXTRA_PARAMS_DATA, upDataHandler());
			} else {
				intent.putParcelableArrayListExtra(EXTRA_PARAMS_DATA, mDatas);
			}
			intent.putExtra(EXTRA_SEARCH_TYPE, mSearchType);
			intent.putExtra(EXTRA_SEARCH_KEY, mSearchKeyEt.getText().toString().trim());
	
			startActivityForResult(intent, REQUEST_RESULT);
			// Clears the field after launching, so the TextWatcher sets the label back to cancel.
			cancelKey();
		}
	}

	private void cancelKey() {
		prepareSearchKey();

		// The TextWatcher sets one of these two labels on each text change, so this normally
		// passes; setting the text to null then fires the watcher once more.
		if (mSearchBt.getText().toString().equals(getString(R.string.cancel))
				|| mSearchBt.getText().toString().equals(getString(R.string.search_action_text_search))) {
			mSearchKeyEt.clearFocus();
			mSearchBt.setVisibility(View.GONE);
			mSearchHistoryContainer.setVisibility(View.GONE);
			mSearchKeyEt.setText(null);				
		}
	}
	
	private void setDatasAndListener() {

		mClearHistoryBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Clears both the stored string and the in-memory list, then refreshes the adapter
				// so the empty list shows.
				resetHistory();
				mKeywordHistoryList.clear();
				mSearchHistoryAdapter.setDatas(mKeywordHistoryList);
				mSearchHistoryAdapter.notifyDataSetChanged();
			}
		});

		mSearchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				arrowToEditText(position);
				mSearchHistoryAdapter.setSelectedIndex(position);
				mSearchHistoryAdapter.notifyDataSetInvalidated();				

				// arrowToEditText has already put the chosen text in the field, so searchKey reads
				// and records it.
				searchKey();
			}		
		});

		mSearchHistoryContainer.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the history panel from reaching the views
				// behind it.
				return true;
			}
		});

		mSelectSellOrBuyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Car273Util.closeEditer(SearchActivity.this);
				if (mSelectSellOrBuyLayout.getVisibility() != View.VISIBLE) {
					mSelectSellOrBuyLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mSearchKeyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKey();
				}
				// Returns true for every IME action, not only search, so the editor's default
				// handling never runs.
				return true;
			}
		});

		mSearchKeyEt.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch event, not just taps: it shows the action button, hides the
				// mode overlay and opens the history panel.
				if (mSearchBt.getVisibility() != View.VISIBLE) {
					mSearchBt.setVisibility(View.VISIBLE);
				}
				if (mSelectSellOrBuyLayout.getVisibility() == View.VISIBLE) {
					mSelectSellOrBuyLayout.setVisibility(View.GONE);
				}
				mSearchKeyEt.requestFocus();				
				mSearchHistoryContainer.setVisibility(View.VISIBLE);		
				updateSuggestKeyword();
				// Returning false lets the EditText still handle the touch for cursor placement
				// and the keyboard.
				return false;
			}
		});

		mSearchKeyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text labels the button as cancel; any text labels it as search, and the
				// click listener below branches on that label.
				if (s.equals("") || TextUtils.isEmpty(s)) {
					mSearchBt.setText(R.string.cancel);
				} else {
					mSearchBt.setText(getResources().getString(R.string.search_action_text_search));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
			}
		
			@Override
			public void afterTextChanged(Editable s) {								
				updateSuggestKeyword();
			}
		});

		mSearchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current label decides whether the button cancels or searches.
				if (mSearchBt.getText().equals(getResources().getString(R.string.cancel))) {
					cancelKey();
				} else {
					searchKey();
				}
			}
		});

		mSelectSellOrBuyLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch anywhere on the overlay closes it and is consumed.
				mSelectSellOrBuyLayout.setVisibility(View.GONE);
				return true;
			}
		});

		mSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					mSearchType = SEARCH_SELL_CAR;
					// The row count is used to tell which mode's rows are loaded: fewer than 9
					// rebuilds sell rows, more than 7 rebuilds buy rows. The sell rebuild repeats
					// the copy-then-merge order used in onCreate.
					if (mDatas.size() < 9) {
						mDatas = SearchBarHelper.initSearchSellCarData(context);
						upDatas.clear();
						upDatas.addAll(mDatas);
						showDataHandler();
						mSearchListView.reloadData(mDatas);
						mSelectCarAdapter.notifyDataSetChanged();
					}
				} else {
					mSearchType = SEARCH_BUY_CAR;
					if (mDatas.size() > 7) {
						mDatas = SearchBarHelper.initSearchBuyCarData(context);
						mSearchListView.reloadData(mDatas);
						mSelectCarAdapter.notifyDataSetChanged();
					}
				}

				ArrayList<String> data = mSelectCarAdapter.getData();
				// The label is taken from the adapter's data at the clicked position, and only
				// when it holds more than one entry.
				if (data != null && data.size() > 1) {
					mSelectSellOrBuyTv.setText(data.get(position));
				}
				mSelectSellOrBuyLayout.setVisibility(View.GONE);
			}
		});

		// Sizes the filter list from its children, once, after all rows are loaded.
		Car273Util.setListViewHeightBasedOnChildren(mSearchListView);

		mStartSearchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKey();
			}
		});
		
		mResetBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDatas();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!=null){		
			super.onActivityResult(requestCode, resultCode, data);
		}

	    if (resultCode == RESULT_OK) {
	        // Code 52 fills province into row 3 and city into row 4, the layout before merging.
	        if (data != null && requestCode == 52) {
	        	if (data.hasExtra(EXTRA_DEPT)) {
	        		DepartmentModel dept = (DepartmentModel) data.getSerializableExtra(EXTRA_DEPT);	        		
	        		if (dept != null) {
	        			mDatas.get(3).setStrValue(dept.getProvince());
	        			mDatas.get(3).setValue(dept.getProvinceId());
	        			mDatas.get(4).setStrValue(dept.getCity());
	        			mDatas.get(4).setValue(dept.getCityId());
	        			mSearchListView.reloadData(mDatas);
	        		}
	        	}
	        } else {
		        if (data != null && data.hasExtra("extra_strValue") && data.hasExtra("extra_value")) {
			        String strValue = data.getStringExtra("extra_strValue");
			        String value =  data.getStringExtra("extra_value");
			        // The request code doubles as the row index. For example, a result for row 0
			        // sets that row and resets row 1 to the "all" text with an empty value,
			        // because row 1 depends on row 0; row 3 likewise resets row 4 when it exists.
			        mDatas.get(requestCode).setStrValue(strValue);
			        mDatas.get(requestCode).setValue(value);
			        // clear children
			        if(requestCode==0){
			        	mDatas.get(1).setStrValue(getString(R.string.search_all));
			        	mDatas.get(1).setValue("");
			        }
			        if(requestCode == 3 && mDatas.size() > 4){
			        	mDatas.get(4).setStrValue(getString(R.string.search_all));
			        	mDatas.get(4).setValue("");
			        }
			        mSearchListView.reloadData(mDatas);
		        }
	        }
	    }
	}
	/**
	 * 
	 *重置数据
	 * 
	 **/
	private void resetDatas() {
		// Rebuilds the current mode's default rows; sell mode also refreshes upDatas and re-merges
		// city and area, in the same order as onCreate.
		if (mSearchType.equals(SEARCH_SELL_CAR)) {
			mDatas = SearchBarHelper.initSearchSellCarData(context);
			upDatas.clear();
			upDatas.addAll(mDatas);
			showDataHandler();
			mSearchListView.reloadData(mDatas);
			mSelectCarAdapter.notifyDataSetChanged();
		} else if (mSearchType.equals(SEARCH_BUY_CAR)) {
			mDatas = SearchBarHelper.initSearchBuyCarData(context);
			upDatas.clear();
			upDatas.addAll(mDatas);
			mSearchListView.reloadData(mDatas);
			mSelectCarAdapter.notifyDataSetChanged();
		}
		
	    // Ends by clearing the keyword UI, the same as onResume.
	    mSearchKeyEt.setText("");
	    mSearchKeyEt.clearFocus();
	    mSearchBt.setVisibility(View.GONE);
	    mSearchHistoryContainer.setVisibility(View.GONE);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The whole history is one string under one key; nothing stored yields an empty string.
	 */
	public String getSearchHistory() {
		SharedPreferences prefs = context.getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);
		return prefs.getString("sell_history", "");
	}
	
	public void writeSearchHistory(String strHist) {
		SharedPreferences prefs = context.getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sell_history", strHist);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();	
	}
	
	public void writeSearchHistory() {
		// Stores the list's toString form, which getSearchHistory feeds back into the
		// LimitLengthList constructor, so both sides must agree on that format.
		writeSearchHistory(mKeywordHistoryList.toString());
	}
	
	public void resetHistory() {
		writeSearchHistory("");
	}
	
	private void showSearchHistory() {
		mSearchHistoryAdapter.setDatas(mKeywordHistoryList);
		mSearchHistoryAdapter.notifyDataSetChanged();
	}

	private void getSuggestion(String keyword) {
		// Without a connection the adapter is emptied, so no old suggestions stay on screen.
		if (NetUtil.CheckNetworkConnection(context)) {
			String cityDomain = "";
			if (mSearchType.equals(SEARCH_SELL_CAR)) {
				// For example, a value "12-34" splits into ["12","34"] and sends "34" as the city
				// domain. A value without "-" leaves the domain empty, and buy mode always sends
				// it empty.
				String[] cityParts = mDatas.get(LIST_CITY_POSITION).getValue().split("-");
				if (cityParts.length > 1) {
					cityDomain = cityParts[1];
				}
			} else if (mSearchType.equals(SEARCH_BUY_CAR)) {
				
			}
			
			// The task gets the adapter and the field so it can fill suggestions itself when it
			// finishes.
			GetSuggestKeyWords keyWordTask = new GetSuggestKeyWords(context, keyword, cityDomain, mSearchHistoryAdapter, mSearchKeyEt); //传递context, adapter,方便在异步线程中获取数据.
			keyWordTask.execute();		
		} else {
			mSearchHistoryAdapter.resetData();
		}
	}	

	@Override	
	public void onBackPressed() {
		// While keyword editing is active, back closes it instead of leaving the screen.
		if (mSearchBt.getVisibility() == View.VISIBLE) {
			cancelKey();
		} else {
			super.onBackPressed();
		}
	}
	
	private void showDataHandler() {
		KeyValuePairs cityItem = mDatas.get(3);
		KeyValuePairs areaItem = mDatas.get(4);
		// Inserts one row at index 3 that joins both values with "-" and both texts with a space;
		// for example, city ("1","A") and area ("2","B") give ("1-2","A B"). The original two rows
		// are shifted to 4 and 5 and then removed.
		mDatas.add(3, new KeyValuePairs(EXTRA_AREA, AREA, cityItem.getValue() + "-" + areaItem.getValue(), cityItem.getStrValue() + " " + areaItem.getStrValue()));
		mDatas.remove(cityItem);
		mDatas.remove(areaItem);
	}
	
	private ArrayList<KeyValuePairs> upDataHandler() {
		// Reverses showDataHandler: "1-2" with "A B" gives the city row ("1","A") and the area row
		// ("2","B"). A single part fills only the city and leaves the area empty. Here, city and
		// area hold the values, while cityValue and areaValues hold the display texts.
		KeyValuePairs areaItem = mDatas.get(3);
		KeyValuePairs citysItem = upDatas.get(3);
		KeyValuePairs areasItem = upDatas.get(4);
		String areaValue = areaItem.getValue();
		String areaStrValue = areaItem.getStrValue();
		String[] areaValueStr = areaValue.split("-");
		String[] areaStrValueStr = areaStrValue.split(" ");
		String city = "";
		String area = "";
		String cityValue = "";
		String areaValues = "";
		if (areaValueStr.length > 1) {
			city = areaValueStr[0];
			area = areaValueStr[1];
			cityValue = areaStrValueStr[0];
			areaValues = areaStrValueStr[1];
		} else if (areaValueStr.length == 1) {
			city = areaValueStr[0];
			cityValue = areaStrValueStr[0];
		} else if (areaValueStr.length == 0) {
			cityValue = areaStrValueStr[0];
		}
		citysItem.setValue(city);
		citysItem.setStrValue(cityValue);
		areasItem.setValue(area);
		areasItem.setStrValue(areaValues);
		
		// Returns upDatas itself, changed in place.
		return upDatas;
	}

	@Override
	public void onItemUpdate(DataListView dataListView,
			DataListViewItem item, NSIndexPath idp, Object obj) {
		KeyValuePairs map =(KeyValuePairs) obj;
		TextView tv = (TextView) item.get(R.id.search_list_item_value);
		// Rows still showing the "all" placeholder are drawn in grey; chosen values are drawn in
		// dark text.
		if(map.getStrValue().equals(context.getString(R.string.search_all))){
			tv.setTextColor(Color.parseColor("#ffa2a2a2"));
		}else{
			tv.setTextColor(Color.parseColor("#ff333333"));
		}
	}
}
