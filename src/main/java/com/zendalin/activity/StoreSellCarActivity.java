/*
 * Hosts a list of a store's cars for sale under an animated search bar, which pulls pages through
 * GetSellCarHttpModel. The title search and the toolbar search each rebuild the request from
 * getParams and reload the list. Each status change from the list updates the footer or empty view
 * and copies any matched brand or series into the toolbar. Two receivers live for the life of the
 * activity: one reloads the list when ACTION_NAME arrives and needUpdate is set, the other marks
 * the toolbar's owner once store-member data has been fetched. Tapping a row opens the detail page
 * for the owner's own car or for another seller's car.
 */
package com.zendalin.activity;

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
import com.zendalin.httpmodel.GetSellCarHttpModel;
import com.zendalin.model.ExtMatch;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.NewSearchToolBarAnimation;
import com.zendalin.widget.popup.ShowUpdatePopView;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;
import com.zendalin.widget.search.TitleForSearch;

/**
 * 门店出售车源主页面，采用动画的搜索条。
 * */
public class StoreSellCarActivity extends CoreActivity implements DataListView.OnItemUpdateListener,
        DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener, DataListView.OnItemClickListener {
    public static final String TAG = "StoreSellCarActivity";
    /**
     * Gate for the ACTION_NAME receiver: a broadcast reloads the list only while this is true, and
     * the receiver clears it.
     */
    public static boolean needUpdate = false;
    /**
     * Broadcast action that the update receiver listens for.
     */
    public static String ACTION_NAME = "updateMySellCar";

    private TitleForSearch mTitleLayout = null;
    private MyDataListView mDataListView;

    private GetSellCarHttpModel getSellCarHttpModel;

    /**
     * Runs the search-bar animation over the views collected in animationItem.
     */
    private NewSearchToolBarAnimation animationHolder;
    /**
     * Shared holder for the gap view, search toolbar and pull-down list, filled in by initView.
     */
    private NewSearchToolBarAnimation.AnimationItem animationItem;
    private ShowUpdatePopView popView;

    /**
     * The order matters: animationItem must exist before initView fills its fields, initData reads
     * the list view that initView stored, and the animation starts only after the views and
     * listeners are in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sell_car);
        animationItem = NewSearchToolBarAnimation.AnimationItem.getInstance();
        animationHolder = new NewSearchToolBarAnimation();
        initView();
        initData();
        addListener();
        animationHolder.initAnimation(animationItem);
    }

    private void initData() {
        // Registers the ACTION_NAME receiver before the first load, so a later broadcast can
        // reload the list.
        if (mBroadcastReceiver == null || !mBroadcastReceiver.isOrderedBroadcast()) {
            registerBoradcastReceiver();
        }
        GlobalData.currentContext = this;

        getSellCarHttpModel = new GetSellCarHttpModel();
        // The data list is the inner list of the pull-down view that initView stored in
        // animationItem.
        mDataListView = animationItem.mDataListView.getListView();
        mDataListView.setModel(getSellCarHttpModel);
        mDataListView.setItemView(R.layout.sell_car_search_list_item);//使用出售车源的item
        mDataListView.setRefreshView(R.layout.new_pull_down_head);
        mDataListView.setPlist(R.raw.storesellcar_list_data);
        mDataListView.setOnItemUpdateListener(this);
        mDataListView.setOnItemClickListener(this);
        mDataListView.setOnStatusChangeListener(this);
        mDataListView.setOnGetParamsListener(this);
        // With a network connection, the footer is switched to load-more and the first page is
        // pulled. Otherwise no request is made and only the failure footer is shown.
        if (GlobalData.isNetConnect) {
            animationItem.mDataListView.setOnMoreState();
            mDataListView.pullData();
        } else {
            animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
        }
        // The second receiver reacts only to the store-member action and is unregistered in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter("com.zendalin.activity.ACTION_ALLREADY_GET_STORE_MEMBER"));
    }

    public void initView() {
        mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
        mTitleLayout.setTitle(R.string.search_store_sell_car_title);
        animationItem.mGapView = findViewById(R.id.gap_view);
        animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
        animationItem.mSearchToolBar.setLocationTag("StoreSellCarActivity");
        animationItem.mDataListView = (NewPullDownView) findViewById(R.id.my_sell_search_page_list);
        animationItem.mDataListView.setActivity(this);
        // The toolbar's basic and extra filters are both built for store listings, and these
        // filters later feed getParams.
        animationItem.mSearchToolBar.setBasicParams(SearchBarHelper.initStoreSellBasicParams(context));
        animationItem.mSearchToolBar.setMoreParams(SearchBarHelper.initStoreSellMoreParams(context), false);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.zendalin.activity.ACTION_ALLREADY_GET_STORE_MEMBER")) {
                animationItem.mSearchToolBar.setOwner();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The flag is cleared before reloading, so repeated broadcasts cause only one reload
            // until something sets it again.
            if (action.equals(ACTION_NAME) && needUpdate && GlobalData.isNetConnect) {
                needUpdate = false;
                mDataListView.repullData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        // Unregistration of the store-member receiver is wrapped, so an exception from it is
        // printed and super.onDestroy() still runs.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void addListener() {
        mTitleLayout.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {
            @Override
            public void onSearch(String key) {
                // A statistics event is logged only for a non-empty keyword. Resetting the toolbar
                // filters makes a title search run on the keyword alone.
                if(!TextUtils.isEmpty(key))
                    BaiduStat.onEvent_KeySearch(context, "StoreSellCarActivity", key);
                animationItem.mSearchToolBar.resetParams();
                animationItem.mDataListView.setCanGetMore();
                mDataListView.repullData();
            }

            @Override
            public void onReadySearch() {
                animationItem.mSearchToolBar.translateSelectView(false);
            }

            @Override
            public void onNotice() {

            }

            @Override
            public void onBack() {
                if (popView != null && popView.isShowing()) {
                    popView.dismiss();
                }
                finish();
            }
        });
        animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {

            @Override
            public void doSearch() {
                // A toolbar search clears the title keyword, so the filters alone decide the next
                // request.
                mTitleLayout.setKey(null);
                animationItem.mDataListView.setCanGetMore();
                mDataListView.repullData();
            }

        });

    }

    @Override
    public void onBackPressed() {
        // The search toolbar handles back first. The activity closes only when the toolbar reports
        // that it did not consume the press.
        if (!animationItem.mSearchToolBar.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Copies a brand or series match from the last response into the toolbar, with the series
     * taking priority. For example, brand "5" plus series "12" sets the value "5,12" and shows the
     * series name. A brand alone sets "5" and shows the brand name. With neither, nothing changes.
     */
    private void matchBrandSeries(ExtMatch mMatch) {
            if (mMatch != null) {
                String brandName = mMatch.getBrand_name();
                String brandId = mMatch.getBrand_id();
                String seriesName = mMatch.getSeries_name();
                String seriesId = mMatch.getSeries_id();
                if(!TextUtils.isEmpty(seriesId)) {
                    mTitleLayout.setKey("");
                    animationItem.mSearchToolBar.setBrandAndSeries(brandName + " " + seriesName, brandId + "," + seriesId);
                    animationItem.mSearchToolBar.setText(seriesName, 1);
                } else if(!TextUtils.isEmpty(brandId)) {
                    mTitleLayout.setKey("");
                    animationItem.mSearchToolBar.setBrandAndSeries(brandName + " ", brandId);
                    animationItem.mSearchToolBar.setText(brandName, 1);
                }
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any open update popup is dismissed before the default key handling runs.
            if (popView != null && popView.isShowing()) {
                popView.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemUpdate(DataListView DL, DataListViewItem item,
                             NSIndexPath indexPath, Object object) {

    }

    @Override
    public RecordMap getParams(DataListView db) {
        RecordMap recordMap;
        recordMap = ObjectConvertor
                .mapFromPairs(Car273Util.toNameValuePair(animationItem.mSearchToolBar.getParams()));
        recordMap.put("query_type", "store");
        recordMap.put("keyword", mTitleLayout.getKey() + "");
        return recordMap;
    }

    @Override
    public void onStatusChange(DataListView DL, DataStatus status,
                               DataStatus oldStatus) {
        // This runs on every status change, so a match from the latest response is applied
        // whatever the status is.
        matchBrandSeries(getSellCarHttpModel.getmMatch());
        switch (status) {
            case CONN_ERROR:
                // The network toast appears only when a fresh pull fails. A failed load-more just
                // changes the footer text.
                if (oldStatus == DataStatus.LOADING_FRESH)
                    Toast.makeText(this, R.string.net_noconnect,
                            Toast.LENGTH_LONG).show();

                animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
                break;
            case RESP_NO_DATA:
                animationItem.mDataListView.showEmptyView();
                break;
            case RESP_NO_MORE:
                // Reaching the end during load-more shows the no-more footer. Reaching it on the
                // first page hides the footer completely.
                if (oldStatus == DataStatus.LOADING_MORE) {
                    animationItem.mDataListView.setNoMoreData();//无更多记录
                } else {
                    animationItem.mDataListView.hideFooterView();
                }
                break;
            case LOADING:
            case LOADING_MORE:
                animationItem.mDataListView.setCanGetMore();//有更多记录
                break;
            case RESP_ERROR:
                animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail_json));
                break;
        }
    }

    @Override
    public void onItemClick(DataListView mDataListView,
                            NSIndexPath indexPath, Object modelObj) {

        SellCarModel sell = (SellCarModel) modelObj;
        Intent intent = new Intent();
        intent.putExtra("From_Where", 1);
        intent.putExtra("extra_car_id", sell.id);
        intent.putExtra("extra_is_draft", sell.is_draft);
        // Cars with is_self equal to 1 open the owner's editable detail page, and all others open
        // the public detail page. Both pages receive the car id and the draft flag.
        if(1 == sell.is_self) {
            intent.setClass(context, MySellCarDetailsActivity.class) ;
        } else {
            intent.setClass(context, ShowSellCarDetailActivity.class) ;
        }
        context.startActivity(intent);
        StatService.onEvent(context, "ClickStoreSellDetail", "pass", 1);
    }

}
