package com.zendalin.improve.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.zendalin.activity.LoginActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.WechatBusinessActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.base.activities.BaseActivity;
import com.zendalin.improve.intef.OnTabReselectListener;
import com.zendalin.improve.main.nav.NavFragment;
import com.zendalin.improve.main.nav.NavigationButton;
import com.zendalin.improve.main.tabs.MineFragment;
import com.zendalin.model.UserInfoModel;
import com.zendalin.service.MessageService;
import com.zendalin.thread.ConfigAchiveTask;
import com.zendalin.thread.GetStatusListTask;
import com.zendalin.thread.GetUCheDaoCountTask;
import com.zendalin.thread.PushNetActionAyncTask;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements NavFragment.OnNavigationReselectListener
{
    public static final String EXTRAS_COME_FROM_LOGIN = "come_from_login";

    /**
     * 未读数广播
     */
    public static final String ACTION_MESSAGE_UNREAD_COUNT =
            "action_message_unread_count";
    public static final String ACTION_BUSINESS_UNREAD_COUNT =
            "action_business_unread_count";

    /**
     * 通知
     */
    public static final String ACTION_NOTICE = "ACTION_NOTICE";

    @Bind(R.id.activity_main_ui)
    LinearLayout mMainUi;
    //底部Nav
    private NavFragment mNavBar;

    /**
     * 用于监听后需要执行返回操作的后置监听器即如果之前的事件处理过即不再继续执行
     */
    private List<TurnBackListener> mTurnBackListeners = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_main_ui;
    }

    @Override protected void initWidget() {
        super.initWidget();

        FragmentManager fManager = getSupportFragmentManager();
        // The nav fragment must be declared in the layout under fag_nav; it swaps tab fragments
        // into main_container.
        mNavBar = (NavFragment) fManager.findFragmentById(R.id.fag_nav);
        mNavBar.setup(this, fManager, R.id.main_container, this);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GetStatusListTask(MainActivity.this).execute();
        if (getIntent() != null) {
            //如果Action为destroy就先退出登录
            String action = getIntent().getAction();
            // Launching with the destroy action logs the user out straight away.
            if (getString(R.string.com_zendalin_message_destroy).equals(action)) {
                logout();
            }
        } else if (!GlobalData.hasLogin(this)) {
            logout();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void doNewIntent(Intent intent, boolean isFirst) {

        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_NOTICE)) {
            NavFragment navBar = mNavBar;

            if (navBar != null) {
                navBar.select(3);
            }
        }
    }

    @Override public void onReselect(NavigationButton navigationButton) {
        Fragment fragment = navigationButton.getFragment();
        // Only fragments that implement OnTabReselectListener are notified.
        if (fragment != null && fragment instanceof OnTabReselectListener) {
            OnTabReselectListener listener = (OnTabReselectListener) fragment;
            //回调为tabhost中子view做相应操作
            listener.onTabReselect();
        }
    }

    @Override protected void initData() {
        super.initData();
        IntentFilter intentFilter = new IntentFilter();
        // message 未读的广播
        intentFilter.addAction(ACTION_MESSAGE_UNREAD_COUNT);
        intentFilter.addAction(ACTION_BUSINESS_UNREAD_COUNT);
        // Registered here and unregistered in onDestroy. The try there also covers the case where
        // registration never happened.
        registerReceiver(mNoticeReceiver, intentFilter);
        startService(new Intent(this, MessageService.class).setAction(getString(R.string.com_zendalin_message_login)));
        if (getIntent() != null) {
            boolean comeFromLogin =
                    getIntent().getBooleanExtra(EXTRAS_COME_FROM_LOGIN, true);
            if (comeFromLogin) {
                Intent intent = new Intent(this, MessageService.class);
                intent.setAction(
                        getString(
                                R.string.com_zendalin_message_update_msg_unread_count));
                startService(intent);
            }
        }
        new ConfigAchiveTask(this).execute();
        doIntent();

        new GetUCheDaoCountTask(this).execute();

        // 重置通知（由于需要根据通知 区分角色的动作）
        resetNotice();
    }

    /**
     * 处理 yg273 scheme 的跳转
     */
    private void doIntent() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        // The same intent, with its data and extras, is redirected to WechatBusinessActivity for
        // the yg273 scheme.
        if ((scheme != null) && ("yg273".equalsIgnoreCase(scheme))) {
            intent.setClass(this, WechatBusinessActivity.class);
            startActivity(intent);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mNoticeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于监听后需要执行返回操作的后置监听器即如果之前的事件处理过即不再继续执行
     *
     * @param l
     */
    public void addOnTurnBackListener(TurnBackListener l) {
        mTurnBackListeners.add(l);
    }

    public void toggleNavTabView(boolean isShowOrHide) {
        // The view is null until the nav fragment has created it; the call is then a no-op.
        View nav = mNavBar.getView();
        if (nav != null) {
            if (!isShowOrHide) {
                nav.animate()
                        .translationY(nav.getHeight())
                        .setDuration(180)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The final offset is set again when the animation ends, and the
                                // bar is then GONE, so it takes no layout space while hidden.
                                nav.setTranslationY(nav.getHeight());
                                nav.setVisibility(View.GONE);
                            }
                        });
            } else {
                // The bar must be VISIBLE before sliding back, or the animation would not be seen.
                nav.setVisibility(View.VISIBLE);
                nav.animate()
                        .translationY(0)
                        .setDuration(180)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                nav.setTranslationY(0);
                            }
                        });
            }
        }
    }

    private long mBackPressedTime;

    public interface TurnBackListener {
        boolean onTurnBack();
    }

    @Override
    public void onBackPressed() {
        // Listeners run in the order they were added. The first that returns true consumes the
        // press, and the exit check is skipped. Listeners are never removed.
        for (TurnBackListener l : mTurnBackListeners) {
            if (l.onTurnBack()) return;
        }

        long curTime = SystemClock.uptimeMillis();
        // A second press within 3000 ms exits. uptimeMillis is used so wall-clock changes do not
        // affect the gap.
        if (curTime - mBackPressedTime < 3000) {
            finish();
        } else {
            mBackPressedTime = curTime;
            Toast.makeText(this, R.string.back_application_tip, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the session keys but keeps client_id, which is still needed to update the device
     * token. It then opens login with CLEAR_TOP and closes this screen.
     */
    public void logout() {
        GlobalData.NewBuyCarData = new ArrayList<>();
        GlobalData.NewSellCarData = new ArrayList<>();
        ConfigHelper.getInstance(this).removeKey("api_token");
        ConfigHelper.getInstance(this).removeKey("api_token_time");
        ConfigHelper.getInstance(this).removeKey("business_unread_count");
        ConfigHelper.getInstance(this).removeKey("message_unread_count");
        ConfigHelper.getInstance(this).removeKey("passport");
        ConfigHelper.getInstance(this).removeKey("user_id");
        ConfigHelper.getInstance(this).removeKey("real_name");
        GlobalData.initGlobleData();
        sendBroadcast(new Intent(getString(R.string.com_zendalin_message_destroy)));
        // 更新 device token
        PushNetActionAyncTask ayncTask = new PushNetActionAyncTask();
        ayncTask.updateDeviceToken(MainActivity.this,
                ConfigHelper.getInstance(this).loadKey("client_id"));
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("From", true);
        startActivity(intent);
        finish();
        System.gc();
    }

    private final BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two unread-count actions trigger a refresh; other actions are ignored.
            if (!TextUtils.isEmpty(action)) {

                if (ACTION_MESSAGE_UNREAD_COUNT.equals(action)
                        || ACTION_BUSINESS_UNREAD_COUNT.equals(action)) {
                    resetNotice();
                }
            }
        }
    };

    private void resetNotice() {
        ConfigHelper ch = ConfigHelper.getInstance(this);

        // Counts default to 0 when nothing is stored.
        int msgNotice = ch.loadIntKey("message_unread_count", 0);
        int busNotice = ch.loadIntKey("business_unread_count", 0);
        UserInfoModel user = GlobalData.getUserInfo(this);

        //重置小红点
        FragmentManager fm = getSupportFragmentManager();
        MineFragment mFrag = (MineFragment)
                fm.findFragmentByTag(MineFragment.class.getName());
        // The fragment is looked up by its class-name tag and is null until that tab has been
        // added; the dot is then not reset.
        if (mFrag != null) mFrag.resetMsgNoticeView(msgNotice);

        // 重置通知（由于需要根据通知 区分角色的动作）
        if (user.roleID == 27 || user.roleID == 26) {
            mNavBar.onNoticeArrived(busNotice);
        }
    }
}
