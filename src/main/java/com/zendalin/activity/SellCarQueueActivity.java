/*
 * Lists the user's used-car listings that are waiting to be published, taken from the shared
 * GlobalData.QueueSellCarData list. onCreate binds that list to the view, reloads it from the
 * database when it is empty and a user is logged in, and starts a PublishSellCarQueueThread when
 * connected over wifi. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * reloads from the database on ACTION_NAME and only rebinds the current list on ACTION_REFRESH.
 * Other screens can also ask for a reload through setRefreshData.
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

import com.zendalin.activity.deal.RefreshViewInterface;
import com.zendalin.custom.adapter.QueueSellCarAdapter;
import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.thread.PublishSellCarQueueThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;

/**
 * 发布二手车_待发布队列页面
 */
public class SellCarQueueActivity extends CoreActivity implements RefreshViewInterface{

    public ListView list;
    public static String ACTION_NAME = "updateQueueSellCar";
    public static String ACTION_REFRESH = "refreshQueueSellCar";
    /**
     * Static, and rebuilt on every reload and refresh, each time over SellCarPageActivity's
     * context rather than this activity.
     */
    public static QueueSellCarAdapter adapter;
    /**
     * Publishing thread; a new one is only started when none exists or the previous one has ended.
     */
    private PublishSellCarQueueThread queue = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_car_draft);
        initView();
        registerBoradcastReceiver();
        // Binds the list as it is now; an empty list is then filled by updateData below.
        adapter = new QueueSellCarAdapter(SellCarPageActivity.SellCarPageContext, GlobalData.QueueSellCarData);
        list.setAdapter(adapter);
        /**当页面被杀掉了，而队列还存在，就再取出一次*/
        if(GlobalData.QueueSellCarData.size() == 0 && GlobalData.getUserInfo(this).userID != null)
            updateData();
        // Registers this screen as the app's current context before the publishing thread is
        // started.
        GlobalData.currentContext=this;
        /** 在wifi连接的情况下启动发布通道 */
        if(NetUtil.isWifiConnection(context)){
            if(queue == null || !queue.isAlive()){
                queue = new PublishSellCarQueueThread(context);
                queue.start();
            }
        }
    }

    private void initView(){
        list = (ListView)findViewById(R.id.sell_car_page_listview);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a broadcast sent after this is no longer
        // handled here.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    public void registerBoradcastReceiver() {
        // 注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        myIntentFilter.addAction(ACTION_REFRESH);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_NAME rereads the queue from the database, while ACTION_REFRESH only shows the
            // list that is already in memory.
            if (action.equals(ACTION_NAME)) {
                updateData();
            } else if (action.equals(ACTION_REFRESH)) {
                adapter = new QueueSellCarAdapter(SellCarPageActivity.SellCarPageContext, GlobalData.QueueSellCarData);
                list.setAdapter(adapter);
            }
        }
    };

    /**
     * Loads the queued listings on a background thread, then rebinds the list and tells the page
     * that holds the tabs to update its counts.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateData() {
        DatabaseAsyncTask asyncTask = new DatabaseAsyncTask(
                new DatabaseAsyncTask.DatabaseListener() {

                    @Override
                    public void doWork() {
                        SellCarDao dao = new SellCarDao(SellCarQueueActivity.this);
                        // Replaces the shared list with the listings in state "20" for the
                        // logged-in user; this runs off the UI thread.
                        GlobalData.QueueSellCarData = dao.searchStateCar("20", GlobalData.getUserInfo(SellCarQueueActivity.this).userID);
                    }

                    @Override
                    public void doBefore() {

                    }

                    @Override
                    public void doAfter() {
                        // A new adapter is built because the global field now points to the list
                        // that was just loaded.
                        adapter = new QueueSellCarAdapter(SellCarPageActivity.SellCarPageContext, GlobalData.QueueSellCarData);
                        list.setAdapter(adapter);
                        // Sent only after the list is rebound, so receivers count the updated
                        // data.
                        Car273Util.sendBroadcast(SellCarQueueActivity.this, "updateSellCarPageShowCount");
                    }
                });
        // 在Android3.0之前线程池会自动安排多个AsyncTask队列依次执行。
        // 从Android3.0开始，UI线程只能执行一个AsyncTask，而其他任务排队等待执行。
        // 所以从Android3.0起，可以主动使用AsyncTask.executeOnExecutor()方法直接将任务置于线程池执行。
        if (Car273Util.hasHoneycomb()) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }

    }

    @Override
    public void setRefreshData() {
        updateData();//刷新数据
    }
}
