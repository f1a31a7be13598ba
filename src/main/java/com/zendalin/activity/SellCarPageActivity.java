/*
 * Sell-car page with two tabs in a ViewPager, drafts and publish queue, each the window of an
 * embedded activity started through a LocalActivityManager. Clicking a tab header moves the pager
 * and highlights that header, and the title button opens PublishSellCarActivity. Between onStart
 * and onStop it listens for updateSellCarPageShowCount and shows the sizes of
 * GlobalData.DraftSellCarData and QueueSellCarData as badges. It stores itself in the static
 * SellCarPageContext before starting the embedded activities, which build their adapters with it.
 */
package com.zendalin.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.custom.adapter.PagerViewAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;

/**
 * 卖车页面：草稿箱与发布队列两个分页
 */
public class SellCarPageActivity extends CoreActivity implements View.OnClickListener {
    /**
     * title sell Car bt
     */
    public Button publicSellCarBt;
    /**
     * 上下文
     */
    public static Context SellCarPageContext;
    /**
     * Created in single mode (true), so at most one embedded activity is kept resumed at a time.
     */
    LocalActivityManager manager = null;
    ViewPager viewPager = null;

    LinearLayout fristPage;
    LinearLayout secondPage;

    private TextView choseFirstTV = null;
    private TextView choseSecondTV = null;

    private TextView showDraftTV = null;
    private TextView showQueueTV = null;

    private TextView showDraftTitleTv = null;
    private TextView showQueueTitleTv = null;
    /**
     * sell Car system Action_name
     */
    public static final String ACTION_NAME = "updateSellCarPageShowCount";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_car_page);
        manager = new LocalActivityManager(this, true);
        // Passes the saved state to the manager; it must come before the embedded activities are
        // started.
        manager.dispatchCreate(savedInstanceState);
        // setView
        initView();
        // Must be set before initPagerViewer, because the embedded draft activity's onCreate
        // builds its adapter with this context.
        SellCarPageContext = this;
        initPagerViewer();

    }

    /**
     * 名称：initView() 描述：初始化界面
     */
    private void initView() {
        fristPage = (LinearLayout) findViewById(R.id.sell_car_page_first);
        secondPage = (LinearLayout) findViewById(R.id.sell_car_page_second);
        // 发起卖车信息按钮
        publicSellCarBt = (Button) findViewById(R.id.title_bar_sender_bt);

        // set onClickListener
        fristPage.setOnClickListener(this);
        secondPage.setOnClickListener(this);
        publicSellCarBt.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.draft_viewpage);

        choseFirstTV = (TextView) findViewById(R.id.sell_car_page_first_dev);
        choseSecondTV = (TextView) findViewById(R.id.sell_car_page_second_dev);

        showDraftTV = (TextView) findViewById(R.id.sell_car_page_text_showdraft);
        showQueueTV = (TextView) findViewById(R.id.sell_car_page_text_showqueue);

        showDraftTitleTv = (TextView) findViewById(R.id.sell_car_page_first_tv);
        showQueueTitleTv = (TextView) findViewById(R.id.sell_car_page_second_tv);
    }

    private void initPagerViewer() {

        ArrayList<View> pagers = new ArrayList<View>();
        Intent intent = new Intent(context, SellCarDraftActivity.class);
        // Pager index 0 is drafts and index 1 is the queue, which onClick relies on; "A" and "B"
        // are the manager's keys for them.
        pagers.add(getView("A", intent));

        intent = new Intent(context, SellCarQueueActivity.class);
        pagers.add(getView("B", intent));


        PagerViewAdapter pagerAdapte = new PagerViewAdapter(pagers);
        viewPager.setAdapter(pagerAdapte);

        // Opens on the drafts page, matching a drafts header shown as selected in the layout.
        viewPager.setCurrentItem(0);
    }

    /**
     * 启动内嵌的Activity并返回其界面
     *
     * @param id
     * @param intent
     * @return
     */
    private View getView(String id, Intent intent) {
        // startActivity returns the embedded activity's Window; its decor view becomes the pager
        // page.
        return manager.startActivity(id, intent).getDecorView();
    }

    @Override
    public void onStart() {
        // The receiver is registered before the broadcast is sent, so this page gets its own badge
        // refresh each time it starts.
        registerBoradcastReceiver();
        Car273Util.sendBroadcast(context, "updateSellCarPageShowCount");
        super.onStart();
    }

    @Override
    public void onStop() {
        // onStart registers the receiver again.
        unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Each header click moves the pager, logs a StatService event and updates the header
            // highlight.
            case R.id.sell_car_page_first:
                // change the viewpager
                viewPager.setCurrentItem(0);
                StatService.onEvent(context, "ClickGoToSellCarDraft", "pass", 1);
                isShowFirst(true);
                break;
            case R.id.sell_car_page_second:
                // change the viewpager
                viewPager.setCurrentItem(1);
                StatService.onEvent(context, "ClickGoToSellCarQueue", "pass", 1);
                isShowFirst(false);
                break;
            case R.id.title_bar_sender_bt: {
                // Opens the publish screen as a separate activity, not as a pager page.
                StatService.onEvent(context, "ClickSendNewSellCar", "pass", 1);
                intent = new Intent();
                intent.setClass(context, PublishSellCarActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 切换标签选中状态，flag为true选中草稿箱，否则选中发布队列
     *
     * @param flag true选中草稿箱，否则选中发布队列
     * @return void
     */
    private void isShowFirst(boolean flag) {
        // The selected header gets the sellpagetitlebottom color and its underline view; the other
        // header gets homepage_textcolor and its underline is hidden.
        int colorNom = getResources().getColor(R.color.homepage_textcolor);
        int colorCho = getResources().getColor(R.color.sellpagetitlebottom);
        if (flag) {
            showDraftTitleTv.setTextColor(colorCho);
            showQueueTitleTv.setTextColor(colorNom);
            choseFirstTV.setVisibility(View.VISIBLE);
            choseSecondTV.setVisibility(View.GONE);
        } else {
            choseFirstTV.setVisibility(View.GONE);
            choseSecondTV.setVisibility(View.VISIBLE);
            showDraftTitleTv.setTextColor(colorNom);
            showQueueTitleTv.setTextColor(colorCho);
        }
    }

    /**
     * 名称：registerBoradcastReceiver 描述：注册草稿箱与发布队列数量更新广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(ACTION_NAME)) {
                // Badges show the list sizes, e.g. 3 drafts shows "3", and are hidden when a list
                // is empty.
                if (GlobalData.DraftSellCarData.size() != 0) {
                    showDraftTV.setVisibility(View.VISIBLE);
                    showDraftTV.setText(GlobalData.DraftSellCarData.size() + "");
                } else {
                    showDraftTV.setVisibility(View.GONE);
                }

                if (GlobalData.QueueSellCarData.size() != 0) {
                    showQueueTV.setVisibility(View.VISIBLE);
                    showQueueTV.setText(GlobalData.QueueSellCarData.size() + "");
                } else {
                    showQueueTV.setVisibility(View.GONE);
                }
            }
        }
    };
}
