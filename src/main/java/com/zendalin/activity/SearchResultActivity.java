/*
 * Runs a search screen that lists either sell-car or buy-car results and switches between the two,
 * driven by a keyword box and a filter toolbar. onCreate builds the views, measures the back and
 * search buttons to size the keyword box and its shrink and expand animations, reads the launch
 * intent to pick the list type and seed the toolbar, wires the listeners, and then triggers the
 * first load. The list pulls its request through getParams, which merges the toolbar values with
 * the shared key field. Status callbacks update the footer and move any brand or series the server
 * matched into the toolbar. Keywords are kept in a capped history list that is saved to
 * SharedPreferences and read back on the next launch.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.adapter.SearchSelectCarAdapter;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetBuyCarHttpModel;
import com.zendalin.httpmodel.GetSellCarHttpModel;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.ExtMatch;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;
import com.zendalin.util.LimitLengthList;
import com.zendalin.widget.ExpandAnimation;
import com.zendalin.widget.ExpendHorizontalScrollView;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.NewSearchToolBarAnimation;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 搜索结果界面，输入搜索条件并显示搜索到的车源、求购列表界面
 */
public class SearchResultActivity extends CoreActivity implements
        DataListView.OnItemUpdateListener, DataListView.OnItemClickListener, 
        DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener {
    /**
     * Passed to the toolbar as its location tag and to BaiduStat.onEvent_KeySearch when a sell-car
     * keyword is searched.
     */
    public static final String TAG = "SearchResultActivity";

    /**
     * Static flag read and cleared by mBroadcastReceiver; a broadcast triggers a refresh only
     * while it is true, so each time it is set yields one reload.
     */
    public static boolean needUpdate = false;
    /**
     * Action string that onCreate registers mBroadcastReceiver for.
     */
    public static String ACTION_NAME = "updateMySellCar";
    /**
     * Screen width in pixels, read once in onCreate and used as the base for every keyword-box
     * width.
     */
    private int mWidth = 0;
    private int mBackBtWidth = 0; //返回按钮所占宽度
    private int mSearchBtWidth = 0;  //搜索按钮宽度

    private ImageButton mBackBt = null;  //返回按钮

    private RelativeLayout mInputLayout = null;  //编辑框父view
    private ExpendHorizontalScrollView mSearchMainLayout = null; //包含整个本页面view的HorizontalScrollView
    private LinearLayout.LayoutParams mSearchLp = null;
    private ExpandAnimation scaleAnimScale = null;
    private ExpandAnimation scaleAnimExpand = null;
    /**
     * True while the back button is on screen and the keyword box has its wide size; false after a
     * tap in the box has scrolled the back button away and shrunk the box.
     */
    private boolean isBackBtShow = true; //点击编辑框时，返回按钮是否显示

    private LinearLayout mSelectCarLayout = null;  //选择求购或者卖车的父view 
    private ImageView mSelecteCarArrowIv = null;  //箭头
    private LinearLayout.LayoutParams mSelectCarArrowLp = null;
    /**
     * Arrow margins for the two layouts: Old is the margin from the layout XML, and New adds
     * mBackBtWidth so the arrow stays under the selector text while the back button takes up space
     * on the left.
     */
    private int mSelectCarArrowLeftMarginOld = 0;
    private int mSelectCarArrowLeftMarginNew = 0;
    private ListView mSelectCarList = null;  //选择求购或者卖车的列表
    private SearchSelectCarAdapter mSelectCarAdapter = null;

    private TextView mSelectSellOrBuyTv = null;  //选择求购或者卖车的显示
    private EditText mSearchKeyEt = null;  //关键词搜索输入框
    private Button mSearchBt = null;  //搜索按钮

    private MyDataListView mDataListView = null;     //显示求购或者卖车的列表
    private BaseAdapter mSearchCarAdapter = null;     //显示求购或者卖车的列表Adapter

    private List<SellCarModel> mSellCarDatas = new ArrayList<SellCarModel>();
    private List<BuyCarModel> mBuyCarDatas = new ArrayList<BuyCarModel>();
    /**
     * Page counter, reset to 1 whenever a new keyword search starts or the list is cleared.
     */
    private int startIndex = 1; //mylist 的页码
    private int pageSize = 10; //mylist 的pageSize
    /**
     * Keyword sent as the "keyword" request parameter; written by the text watcher, the search
     * button, clearListData and matchBrandSeries.
     */
    private String key = "";
    /**
     * Chooses the list's item layout, plist and HTTP model, the detail screen an item click opens,
     * and the model whose brand or series match is read.
     */
    private boolean isBuyCar = true; //是否是求购,默认是

    /**
     * Both models are created once and swapped into the list when the type changes, so each keeps
     * its own last match for onStatusChange.
     */
    private GetBuyCarHttpModel getBuyCarHttpModel2;
    private GetSellCarHttpModel getSellCarHttpModel;

    private LinearLayout mSearchHistoryContainer = null;  // 历史搜索的框架
    private ListView mSearchHistoryListView = null; // 显示历史搜索的列表
    private Button mClearHistoryBtn = null; // 清除历史记录的按钮
    private SearchHistoryAdapter mSearchHistoryAdapter = null;//历史搜索的Adapter
    /**
     * Keyword history, rebuilt in initView from the stored string with a limit of 10 and written
     * back through its toString after each new keyword.
     */
    private LimitLengthList<String> mKeywordHistoryList = null;// 历史关键词
    private NewSearchToolBarAnimation.AnimationItem animationItem;
    private NewSearchToolBarAnimation animationHolder;//动画类
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById call depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Registers the refresh receiver before any views are set up; onDestroy unregisters it
        // again.
        if(mBroadcastReceiver == null || !mBroadcastReceiver.isOrderedBroadcast()){
            registerBoradcastReceiver();
        }
        getSellCarHttpModel = new GetSellCarHttpModel();
        getBuyCarHttpModel2 = new GetBuyCarHttpModel();
        // Exposes this activity as the global current context for other code that reads
        // GlobalData.currentContext.
        GlobalData.currentContext = this;
        // The display width is read before initView, because setEditLayout and initAnimation
        // subtract button widths from it.
        mWidth = getWindowManager().getDefaultDisplay().getWidth();
        animationItem = NewSearchToolBarAnimation.AnimationItem.getInstance();
        animationHolder = new NewSearchToolBarAnimation();
        // Order matters: initView measures the buttons and sets mSearchLp, which initAnimation
        // needs; initIntentData needs the list and toolbar views; setListener ends by pulling the
        // first page, which reads what initIntentData set.
        initView();
        initAnimation();
        initIntentData();
        setListener();
    }
    /**
     * Listens only for ACTION_NAME.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    private void initView() {
        mSearchMainLayout = (ExpendHorizontalScrollView) findViewById(R.id.main_horizontal_layout);
        mBackBt = (ImageButton) findViewById(R.id.search_page_back_ib);
        mInputLayout = (RelativeLayout) findViewById(R.id.search_et_layout);
        mSearchKeyEt = (EditText) findViewById(R.id.search_page_edittext);
        mSearchBt = (Button) findViewById(R.id.search_page_search);

        mClearHistoryBtn = (Button) findViewById(R.id.btn_clear_history);
        mSearchHistoryContainer = (LinearLayout) findViewById(R.id.search_history_container);
        mSearchHistoryListView = (ListView) findViewById(R.id.search_history_list);
        // The stored history string comes from getSearchHistory; an empty preference gives an
        // empty string, so the list starts with whatever LimitLengthList builds from that.
        mKeywordHistoryList = new LimitLengthList<String>(getSearchHistory(), 10);
        // Tapping the arrow on a history row copies that keyword into the edit box through
        // arrowToEditText, without starting a search.
        mSearchHistoryAdapter = new SearchHistoryAdapter(context, mKeywordHistoryList, new SearchHistoryAdapter.OnArrowClickListener() {
            @Override
            public void onArrowClick(int position) {
                arrowToEditText(position);
            }
        });
        mSearchHistoryListView.setAdapter(mSearchHistoryAdapter);
        mSelectSellOrBuyTv = (TextView) findViewById(R.id.search_page_serach_select);
        mSelectSellOrBuyTv.setVisibility(View.VISIBLE);

        setEditLayout();
        // 选择求购或卖车的控件初始化
        mSelectCarLayout = (LinearLayout) findViewById(R.id.select_car_layout);
        mSelecteCarArrowIv = (ImageView) findViewById(R.id.select_car_arrow_iv);
        mSelectCarArrowLp = (LinearLayout.LayoutParams) mSelecteCarArrowIv.getLayoutParams();
        mSelectCarArrowLeftMarginOld = mSelectCarArrowLp.leftMargin;
        // Depends on setEditLayout having already run getWidgetWidth; otherwise mBackBtWidth would
        // still be 0 and both margins would be equal.
        mSelectCarArrowLeftMarginNew = mSelectCarArrowLeftMarginOld + mBackBtWidth;
        mSelectCarList = (ListView) findViewById(R.id.select_car_list);
        mSelectCarAdapter = new SearchSelectCarAdapter(this);
        mSelectCarList.setAdapter(mSelectCarAdapter);

        //搜索条件相关控件初始化
        animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
        animationItem.mSearchToolBar.setLocationTag(TAG);
        animationItem.mSearchToolBar.setSearchResultActivity(true);
        animationItem.mDataListView = (NewPullDownView) findViewById(R.id.search_result_list);
        animationItem.mDataListView.setCanGetMore();
        animationItem.mDataListView.setActivity(this);
        animationItem.mGapView = findViewById(R.id.gap_view);
        // The toolbar, pull-down list and gap view have to be assigned to the shared animation
        // item before initAnimation is given it.
        animationHolder.initAnimation(animationItem);
        // The inner list does the paging and network loading; this activity receives its item,
        // click, status and parameter callbacks.
        mDataListView = animationItem.mDataListView.getListView();
        mDataListView.setRefreshView(R.layout.new_pull_down_head);
        mDataListView.setOnItemUpdateListener(this);
        mDataListView.setOnItemClickListener(this);
        mDataListView.setOnStatusChangeListener(this);
        mDataListView.setOnGetParamsListener(this);
    }

    /**
     * Sizes the keyword box to fill the row next to the back button, then jumps the horizontal
     * container back to its start.
     */
    private void setEditLayout() {
        // 获得控件的宽度
        getWidgetWidth();

        mSearchLp = (LinearLayout.LayoutParams) mInputLayout.getLayoutParams();
        // Example: with a 720 px screen, a 96 px back button and a 10 px right margin, the box is
        // 720 - 96 - 20 = 604 px wide.
        mSearchLp.width = mWidth - mBackBtWidth - mSearchLp.rightMargin * 2;
        mInputLayout.setLayoutParams(mSearchLp);
        mSearchMainLayout.customSmoothScrollTo(0, 0,2);
    }

    /**
     * Measures both buttons with UNSPECIFIED specs so their natural widths are known before the
     * first layout pass, then adds each one's left and right margins.
     */
    private void getWidgetWidth() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mBackBt.measure(w, h);
        mSearchBt.measure(w, h);
        int marginBackIv = ((LinearLayout.LayoutParams) mBackBt.getLayoutParams()).leftMargin
                + ((LinearLayout.LayoutParams) mBackBt.getLayoutParams()).rightMargin;
        int marginSearchTv = ((LinearLayout.LayoutParams) mSearchBt.getLayoutParams()).leftMargin
                + ((LinearLayout.LayoutParams) mSearchBt.getLayoutParams()).rightMargin;

        // Example: a measured width of 80 px with 8 px margins on each side gives 96 px.
        mBackBtWidth = mBackBt.getMeasuredWidth() + marginBackIv;
        mSearchBtWidth = mSearchBt.getMeasuredWidth() + marginSearchTv;
    }

    /**
     * Builds two linear width animations of the keyword box, one for each direction, between the
     * back-button-based width and the search-button-based width.
     */
    private void initAnimation() {
        // 扩大缩小动画
        scaleAnimScale = new ExpandAnimation(mInputLayout,
                mWidth - mBackBtWidth - mSearchLp.rightMargin * 2,
                mWidth - mSearchBtWidth - mSearchLp.rightMargin * 2);
        scaleAnimScale.setInterpolator(new LinearInterpolator());
        scaleAnimScale.setDuration(130); // 动画时间

        // Expand is the reverse and runs when a search starts or back leaves editing mode.
        scaleAnimExpand = new ExpandAnimation(mInputLayout,
                mWidth - mSearchBtWidth - mSearchLp.rightMargin * 2,
                mWidth - mBackBtWidth - mSearchLp.rightMargin * 2);
        scaleAnimExpand.setInterpolator(new LinearInterpolator());
        scaleAnimExpand.setDuration(100); // 动画时间

    }

    /**
     * Picks the list type from the "search_type" extra, fills the keyword box from "key", and
     * seeds the toolbar from the passed parameter list or, if there is none, from
     * SearchBarHelper's stored defaults.
     */
    private void initIntentData() {

        Intent i = getIntent();

        // Without a "search_type" extra, isBuyCar keeps its default of true, and this method sets
        // no item view, plist or model on the list.
        if (i.hasExtra("search_type")) {
            if (i.getStringExtra("search_type").equals("buy_car")) { //求购
                isBuyCar = true;
                // Only the buy branch sets the selector label; it shows the adapter's second
                // entry, which matches position 1 meaning buy in the selector list's click
                // handler.
                mSelectSellOrBuyTv.setText(mSelectCarAdapter.getData().get(1));

                mDataListView.setItemView(R.layout.buy_car_list_item);
                mDataListView.setPlist(R.raw.searchbuycar_list_data);
                mDataListView.setModel(getBuyCarHttpModel2);
            } else {
                isBuyCar = false;
                //sellcar
                mDataListView.setItemView(R.layout.sell_car_search_list_item);
                mDataListView.setPlist(R.raw.searchsellcar_list_data);
                mDataListView.setModel(getSellCarHttpModel);
            }
        }
        if (i.hasExtra("key")) {
            key = i.getStringExtra("key");
            // Setting the text fires the watcher, so the search button label follows the keyword
            // (cancel if it is blank).
            mSearchKeyEt.setText(key);
        }
        if (i.hasExtra(SearchActivity.EXTRA_PARAMS_DATA)) {
            // Entries are read by fixed index, so callers have to send the list in the order these
            // branches expect.
            ArrayList<KeyValuePairs> keyValuePairs = getIntent().getParcelableArrayListExtra(SearchActivity.EXTRA_PARAMS_DATA);
            // Index 4 holds the city. Its value must be blank or an integer string, or parseInt
            // throws. When a positive city id is present, it overwrites entry 3 with the city
            // key, id and combined province+city name. The toolbar then shows one area slot.
            if (keyValuePairs.size() > 4 //选择了其他品牌车系
                    && !keyValuePairs.get(4).getValue().trim().equals("") //车型参数不为空
                    && Integer.parseInt(keyValuePairs.get(4).getValue()) > 0) {
                //品牌车系
                String nameTemp = keyValuePairs.get(3).getStrValue() + keyValuePairs.get(4).getStrValue();
                keyValuePairs.get(3).setKey(keyValuePairs.get(4).getKey());
                keyValuePairs.get(3).setStrKey(keyValuePairs.get(4).getStrKey());
                keyValuePairs.get(3).setValue(keyValuePairs.get(4).getValue());
                keyValuePairs.get(3).setStrValue(nameTemp);
            }
            // More than 8 entries means the parameters came from the sell-car list. Entry 3 is the
            // merged area, 1 (brand) and 2 (price) are basic, and 0 and 5 to 8 feed the advanced panel.
            // Sizes 4 to 8 are treated as buy-car parameters. Size 3 or less sets nothing.
            if (keyValuePairs.size() > 8) {// 卖车列表搜索出来的结果带过来的参数
                animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(3), keyValuePairs.get(1), keyValuePairs.get(2));
                animationItem.mSearchToolBar.setMoreParams(getSearchToolbarMore(keyValuePairs.get(0),
                                keyValuePairs.get(5),
                                keyValuePairs.get(6),
                                keyValuePairs.get(7),
                                keyValuePairs.get(8)),
                        false);

            } else if (keyValuePairs.size() > 3) { // 求购列表搜索出来的结果带过来的参数
                // Marks the toolbar as serving buy-car results before the buy-style basic and year
                // parameters are set.
                animationItem.mSearchToolBar.setSearchResultActivity(false);
                animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(0), keyValuePairs.get(1), keyValuePairs.get(2));
                animationItem.mSearchToolBar.setMoreParams(getYearParams(keyValuePairs.get(3)), true);
            }
        } else {
            if (isBuyCar) { // 求购
                // Buy defaults: entries 0 to 2 are the basic slots, and entry 3, if present, gets
                // the year options.
                ArrayList<KeyValuePairs> keyValuePairs = SearchBarHelper
                        .initSearchBuyCarData(context);
                // Each guard checks the size before any index is read, so a short default list
                // simply leaves those toolbar parts unset.
                if (keyValuePairs.size() > 2) {
                    animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(0),
                            keyValuePairs.get(1),
                            keyValuePairs.get(2));
                }
                if(keyValuePairs.size() > 3){
                    animationItem.mSearchToolBar.setMoreParams(getYearParams(keyValuePairs.get(3)), true);
                }
            } else { // 卖车
                ArrayList<KeyValuePairs> keyValuePairs = SearchBarHelper
                        .initSearchSellCarData(context);
                // Sell defaults: the basic slots use 0 to 2, and the advanced panel is set only
                // when all nine entries are present.
                if (keyValuePairs.size() > 2) {
                    animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(0),
                            keyValuePairs.get(1),
                            keyValuePairs.get(2));
                }
                // With locally stored sell-car defaults, entries 3 and 4 are reset to "all" with
                // an empty value.
                if (keyValuePairs.size() > 8) {
                    keyValuePairs.get(3).setValue("");// 参数值置空
                    keyValuePairs.get(3).setStrValue(getString(R.string.search_all));

                    keyValuePairs.get(4).setValue("");// 参数值置空
                    keyValuePairs.get(4).setStrValue(getString(R.string.search_all));
                    animationItem.mSearchToolBar.setMoreParams(getSearchToolbarMore(keyValuePairs.get(0),
                                    keyValuePairs.get(5),
                                    keyValuePairs.get(6),
                                    keyValuePairs.get(7),
                                    keyValuePairs.get(8)),
                            false);
                }
            }
        }
    }


    /**
     * Wraps one toolbar key with the year option list built from the paired value and label
     * arrays, as a one-entry ordered map for setMoreParams.
     */
    private LinkedHashMap<KeyValuePairs, ArrayList<Object>> getYearParams(KeyValuePairs keyValuePairs)
    {
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> mMoreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();
        // 使用年限
        ArrayList<Object> year = new ArrayList<Object>();
        String[] years = getStrArr(R.array.search_year_value_entries);
        String[] yearStr = getStrArr(R.array.search_year_strValue_entries);
        year.addAll(Car273Util.toKeyValuePairs(years, yearStr));
        mMoreDatas.put(keyValuePairs, year);
        return mMoreDatas;
    }

    /** 获取高级搜索中的车型相关条件 */
    private LinkedHashMap<KeyValuePairs, ArrayList<Object>> getSearchToolbarMore(
            KeyValuePairs... dataKey) {
        // Stays null only when the varargs array is passed explicitly as null; a normal call with
        // no arguments returns an empty map.
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = null;
        if (dataKey == null) {
            return moreDatas;
        }
        // LinkedHashMap keeps insertion order, so the advanced panel groups come out as car type,
        // year, color, transmission, status.
        moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();
        // 车型
        ArrayList<Object> cartType = new ArrayList<Object>();
        String[] nameArray = context.getResources().getStringArray(R.array.db_car_type_name);
        String[] idArray = context.getResources().getStringArray(R.array.db_car_type_id);
        // Only the car-type group gets a leading "all" entry with empty values; the other groups
        // contain only what their resource arrays list.
        cartType.add(new KeyValuePairs("", "", "", getString(R.string.search_all)));
        // The id array is passed as the values and the name array as the labels, in the same
        // argument order used for the other groups.
        cartType.addAll(Car273Util.toKeyValuePairs(idArray, nameArray));
        // Each group is added only when a key exists at that position. Example: with three keys,
        // only car type, year and color are put in the map; transmission and status lists are
        // built but left out.
        if (dataKey.length > 0)
            moreDatas.put(dataKey[0], cartType);
        // 使用年限
        ArrayList<Object> year = new ArrayList<Object>();
        String[] years = getStrArr(R.array.search_year_value_entries);
        String[] yearStr = getStrArr(R.array.search_year_strValue_entries);
        year.addAll(Car273Util.toKeyValuePairs(years, yearStr));
        if (dataKey.length > 1)
            moreDatas.put(dataKey[1], year);
        // 颜色
        ArrayList<Object> color = new ArrayList<Object>();
        String[] colors = getStrArr(R.array.search_color_value_entries);
        String[] colorStr = getStrArr(R.array.search_color_strValue_entries);
        color.addAll(Car273Util.toKeyValuePairs(colors, colorStr));
        if (dataKey.length > 2)
            moreDatas.put(dataKey[2], color);
        // 变速箱
        ArrayList<Object> transmision = new ArrayList<Object>();
        String[] transmisions = getStrArr(R.array.search_transmision_value_entries);
        String[] transmisionStr = getStrArr(R.array.search_transmision_strValue_entries);
        transmision.addAll(Car273Util.toKeyValuePairs(transmisions, transmisionStr));
        if (dataKey.length > 3)
            moreDatas.put(dataKey[3], transmision);
        // 状态
        ArrayList<Object> statu = new ArrayList<Object>();
        String[] status = getStrArr(R.array.search_sell_status_value_entries);
        String[] statusStr = getStrArr(R.array.search_sell_status_strValue_entries);
        statu.addAll(Car273Util.toKeyValuePairs(status, statusStr));
        if (dataKey.length > 4)
            moreDatas.put(dataKey[4], statu);
        return moreDatas;
    }

    private void setListener() {

        // Consuming every touch on the horizontal container stops the user from dragging it; it
        // moves only through the customSmoothScrollTo calls in this class.
        mSearchMainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBackBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // RESULT_OK is returned both here and when back is pressed outside editing mode.
                setResult(RESULT_OK);
                finish();
            }
        });

        // 关键词编辑框
        mSearchKeyEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolling by mBackBtWidth pushes the back button off the left edge while the
                // keyword box is being edited.
                mSearchMainLayout.customSmoothScrollTo(mBackBtWidth, 0);
                // 收起返回按钮
                if (isBackBtShow && event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputLayout.startAnimation(scaleAnimScale);
                    isBackBtShow = false;
                }
                hideSelectView();

                // Switches the button to search mode as soon as the box already has text, so an
                // existing keyword can be searched again.
                if (!TextUtils.isEmpty(mSearchKeyEt.getText().toString())) {
                    mSearchBt.setText(R.string.layout_mybuy_search);
                }
                mSearchHistoryContainer.setVisibility(View.VISIBLE);
                // Returning false lets the EditText handle the touch itself, so it still takes
                // focus and opens the keyboard.
                return false;
            }

        });

        // 搜索button的监听
        mSearchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the keyboard, closes any open panels, and scrolls the back button into
                // view again before deciding whether to search.
                Car273Util.closeEditer(SearchResultActivity.this);
                // 把其他显示隐藏
                hideSelectView();
                // 恢复返回按钮显示状态和关键词编辑框的长度
                mSearchMainLayout.customSmoothScrollTo(0, 0);
                if (!isBackBtShow) {
                    mInputLayout.startAnimation(scaleAnimExpand);
                    isBackBtShow = true;
                }
                // With the cancel label the click only leaves editing mode; the watcher sets that
                // label when the trimmed text is empty.
                if (!mSearchBt.getText().toString()
                        .equals(context.getString(R.string.cancel))) {
                    // A keyword search starts from fresh toolbar filters, so only the keyword
                    // narrows the results.
                    animationItem.mSearchToolBar.resetParams();// 重置工具条
                    if (!GlobalData.isNetConnect) {
                        Car273Util.showToast(SearchResultActivity.this,
                                context.getString(R.string.net_noconnect), true);
                    } else {
                        animationItem.mDataListView.setFootName(context.getString(R.string.main_loading));
                        // Here the text is taken without trimming, unlike the trimmed value the
                        // text watcher stores.
                        key = mSearchKeyEt.getText().toString();
                        startIndex = 1;
                        if (isBuyCar) {
                            if (!TextUtils.isEmpty(key)) {
                                StatService.onEvent(context, "SearchBuyKey", key, 1);
                            }
                        } else {
                            if (!TextUtils.isEmpty(key)) {
                                BaiduStat.onEvent_KeySearch(context,TAG,key);
                                StatService.onEvent(context, "SearchSellKey", key, 1);
                            }
                        }
                        //搜索记录的关键词缓存
                        if (!mKeywordHistoryList.contains(key)) {
                                mKeywordHistoryList.push(key);
                                mSearchHistoryAdapter.notifyDataSetChanged();
                                writeSearchHistory(mKeywordHistoryList.toString());
                        }
                        // Runs only when a connection exists; offline, a toast is shown and
                        // nothing is loaded.
                        mDataListView.repullData();
                    }
                }
            }
        });

        //绑定键盘的监听事件
        mSearchKeyEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming Enter keeps the EditText from handling it itself and runs the same
                // path as tapping the search button.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mSearchBt.performClick();
                    return true;
                }
                return false;
            }
        });

        mSearchKeyEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Tracks the trimmed text in key and switches the button label: "   " gives an empty
            // key and the cancel label, "abc " gives key "abc" and the search label.
            @Override
            public void afterTextChanged(Editable s) {
                key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    mSearchBt.setText(R.string.cancel);
                } else {
                    mSearchBt.setText(R.string.layout_mybuy_search);
                }

            }
        });

        // Clears the stored preference first and then the in-memory list, so the visible list and
        // what is stored agree.
        mClearHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetHistory();
                mKeywordHistoryList.clear();
                mSearchHistoryAdapter.notifyDataSetChanged();
            }
        });

        // A toolbar search clears the keyword and the loaded rows before fetching.
        animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {
            @Override
            public void doSearch() {
                clearListData();
                mDataListView.repullData();
            }
        });
        //显示选择求购或者卖车的页面
        mSelectSellOrBuyTv.setOnClickListener(new View.OnClickListener() {

            // Closes the toolbar's selection panel so the type selector overlay is not shown over
            // it.
            @Override
            public void onClick(View v) {
                //隐藏搜索条件的相关控件
                animationItem.mSearchToolBar.translateSelectView(false);

                // Chooses the arrow margin for the current layout just before showing the overlay:
                // the wider margin while the back button is visible, the original one after it has
                // scrolled away.
                if (mSelectCarLayout.getVisibility() != View.VISIBLE) {
                    if (isBackBtShow) {
                        mSelectCarArrowLp.leftMargin = mSelectCarArrowLeftMarginNew;
                    } else {
                        mSelectCarArrowLp.leftMargin = mSelectCarArrowLeftMarginOld;
                    }
                    mSelectCarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 点击其余地方隐藏选择求购或者卖车列表页面
        mSelectCarLayout.setOnTouchListener(new View.OnTouchListener() {

            // Any touch on the overlay outside the list closes it and consumes the event.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSelectCarLayout.setVisibility(View.GONE);
                return true;
            }
        });

        //选择求购或者卖车界面的点击事件监听
        mSelectCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position 0 means sell and 1 means buy. The toolbar is rebuilt from stored defaults
            // only when the tapped type differs from the current one; tapping the current type
            // keeps its filters.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 0 && isBuyCar) {
                    ArrayList<KeyValuePairs> keyValuePairs = SearchBarHelper
                            .initSearchSellCarData(context);
                    //显示搜索条件的相关控件
                    animationItem.mSearchToolBar.setSearchResultActivity(true);
                    if (keyValuePairs.size() > 2) {
                        // The sell defaults here fill the first basic slot from entry 4, whereas
                        // the launch path in initIntentData uses entry 0.
                        animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(4), keyValuePairs.get(1), keyValuePairs.get(2));
                    }
                    if(keyValuePairs.size() > 8) {
                        animationItem.mSearchToolBar.setMoreParams(getSearchToolbarMore(keyValuePairs.get(0),
                                        keyValuePairs.get(5),
                                        keyValuePairs.get(6),
                                        keyValuePairs.get(7),
                                        keyValuePairs.get(8)),
                                false);
                    }
                } else if (position == 1 && !isBuyCar) {
                    ArrayList<KeyValuePairs> keyValuePairs = SearchBarHelper.initSearchBuyCarData(context);
                    animationItem.mSearchToolBar.setSearchResultActivity(false);
                    if (keyValuePairs.size() > 2) {
                        animationItem.mSearchToolBar.setBasicParams(keyValuePairs.get(0),
                                keyValuePairs.get(1),
                                keyValuePairs.get(2));
                    }
                    if (keyValuePairs.size() > 3) {
                        animationItem.mSearchToolBar.setMoreParams(getYearParams(keyValuePairs.get(3)), true);
                    }
                }
                // The list's layout, plist and model are set again even when the type did not
                // change, so the reload in clearListData uses the chosen type.
                if (position == 0) {
                    StatService.onEvent(context, "SearchChoseSellCar", "pass", 1);
                    isBuyCar = false;
                    mDataListView.setItemView(R.layout.sell_car_search_list_item);
                    mDataListView.setPlist(R.raw.searchsellcar_list_data);
                    mDataListView.setModel(getSellCarHttpModel);
                } else {
                    isBuyCar = true;
                    StatService.onEvent(context, "SearchChoseBuyCar", "pass", 1);
                    mDataListView.setItemView(R.layout.buy_car_list_item);
                    mDataListView.setPlist(R.raw.searchbuycar_list_data);
                    mDataListView.setModel(getBuyCarHttpModel2);
                    StatService.onEvent(context, "SearchBuyCar", "pass", 1);
                }

                ArrayList<String> data = mSelectCarAdapter.getData();
                // Updates the selector label only when the adapter has at least two entries to
                // index by position.
                if (data != null && data.size() > 1) {
                    mSelectSellOrBuyTv.setText(data.get(position));
                }
                //点击之后清除列表的数据，并显示搜索中状态，重新去服务器请求数据
                clearListData();
                mSelectCarLayout.setVisibility(View.GONE);
            }
        });
        //绑定初始状态
        animationItem.mDataListView.setOnMoreState();
        mDataListView.repullData();
    }

    /**
     * 清除列表的数据
     */
    private void clearListData(){
        if(mSellCarDatas != null){
            mSellCarDatas.clear();
        }
        if(mBuyCarDatas != null){
            mBuyCarDatas.clear();
        }
        startIndex = 1;
        animationItem.mDataListView.showSearchingState();
        // Setting empty text fires the watcher, which already sets key to "" and the cancel label;
        // the next line sets key explicitly as well.
        mSearchKeyEt.setText("");
        key = "";
        mDataListView.repullData();
    }
    @Override
    public void onBackPressed() {
        if (mSelectCarLayout.getVisibility() == View.VISIBLE) {
            mSelectCarLayout.setVisibility(View.GONE);
        } else if (animationItem.mSearchToolBar.onBackPressed()) {
            return;
        } else {
            if(!isBackBtShow) {
                // Leaving editing mode reverses the tap-in-box state: clears the text, scrolls the
                // back button into view, expands the box and hides the history.
                mSearchKeyEt.setText(null);
                mSearchMainLayout.customSmoothScrollTo(0, 0);
                mInputLayout.startAnimation(scaleAnimExpand);
                mSearchHistoryContainer.setVisibility(View.GONE);
                isBackBtShow = true;
            }else{
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /** 隐藏已显示的view */
    private void hideSelectView() {
        if (mSelectCarLayout.getVisibility() == View.VISIBLE) {
            mSelectCarLayout.setVisibility(View.GONE);
        }
        mSearchHistoryContainer.setVisibility(View.GONE);
        animationItem.mSearchToolBar.onBackPressed();
    }

    /**
     * Moves a server-side brand or series match from the keyword into the toolbar. A series id
     * wins over a brand id; for example brand "A" id 5 with series "B" id 12 gives label "A B" and
     * value "5,12". With neither id, or with a null match, the keyword stays.
     */
    private void matchBrandSeries(ExtMatch mMatch) {
        if (mMatch != null) {
            String brandName = mMatch.getBrand_name();
            String brandId = mMatch.getBrand_id();
            String seriesName = mMatch.getSeries_name();
            String seriesId = mMatch.getSeries_id();
            if (!TextUtils.isEmpty(seriesId)) {
                key = "";
                mSearchKeyEt.setText("");
                // The keyword is cleared first so the next request filters by the matched brand or
                // series instead of by text.
                animationItem.mSearchToolBar.setBrandAndSeries(brandName + " " + seriesName, brandId + "," + seriesId);
                animationItem.mSearchToolBar.setText(seriesName,1);

            } else if (!TextUtils.isEmpty(brandId)) {
                key = "";
                mSearchKeyEt.setText("");
                animationItem.mSearchToolBar.setBrandAndSeries(brandName + " ", brandId);
                animationItem.mSearchToolBar.setText(brandName, 1);
            }
        }
    }

    @Override
    public RecordMap getParams(DataListView dataListView){
        RecordMap recordMap = ObjectConvertor.mapFromPairs(Car273Util.toNameValuePair(animationItem.mSearchToolBar.getParams()));
        recordMap.put("keyword", "" + key);
        return recordMap;
    }
    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus oldStatus) {
        //品牌车系的通知动作过程处理
        if (isBuyCar) {
            matchBrandSeries(getBuyCarHttpModel2.getmMatch());
        } else {
            matchBrandSeries(getSellCarHttpModel.getmMatch());
        }
        switch (status) {
            case CONN_ERROR:
                // The toast is shown only when a pull-to-refresh failed; a failed load-more
                // changes just the footer text.
                if (oldStatus == DataStatus.LOADING_FRESH) {
                    Toast.makeText(this, R.string.net_noconnect,
                            Toast.LENGTH_LONG).show();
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
                // After a load-more returns nothing new, the footer says there is no more; if the
                // first load already held everything, the footer is hidden.
                if(oldStatus == DataStatus.LOADING_MORE){
                    animationItem.mDataListView.setNoMoreData();
                }else{
                    animationItem.mDataListView.hideFooterView();
                }
                break;
            case RESP_ERROR:
                animationItem.mDataListView.setFootName(getString(R.string.mysell_load_fail_json));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemUpdate(DataListView dataListView, DataListViewItem item, NSIndexPath indexPath, Object obj) {

    }

    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath indexPath, Object obj) {
        if (isBuyCar) {
            Intent intent = new Intent();
            BuyCarModel item = (BuyCarModel) obj;
            // Prices are normalised before the detail screen sees them: "12,000.00" becomes
            // "12000" after the comma and the ".00" are removed.
            item.min_price = item.min_price.replace(",", "").replace(".00", "");
            item.max_price = item.max_price.replace(",", "").replace(".00", "");
            item = BuyCarDetailUtil.dealDetail(item);
            item = BuyCarDetailUtil.dealCity(context, item);
            intent.putExtra("From_Where", "Search");
            intent.putExtra("DataDetail", item);
            intent.setClass(context, ShowSearchBuyCarDetailActivity.class);
            context.startActivity(intent);
            StatService.onEvent(context, "SearchBuyCarDetail", "pass", 1);
        } else {
            SellCarModel sellCarModel = (SellCarModel) obj;
            Intent intent = new Intent();
            // The sell detail screens get "From_Where" as the int 1, whereas the buy detail screen
            // gets the string "Search".
            intent.putExtra("From_Where", 1);
            intent.putExtra("extra_car_id", sellCarModel.id);
            intent.putExtra("extra_is_draft", sellCarModel.is_draft);
            // is_self equal to 1 opens the owner's editable detail screen; any other value opens
            // the public detail screen.
            if (sellCarModel.is_self == 1) {
                intent.setClass(context, MySellCarDetailsActivity.class);
            } else {
                intent.setClass(context, ShowSellCarDetailActivity.class);
            }
            context.startActivity(intent);
            StatService.onEvent(context, "SearchSellCarDetail", "pass",	1);
        }
    }
    /**
     * 接受广播后执行刷新代码 BroadcastReceiver接受了一个广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME) && needUpdate && GlobalData.isNetConnect) {
                needUpdate = false;
                mDataListView.repullData();
            }
        }
    };

    /**
     * 获得本地搜索历史关键词
     *
     * @return 关键词的字符串
     */
    public String getSearchHistory() {
        // Buy and sell searches share the one "sell_history" key, so both see the same history.
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);
        // An empty string is returned when nothing has been stored yet.
        return sharedPreferences.getString("sell_history", "");
    }

    /**
     * 重置搜索历史
     */
    public void resetHistory() {
            // Stores an empty string rather than removing the key, so later reads return "" as on
            // a fresh install.
            writeSearchHistory("");
    }

    /**
     * 向sharePreference存入搜索历史关键词
     *
     * @param history
     */
    public void writeSearchHistory(String history) {
        // Writes to the same file and key that getSearchHistory reads.
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_sell", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sell_history", history);
        // commit writes synchronously, so the history is saved before the click handler returns.
        editor.commit();
    }

    /**
     * Copies a history keyword into the box and puts the cursor at its end; the text watcher then
     * updates key and the button label, but no search starts until the user taps search.
     */
    private void arrowToEditText(int position) {
        String text = mSearchHistoryAdapter.getItem(position).toString();
        mSearchKeyEt.setText(text);
        mSearchKeyEt.setSelection(text.length());
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
