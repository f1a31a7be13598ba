/*
 * Shows the current user's draft sell-car entries in a list backed by the shared
 * GlobalData.DraftSellCarData collection. On creation it binds an adapter to that collection and
 * queries the database only when the collection is empty and a user ID is known. A broadcast
 * carrying ACTION_NAME triggers a background reload that replaces the shared collection, rebinds a
 * new adapter and then sends an updateSellCarPageShowCount broadcast. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.zendalin.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.zendalin.custom.adapter.DraftSellCarAdapter;
import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.util.Car273Util;

/**
 * 发车草稿箱界面
 */
public class SellCarDraftActivity extends CoreActivity {
    /**
     * listview
     */
    public ListView list;
    /**
     * draft sell car adapter
     */
    public static DraftSellCarAdapter adapter;
    /**
     * Draft Sell car action_name
     */
    public static String ACTION_NAME = "updateDraftSellCar";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_car_draft);
        GlobalData.currentContext = this;
        initView();
        registerBoradcastReceiver();
        // The adapter is built with SellCarPageActivity's stored context, not this activity, and
        // the static field is overwritten on every create or reload.
        adapter = new DraftSellCarAdapter(SellCarPageActivity.SellCarPageContext, GlobalData.DraftSellCarData);
        list.setAdapter(adapter);
        // A non-empty shared collection is reused as is, so returning to this screen skips the
        // database query.
        if (GlobalData.DraftSellCarData.size() == 0 && GlobalData.getUserInfo(SellCarDraftActivity.this).userID != null)
            updateData();
    }

    /**
     * 名称：registerBoradcastReceiver 描述：注册草稿箱更新广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // Registration happens before any reload, so broadcasts sent while this activity lives
        // reach it.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_NAME))
                updateData();
        }
    };


    /**
     * 名称：initView()
     * 描述：初始化界面
     */
    private void initView() {
        list = (ListView) findViewById(R.id.sell_car_page_listview);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 名称：updateData() 描述：从数据库重新加载草稿箱数据并刷新列表
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateData() {
        DatabaseAsyncTask asyncTask = new DatabaseAsyncTask(
                new DatabaseAsyncTask.DatabaseListener() {

                    @Override
                    public void doWork() {

                        SellCarDao Sellcardao = new SellCarDao(SellCarDraftActivity.this);
                        // Assigns a new list object to the shared field instead of filling the old
                        // one, filtered by state "10" and the current user ID.
                        GlobalData.DraftSellCarData = Sellcardao.searchStateCar("10", GlobalData.getUserInfo(SellCarDraftActivity.this).userID);
                    }

                    @Override
                    public void doBefore() {
                    }

                    @Override
                    public void doAfter() {
                        // A fresh adapter is needed because the previous one still holds the list
                        // that doWork replaced.
                        adapter = new DraftSellCarAdapter(SellCarPageActivity.SellCarPageContext, GlobalData.DraftSellCarData);
                        list.setAdapter(adapter);
                        Car273Util.sendBroadcast(SellCarDraftActivity.this, "updateSellCarPageShowCount");
                    }
                });
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread-pool executor
        // lets this load run alongside other tasks.
        if (Car273Util.hasHoneycomb()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            asyncTask.execute(new Void[0]);
        }
    }
}
