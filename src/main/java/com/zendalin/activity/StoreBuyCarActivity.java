/*
 * A paged, searchable list of store buy-car requests. onCreate stores its views in a shared
 * AnimationItem, wires the title and toolbar search listeners, then sets up the DataListView with
 * an HTTP model, item layout, plist and callbacks. With a network connection it pulls the first
 * page. On each load the list calls getParams, which merges the toolbar filters with query_type
 * "store" and the title keyword. Status callbacks switch the footer and empty views. An
 * ACTION_NAME broadcast refreshes the list only when needUpdate has been set. Tapping an item
 * cleans up its prices and opens the detail screen.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.zendalin.httpmodel.GetBuyCarHttpModel;
import com.zendalin.model.BuyCarModel;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.NewSearchToolBarAnimation;
import com.zendalin.widget.popup.ShowUpdatePopView;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;
import com.zendalin.widget.search.TitleForSearch;

public class StoreBuyCarActivity extends CoreActivity implements
        DataListView.OnItemUpdateListener, DataListView.OnItemClickListener, DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener {

    public static final String TAG = "StoreBuyCarActivity";
    /**
     * A broadcast does nothing unless this flag is true; it is cleared only when a refresh
     * actually starts.
     */
    public static boolean needUpdate = false; // 是否需要更新求购列表

    public static String ACTION_NAME = "updateMyBuyCar";
    private TitleForSearch mTitleLayout = null;
    private int startIndex = 1; // 默认刷新index
    private int pageSize = 10;
    private GetBuyCarHttpModel httpModel = null;
    private MyDataListView dataListView = null;
    private ShowUpdatePopView popView;

    private NewSearchToolBarAnimation.AnimationItem animationItem;
    private NewSearchToolBarAnimation animationHolder;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                // Both the flag and a connection are needed, so a broadcast while offline leaves
                // needUpdate set for a later broadcast.
                if (needUpdate && GlobalData.isNetConnect) {
                    startIndex = 1;
                    needUpdate = false;
                    dataListView.repullData();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_buy_car);

        // The shared item holds the search bar, gap view and list, which initView fills and
        // initAnimation then uses.
        animationItem = NewSearchToolBarAnimation.AnimationItem.getInstance();
        animationHolder = new NewSearchToolBarAnimation();
        
        // initView must run before initData, because initData reads animationItem.mDataListView.
        initView();
        addListener();
        initData();
        animationHolder.initAnimation(animationItem);
    }

    @SuppressLint("NewApi")
    private void initData() {
        GlobalData.currentContext = this;
        registerBoradcastReceiver(); // 注册广播接收器
        httpModel = new GetBuyCarHttpModel();
        // The DataListView lives inside the NewPullDownView found in initView, and all data
        // settings go on this inner list.
        dataListView = animationItem.mDataListView.getListView();
        dataListView.setModel(httpModel);
        dataListView.setItemView(R.layout.buy_car_shop_list_item);
        dataListView.setPlist(R.raw.storebuycar_list_data);
        dataListView.setRefreshView(R.layout.new_pull_down_head);
        dataListView.setOnItemUpdateListener(this);
        dataListView.setOnItemClickListener(this);
        dataListView.setOnStatusChangeListener(this);
        dataListView.setOnGetParamsListener(this);
        // When offline, nothing is pulled and the footer shows the load-failure text instead.
        if (GlobalData.isNetConnect) {
            animationItem.mDataListView.setOnMoreState();
            dataListView.pullData();
        } else {
            animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
        }
    }

    /** 注册广播接收器 */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // Registered from initData during onCreate; onDestroy unregisters it before calling super.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void initView() {
        mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
        mTitleLayout.setTitle(R.string.search_store_buy_car_title);
        animationItem.mGapView = findViewById(R.id.gap_view);
        animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
        animationItem.mSearchToolBar.setTag("StoreBuyCarActivity");
        animationItem.mSearchToolBar.setBasicParams(SearchBarHelper.initBuyCarBasicParams(context));
        animationItem.mSearchToolBar.setMoreParams(SearchBarHelper.initStoreBuyCarMoreParams(context), true);
        animationItem.mDataListView = (NewPullDownView) findViewById(R.id.my_buy_search_page_list);
        animationItem.mDataListView.setActivity(this);
    }

    private void addListener() {
        mTitleLayout.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {

            @Override
            public void onBack() {
                if (popView != null && popView.isShowing()) {
                    popView.dismiss();
                }
                finish();
            }

            @Override
            public void onNotice() {
            }

            @Override
            public void onSearch(String keywords) {
                // Only non-empty keywords are counted in the statistics, but the list is reloaded
                // either way.
                if (!TextUtils.isEmpty(keywords)) {
                    BaiduStat.onEvent_KeySearch(context, TAG, keywords);
                }

                // Toolbar filters are reset before a keyword search, so getParams sends the
                // keyword without the earlier filters.
                animationItem.mSearchToolBar.resetParams();
                animationItem.mDataListView.setCanGetMore();
                dataListView.repullData();
            }

            @Override
            public void onReadySearch() {
                animationItem.mSearchToolBar.translateSelectView(false);
            }
        });

        animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {

            @Override
            public void doSearch() {
                animationItem.mDataListView.showSearchingState();
                startIndex = 1; // 每次下拉刷新都从第一页开始
                // A filter search from the toolbar clears the title keyword, so the reload is not
                // narrowed by an old keyword.
                mTitleLayout.setKey(null);
                animationItem.mDataListView.setCanGetMore();
                dataListView.repullData();
                // 存储关键字统计
                if (!TextUtils.isEmpty(mTitleLayout.getKey())) {
                    StatService.onEvent(context, "MyStoreBuyCarSearchKey", mTitleLayout.getKey(), 1);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The popup is closed, but the key still goes on to super, so back keeps its default
            // handling.
            if (popView != null && popView.isShowing()) {
                popView.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemUpdate(DataListView dataListView, DataListViewItem item_view, NSIndexPath index, Object data) {
    }

    // --------------------------------------------LisView对外接口回调函数--------------------------------------------
    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath index, Object data) {
        Intent intent = new Intent(this, ShowSearchBuyCarDetailActivity.class);
        BuyCarModel item = (BuyCarModel) data;
        // Thousands separators and a ".00" suffix are removed from the prices, e.g. "12,000.00"
        // becomes "12000"; "8.50" stays as it is.
        item.min_price = item.min_price.replace(",", "").replace(".00", "");
        item.max_price = item.max_price.replace(",", "").replace(".00", "");
        // Both helpers return the model to use, so item is reassigned before it is put into the
        // intent.
        item = BuyCarDetailUtil.dealDetail(item);
        item = BuyCarDetailUtil.dealCity(this, item);
        intent.putExtra("From_Where", "Search");
        intent.putExtra("DataDetail", item);
        startActivity(intent);
        StatService.onEvent(this, "ClickStoreBuyDetail", "pass", 1);
    }

    /** 状态变化回调函数 */
    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus oldStatus) {
        switch (status) {
        case CONN_ERROR:
            // The toast appears only if the failure came from a refresh; the footer shows the
            // failure text in either case.
            if (oldStatus == DataStatus.LOADING_FRESH) {
                Toast.makeText(this, R.string.net_noconnect, Toast.LENGTH_LONG).show();
            }
            animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
            break;
        case RESP_ERROR:
            animationItem.mDataListView.setFootName(getString(R.string.mysell_load_fail_json));
            break;
        case RESP_NO_DATA:
            animationItem.mDataListView.showEmptyView();
            break;
        case RESP_NO_MORE:
            // After a load-more, the footer says there is no more data; if the first page already
            // held everything, the footer is hidden.
            if (oldStatus == DataStatus.LOADING_MORE) {
                animationItem.mDataListView.setNoMoreData();
            } else {
                animationItem.mDataListView.hideFooterView();
            }
            break;
        // Both loading states fall through to the same call, so the footer is ready to fetch more
        // while any load runs.
        case LOADING:
        case LOADING_MORE:
            animationItem.mDataListView.setCanGetMore();
            break;
        default:
            break;
        }
    }

    // 后台请求所携带的参数列表
    @Override
    public RecordMap getParams(DataListView listView) {
        // The toolbar's NameValuePairs are turned into a RecordMap, then query_type and keyword
        // are added; the keyword may be null after a toolbar search.
        RecordMap mOhterParams = ObjectConvertor.mapFromPairs(Car273Util.toNameValuePair(animationItem.mSearchToolBar
                .getParams()));
        mOhterParams.put("query_type", "store");
        mOhterParams.put("keyword", mTitleLayout.getKey());
        return mOhterParams;
    }

}
