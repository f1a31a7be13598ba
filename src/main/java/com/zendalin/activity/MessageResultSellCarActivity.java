/*
 * Shows a paged list of the user's sell-car listings, filtered by a status that arrives as a JSON
 * string extra, with call and refresh buttons on each row. onCreate parses the extra and binds
 * views, then initData sets up the MyDataListView with a GetSellCarHttpModel, an item layout and
 * this activity as listener, and pulls data only when GlobalData reports a network. The list then
 * calls getParams for request fields, onItemUpdate for each row, onStatusChange to drive the
 * pull-down footer, and onItemClick to open details. A broadcast receiver, registered in initData
 * and unregistered in onDestroy, repulls the list when the static needUpdate flag is set.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetSellCarHttpModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.GetStatusListTask;
import com.zendalin.thread.RefreshThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;
import com.zendalin.widget.search.TitleForSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultSellCarActivity extends CoreActivity implements
        DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener, DataListView.OnGetParamsListener, DataListView.OnItemClickListener {

    /**
     * Parsed intent extra, set in initView; it supplies the title text and the status value that
     * getParams sends with every request.
     */
    private JSONObject jsonObject;

    private MyDataListView myDataListView;
    private NewPullDownView newPullDownView;
    private GetSellCarHttpModel getSellCarHttpModel;

    public static final String INTENT_TAG = "JSONOBJECT";
    private TitleForSearch mTitleLayout = null;

    public static final int REQUEST_DETAILS = 36865;

    /**
     * Static, so it is shared by every instance and can be set from outside; the receiver reads
     * and clears it.
     */
    public static boolean needUpdate = false;

    /**
     * Status filter parsed from the extra, e.g. a stored "3" gives 3; it stays 0 if parsing throws
     * JSONException.
     */
    private int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run first, because addListener uses mTitleLayout and initData uses
        // myDataListView and newPullDownView, which are all assigned there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_result_sell_car);
        initView();
        addListener();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initData() {
        // The field is set when the activity is built, so it is never null here, and
        // isOrderedBroadcast only reports on a broadcast being handled in onReceive, so this check
        // lets registration go ahead.
        if (mBroadcastReceiver == null || !mBroadcastReceiver.isOrderedBroadcast()) {
            registerBoradcastReceiver();
        }
        GlobalData.currentContext = this;
        //得到搜索条件
        getSellCarHttpModel = new GetSellCarHttpModel();
        // The model carries the action name, the upcoming flag and the status type that the list
        // sends when it pulls pages.
        getSellCarHttpModel.setAction("sale.todoList");
        getSellCarHttpModel.setUpcoming(true);
        getSellCarHttpModel.setType(type);
        myDataListView.setModel(getSellCarHttpModel);
        myDataListView.setItemView(R.layout.sell_car_mysell_list_item);
        myDataListView.setRefreshView(R.layout.new_pull_down_head);
        myDataListView.setPlist(R.raw.mysellcar_list_data);
        myDataListView.setOnItemUpdateListener(this);
        myDataListView.setOnItemClickListener(this);
        myDataListView.setOnStatusChangeListener(this);
        myDataListView.setOnGetParamsListener(this);
        //最后判断是否有网
        if (GlobalData.isNetConnect) {
            newPullDownView.setOnMoreState();
            myDataListView.pullData();
        } else {
            //没网的情况
            newPullDownView.setFootName(context.getString(R.string.mysell_load_fail));
        }
    }

    public void initView() {
        try {
            // Only JSONException is caught here, so a missing key leaves type at its default.
            jsonObject = new JSONObject(getIntent().getStringExtra(INTENT_TAG));
            type = Integer.parseInt(jsonObject.getString(GetStatusListTask.VALUE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTitleLayout = (TitleForSearch) findViewById(R.id.title_for_search_layout);
        try {
            mTitleLayout.setTitle(jsonObject.getString(GetStatusListTask.TEXT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        newPullDownView = (NewPullDownView) findViewById(R.id.my_sell_search_page_list);
        // The list view lives inside the pull-down wrapper, which also owns the header, footer and
        // empty states used in onStatusChange.
        myDataListView = newPullDownView.getListView();
        newPullDownView.setActivity(this);
    }

    private void addListener() {
        // Only onBack does anything; search, ready-search and notice callbacks are left empty
        // because this title is used without search.
        mTitleLayout.setOnTitleClickListenerNoSearch(new TitleForSearch.ITitleOnClickListener() {
            @Override
            public void onSearch(String keywords) {
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onReadySearch() {

            }

            @Override
            public void onNotice() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with non-null data, and then only for REQUEST_DETAILS; any other
        // result or request code is ignored.
        switch (resultCode) {
            case RESULT_OK:
                if (data == null) {
                    return;
                }
                switch (requestCode) {
                    case REQUEST_DETAILS:
                        if (GlobalData.isNetConnect) {
                            // Scrolls back to the first row before switching the wrapper into its
                            // searching state, and only when a network is present.
                            newPullDownView.getListView().smoothScrollToPosition(0); //让滚动条滚到顶部
                            newPullDownView.showSearchingState();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 返回搜索的关键字
     */
    @Override
    public RecordMap getParams(DataListView dataListView) {
        // The last entry of the key array becomes the request field that carries the status value.
        String[] searchKeys = context.getResources().getStringArray(R.array.search_list_key_entries);
        RecordMap recordMap = new RecordMap();
        try {
            // get keeps the value's JSON type, so a string or a number is passed through
            // unchanged.
            recordMap.put(searchKeys[searchKeys.length - 1], jsonObject.get("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recordMap.put("query_type", "my");
        // Appending "" turns the key into a string, so a null key is sent as the text "null".
        recordMap.put("keyword", mTitleLayout.getKey() + "");
        return recordMap;
    }

    @Override
    public void onStatusChange(DataListView dataListView, DataStatus status, DataStatus oldStatus) {
        // Statuses without a case here leave the footer unchanged.
        switch (status) {
            case RESP_NO_DATA:
                newPullDownView.showEmptyView();
                break;
            case CONN_ERROR:
                // The toast appears only when a fresh load fails; a failed page load only changes
                // the footer text.
                if (oldStatus == DataStatus.LOADING_FRESH) {
                    Toast.makeText(MessageResultSellCarActivity.this, R.string.net_noconnect, Toast.LENGTH_LONG).show();
                }
                newPullDownView.setFootName(context.getString(R.string.mysell_load_fail));
                break;
            case LOADING:
            case LOADING_MORE:
                newPullDownView.setCanGetMore();
                break;
            case RESP_ERROR:
                newPullDownView.setFootName(context.getString(R.string.mysell_load_fail_json));
                break;
            case RESP_NO_MORE:
                // Running out of data after a "load more" shows the no-more footer; if the first
                // response already held everything, the footer is hidden.
                if (oldStatus == DataStatus.LOADING_MORE) {
                    newPullDownView.setNoMoreData();
                } else {
                    newPullDownView.hideFooterView();
                }
                break;
        }
    }

    @Override
    public void onItemUpdate(DataListView dataListView, DataListViewItem item, NSIndexPath nsIndexPath, final Object obj) {
        final SellCarModel sellCarModel = (SellCarModel) obj;

        TextView status = ((TextView) item.get(R.id.sell_car_item_car_status));

        ImageButton actionCall = ((ImageButton) item.get(R.id.mysell_car_bt_call_phone));
        ImageButton actionRefresh = ((ImageButton) item.get(R.id.mysell_car_bt_refresh_carsource));

        // Calling is turned off for drafts and for rows whose phone number is blank after
        // trimming.
        if (sellCarModel.is_draft == 1 || TextUtils.isEmpty(sellCarModel.contact_telephone.trim())) {
            // The row may be reused, so clickability is reset here; setOnClickListener in the
            // other branch makes the button clickable again.
            actionCall.setClickable(false);
            actionCall.setBackgroundResource(R.drawable.canotcall);
        } else {
            actionCall.setBackgroundResource(R.drawable.btn_call_phone);
            actionCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatService.onEvent(context, "MySellCarListCall", "pass", 1);
                    Car273Util.callPhone(sellCarModel.contact_telephone,context);
                }
            });
        }

        // 判断是否可以刷新车源
        boolean canRefresh = false;
        // Refresh is offered only when is_refresh is exactly 1; any other value turns the button
        // off.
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
                            // Starts the refresh on its own thread once the user confirms in the
                            // dialog, then closes the dialog.
                            RefreshThread reFresh = new RefreshThread(context, sellCarModel, true);
                            reFresh.start();
                            dialog.dismiss();
                        }
                    });
                }
            });
        }

        if (!TextUtils.isEmpty(sellCarModel.status_show)) {
            // A missing colour falls back to "0" so that parseInt gets a number; e.g. "2" is
            // parsed to 2 and passed to the formatter.
            if (TextUtils.isEmpty(sellCarModel.status_color)) {
                sellCarModel.status_color = "0";
            }
            status.setText(Car273Util.formatCarStatus(context, sellCarModel.status_show, Integer.parseInt(sellCarModel.status_color), "", false));
        }
    }

    @Override
    public void onItemClick(DataListView dataListView, NSIndexPath nsIndexPath, Object obj) {
        final SellCarModel sellCarModel = (SellCarModel) obj;
        Intent intent = new Intent(MessageResultSellCarActivity.this, MySellCarDetailsActivity.class);
        // A non-empty server id marks a listing from the server: its own is_draft is passed and it
        // is marked as not a local draft.
        if (!TextUtils.isEmpty(sellCarModel.id)) {
            intent.putExtra("extra_local_id", "");
            intent.putExtra("extra_is_draft", sellCarModel.is_draft);
            sellCarModel.is_local_draft = 0;
        } else {
            // Without a server id, a localId below 1 sends an empty local id and no draft extra;
            // e.g. localId 5 sends "5" and marks the model as a local and server draft.
            if (sellCarModel.localId < 1) {
                intent.putExtra("extra_local_id", "");
            } else {
                intent.putExtra("extra_local_id", sellCarModel.localId + "");
                intent.putExtra("extra_is_draft", 1);
                sellCarModel.is_local_draft = 1;
                sellCarModel.is_draft = 1;
            }
        }
        // The car id is always sent, even when it is empty, together with the local-draft flag
        // chosen above.
        intent.putExtra("extra_car_id", sellCarModel.id);
        intent.putExtra("extra_is_local_draft", sellCarModel.is_local_draft);
        startActivity(intent);
        StatService.onEvent(context, "MySellCarGoToDetail", "pass", 1);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MySellCarActivity.ACTION_NAME)) {
                // Repulls only when some other code has set needUpdate and a network is present;
                // clearing the flag first means one update request causes one repull.
                if (needUpdate && GlobalData.isNetConnect) {
                    needUpdate = false;
                    myDataListView.repullData();
                }
            }
        }
    };

    /**
     * 注册广播接收器
     */
    public void registerBoradcastReceiver() {
        // The filter matches only MySellCarActivity.ACTION_NAME, the action onReceive checks.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MySellCarActivity.ACTION_NAME);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData so that the receiver does not outlive the
        // activity.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

}
