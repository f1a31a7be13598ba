/*
 * Shows the signed-in user's own buy-car requests as a paged pull-down list, with a search title
 * and a filter toolbar. onCreate stores the views in a shared
 * NewSearchToolBarAnimation.AnimationItem. initData then gives the list's inner MyDataListView a
 * GetBuyCarHttpModel and registers this activity as its item, status, click and parameter
 * listener, so the list loads pages and calls back here. getParams builds each request from the
 * toolbar filters plus the title keyword, and every status change copies the brand/series match
 * the model returned back into the toolbar. A broadcast carrying ACTION_NAME reloads the list
 * while the static needUpdate flag is set.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetBuyCarHttpModel;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.ExtMatch;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.NewSearchToolBarAnimation;
import com.zendalin.widget.popup.ShowUpdatePopView;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;
import com.zendalin.widget.search.TitleForSearch;

public class MyBuyCarActivity extends CoreActivity
                                implements DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener,
                                DataListView.OnItemClickListener, DataListView.OnGetParamsListener {

    public final static int SEARCH_MY_CAR = 1;
    public static String TAG = "MyBuyCarActivity";
    /**
     * Static, so it is shared by every instance; the receiver reloads only while it is true and
     * clears it on reloading, so one setting causes at most one refresh.
     */
    public static boolean needUpdate = false;
    public static String ACTION_NAME = "updateMyBuyCar";
    private TitleForSearch mTitleLayout = null;
    private NewSearchToolBarAnimation animationHolder;
    private NewSearchToolBarAnimation.AnimationItem animationItem;
    private ShowUpdatePopView popView;
    private int startIndex = 1;
    private int pageSize = 10;
    private GetBuyCarHttpModel httpModel = null;
    private MyDataListView dataListView = null;
    /**
     * Reloads from the first page only when the intent's action equals ACTION_NAME, needUpdate is
     * true and GlobalData reports a network connection.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                if (needUpdate && GlobalData.isNetConnect) {
                    startIndex = 1;
                    // The flag is cleared before repullData, so a second identical broadcast does
                    // not start another reload.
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
        // The animation item must exist before initView stores views in it and initData reads its
        // list, so the order is initView, initData, addListener, and initAnimation last once every
        // view is in place.
        animationItem = NewSearchToolBarAnimation.AnimationItem.getInstance();
        animationHolder = new NewSearchToolBarAnimation();
        initView();
        initData();
        addListener();
        animationHolder.initAnimation(animationItem);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // The registration made here is paired with the unconditional unregisterReceiver in
        // onDestroy.
        if (mBroadcastReceiver == null || !mBroadcastReceiver.isOrderedBroadcast()) {
            registerBoradcastReceiver();
        }
        GlobalData.currentContext = this;
        httpModel = new GetBuyCarHttpModel();
        // Rows are loaded and bound by the inner list of the NewPullDownView found in initView,
        // while footer, empty and searching states are set on the wrapper itself.
        dataListView = animationItem.mDataListView.getListView();
        dataListView.setModel(httpModel);
        dataListView.setItemView(R.layout.buy_car_my_list_item);
        dataListView.setPlist(R.raw.mybuycar_list_data);
        dataListView.setRefreshView(R.layout.new_pull_down_head);
        dataListView.setOnItemUpdateListener(this);
        dataListView.setOnItemClickListener(this);
        dataListView.setOnStatusChangeListener(this);
        dataListView.setOnGetParamsListener(this);
        // Without a connection no request is made and the footer shows the load-failure text; the
        // list stays empty until a search reloads it.
        if (GlobalData.isNetConnect) {
            animationItem.mDataListView.setOnMoreState();
            dataListView.pullData();
        } else {
            animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
        }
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

    private void initView() {
        mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
        mTitleLayout.setTitle(R.string.search_my_buy_car_title);

        animationItem.mGapView = findViewById(R.id.gap_view);
        animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
        animationItem.mSearchToolBar.setTag(TAG);
        animationItem.mSearchToolBar.setBasicParams(SearchBarHelper.initMySellBasicParams(context));
        animationItem.mSearchToolBar.setMoreParams(
                SearchBarHelper.initMyBuyCarMoreParams(context),
                true);

        animationItem.mDataListView = (NewPullDownView) findViewById(R.id.my_buy_search_page_list);
        
        animationItem.mDataListView.setActivity(this);
    }

    private void addListener() {
        mTitleLayout.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {

            @Override
            public void onReadySearch() {
                animationItem.mSearchToolBar.translateSelectView(false);
            }

            // A keyword search resets the toolbar filters, so the request that getParams builds
            // carries the title's keyword without earlier filters.
            @Override
            public void onSearch(String pKeys) {
                animationItem.mSearchToolBar.resetParams();
                animationItem.mDataListView.showSearchingState();
                dataListView.repullData();
            }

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
        });
        animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {
            
            @Override
            public void doSearch() {
                animationItem.mDataListView.showSearchingState();
                mTitleLayout.setKey(null);
                dataListView.repullData();
                if (!TextUtils.isEmpty(mTitleLayout.getKey())) {
                    StatService.onEvent(context, "MyBuyCarSearchKey", mTitleLayout.getKey(), 1);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
        // The toolbar gets the back key first; the activity closes only when the toolbar returns
        // false, meaning it did not consume it.
        if (!animationItem.mSearchToolBar.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Copies the brand/series match from the last response into the toolbar and clears the title
     * keyword. A series id wins over a brand id: with brand "A" id "3" and series "B" id "7", the
     * toolbar stores label "A B" and value "3,7" and shows "B"; with only the brand it stores "A "
     * and "3" and shows "A". A null match, or one with neither id, changes nothing.
     */
    private void matchBrandSeries(ExtMatch pMatch) {
        if (pMatch != null) {
            String brand_name = pMatch.getBrand_name();
            String brand_id = pMatch.getBrand_id();
            String series_name = pMatch.getSeries_name();
            String series_id = pMatch.getSeries_id();
            if (!TextUtils.isEmpty(series_id)) {
                mTitleLayout.setKey("");
                animationItem.mSearchToolBar.setBrandAndSeries(brand_name + " " + series_name,
                        brand_id + "," + series_id);
                animationItem.mSearchToolBar.setText(series_name, 1);
            } else if (!TextUtils.isEmpty(brand_id)) {
                mTitleLayout.setKey("");
                animationItem.mSearchToolBar.setBrandAndSeries(brand_name + " ", brand_id);
                animationItem.mSearchToolBar.setText(brand_name, 1);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popView != null && popView.isShowing()) {
                popView.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus last_status) {
        // Runs on every status change, before the status-specific handling, so the toolbar follows
        // the model's match even after an error.
        matchBrandSeries(httpModel.getmMatch());
        switch (status) {
            case CONN_ERROR:
                // 刷新出错
                if (last_status == DataStatus.LOADING_FRESH) {
                    // 正在刷新时刷新失败
                    Toast.makeText(MyBuyCarActivity.this,
                            R.string.net_noconnect,
                            Toast.LENGTH_LONG).show();
                }
                // Any connection error sets the failure footer, while the toast appears only when
                // the failure ended a refresh.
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
                // Running out of data while paging shows the no-more-data footer; running out on a
                // first or refreshed load hides the footer.
                if (last_status == DataStatus.LOADING_MORE) {
                    animationItem.mDataListView.setNoMoreData();
                } else {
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
    public void onItemUpdate(DataListView listview, final DataListViewItem item_view,
            NSIndexPath index, Object data) {
        // The call listener is set each time a row is bound, so a reused row view dials the number
        // of the request it currently shows.
        final BuyCarModel item = (BuyCarModel) data;
        ImageButton mCallBtn = (ImageButton) item_view.get(R.id.mysell_car_bt_call_phone);
        mCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Car273Util.callPhone(item.contact_telephone, context);
                StatService.onEvent(context, "MyBuyCarListCall", "pass", 1);
            }
        });
    }

    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath indexPath, Object data) {
        BuyCarModel item = (BuyCarModel) data;
        Intent intent = new Intent();
        // Prices are normalised before the detail screen gets them: "12,000.00" becomes "12000".
        // The list's own data object is changed in place.
        item.min_price = item.min_price.replace(",", "").replace(".00", "");
        item.max_price = item.max_price.replace(",", "").replace(".00", "");
        item = BuyCarDetailUtil.dealDetail(item);
        item = BuyCarDetailUtil.dealCity(context, item);
        intent.putExtra("From_Where", "MySellCar");
        intent.putExtra("DataDetail", item);
        intent.setClass(context, ShowBuyCarDetailActivity.class);
        context.startActivity(intent);
        StatService.onEvent(context, "MyBuyCarListToDetail", "pass", 1);
    }

    @Override
    public RecordMap getParams(DataListView data) {
        // Called by the list for each request: the toolbar's filter pairs become a RecordMap, then
        // query_type and keyword are put in, replacing any toolbar entries with those names.
        RecordMap mOhterParams = ObjectConvertor.mapFromPairs(
                Car273Util.toNameValuePair(animationItem.mSearchToolBar.getParams()));
        mOhterParams.put("query_type", "my");
        mOhterParams.put("keyword", "" + mTitleLayout.getKey());
        return mOhterParams;
    }
}
