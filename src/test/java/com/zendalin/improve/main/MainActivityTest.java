package com.zendalin.improve.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.activity.ContactActivity;
import com.zendalin.activity.LoginActivity;
import com.zendalin.activity.MyPhoneListActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.StartTesting;
import com.zendalin.activity.WechatBusinessActivity;
import com.zendalin.activity.wxapi.WXPayEntryActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.main.tabs.MineFragment;
import com.zendalin.model.SellCarModel;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.service.MessageService;
import com.zendalin.service.StoreMemberService;
import com.zendalin.util.ConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's tabs and unread counts, and logout; its page's links and bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    /**
     * The business pages must carry this value as _api_passport, so the URL checks below are built
     * from it.
     */
    private String passport;

    @Before
    public void setUp() throws Exception {
        StartTesting.host();
        Intent intent = StartTesting.login();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work posted during setup, such as fragment transactions and page loads, before
        // any test looks at the tabs.
        ShadowLooper.idleMainLooper();
        passport = ConfigHelper.getInstance(main).loadKey("passport");
    }

    /**
     * Finds the tab fragment by its tag and returns the last URL its business WebView was asked to
     * load, as the shadow recorded it. It throws a NullPointerException if that tab has not been
     * added or has no view.
     */
    private String loadedUrl(String tag) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
        return shadowOf((WebView) tab.getView().findViewById(R.id.business_webview)).getLastLoadedUrl();
    }

    @Test
    public void tabsSwitchAndTheBusinessTabsLoadTheirPagesWithThePassport() {
        // A non-empty passport keeps the URL checks below from passing with an empty
        // _api_passport.
        assertTrue(passport.length() > 0);
        assertEquals("https://app.service.example/MmIndex?_api_passport=" + passport, loadedUrl("home"));

        main.findViewById(R.id.nav_item_tool).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fm = main.getSupportFragmentManager();
        // Switching tabs detaches the home fragment rather than removing it, so it can still be
        // found by its tag.
        assertTrue(fm.findFragmentByTag("home").isDetached());
        assertEquals("https://app.service.example/UserToolSelect?common_tool=1&_api_app=bc&_api_passport=" + passport,
                loadedUrl("tool"));

        main.findViewById(R.id.nav_item_mine).performClick();
        ShadowLooper.idleMainLooper();
        // The Mine tab is tagged with its class name, unlike the business tabs "home" and "tool".
        View mine = fm.findFragmentByTag(MineFragment.class.getName()).getView();
        assertEquals("测试店长", ((TextView) mine.findViewById(R.id.username_tv)).getText().toString());
        assertEquals("北京测试门店", ((TextView) mine.findViewById(R.id.store_name_tv)).getText().toString());
    }

    @Test
    public void theUsersStoreOpensInTheAddressBookAndTheStoreCallListGetsItsMembers() throws Exception {
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("home").getView()
                .findViewById(R.id.business_webview);
        // Hands the client the link as if the page had navigated to it; the activity it starts is
        // captured by the shadow and built here from that intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "car273://app/addressList");
        ContactActivity book = Robolectric.buildActivity(ContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView members = (ListView) book.findViewById(R.id.contact_tv);
        // The member list fills asynchronously, so the test polls until the adapter exists and
        // holds the store's two members.
        StartTesting.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertEquals("北京测试门店", ((TextView) book.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(2, members.getAdapter().getCount());

        // the store's call list binds the recordings player and starts the store-member service
        StoreMemberService service = Robolectric.buildService(StoreMemberService.class).create().get();
        // Registers the binders of real service instances, so that when the call list binds
        // StoreMemberService and MusicService its connections receive these binders.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(main,
                StoreMemberService.class), new ComponentName(main, StoreMemberService.class), service.onBind(null));
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "car273://app/storeCallList");
        Robolectric.buildActivity(MyPhoneListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        // Other services, such as MessageService started by the main screen, are queued too, so
        // the queue is drained until the StoreMemberService start appears. A NullPointerException
        // ends the loop if it never does.
        while (!StoreMemberService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main.getApplication()).getNextStartedService();
        }
        // Robolectric does not run a started service by itself, so the captured start intent is
        // delivered by hand with start id 1.
        service.onStartCommand(start, 0, 1);
        StartTesting.await(() -> sent(StoreMemberService.ACTION_ALLREADY_GET_STORE_MEMBER));
        assertTrue(sent(StoreMemberService.ACTION_ALLREADY_GET_STORE_MEMBER));
        // Once the "already got store member" broadcast is out, GlobalData holds the salesmen's
        // names in this order.
        assertEquals(Arrays.asList("测试店长", "李销售"), GlobalData.getUserInfo(main).salersNameList);
    }

    /**
     * Scans every broadcast the application has sent so far, not just the latest one, for the
     * given action.
     */
    private boolean sent(String action) {
        for (Intent i : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    @Test
    public void unreadCountsShowOnTheHomeTabAndTheMessageBadge() {
        // the main screen starts the message service's pull (unread counts, then new messages every two minutes)
        List<String> started = new ArrayList<String>();
        // Drains the queue of started services, recording each as its class name and action, so
        // the check does not depend on start order.
        for (Intent i = shadowOf(main.getApplication()).getNextStartedService(); i != null;
                i = shadowOf(main.getApplication()).getNextStartedService()) {
            started.add(i.getComponent().getClassName() + " " + i.getAction());
        }
        assertTrue(started.contains(MessageService.class.getName() + " " + main.getString(R.string.com_zendalin_message_login)));
        main.findViewById(R.id.nav_item_mine).performClick();
        ShadowLooper.idleMainLooper();
        // The counts are written to the config first, and the broadcast below is what makes the
        // screen show them.
        ConfigHelper.getInstance(main).saveIntKey("business_unread_count", 5);
        ConfigHelper.getInstance(main).saveIntKey("message_unread_count", 120);
        main.sendBroadcast(new Intent(MainActivity.ACTION_BUSINESS_UNREAD_COUNT));
        ShadowLooper.idleMainLooper();
        TextView dot = (TextView) main.findViewById(R.id.nav_item_home).findViewById(R.id.nav_tv_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("5", dot.getText().toString());
        View messageIcon = main.findViewById(R.id.mine_message_iv);
        // The badge is found as the second child of the message icon's parent, since it is located
        // only by that position.
        TextView badge = (TextView) ((android.view.ViewGroup) messageIcon.getParent()).getChildAt(1);
        // The stored count is 120, and the badge shows "99+": a count above 99 is not printed in
        // full, while the home dot shows 5 as is.
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void logoutReturnsToLoginAndClearsTheStoredUser() throws Exception {
        main.findViewById(R.id.nav_item_mine).performClick();
        ShadowLooper.idleMainLooper();
        // Logout asks for confirmation first; clicking the dialog's OK button is what performs it.
        main.findViewById(R.id.mine_logout_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        ShadowLooper.idleMainLooper();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout leaves the passport and user id as empty strings, and GlobalData no longer
        // reports a login.
        assertEquals("", ConfigHelper.getInstance(main).loadKey("passport"));
        assertEquals("", ConfigHelper.getInstance(main).loadKey("user_id"));
        assertFalse(GlobalData.hasLogin(main));

        // A fresh login screen built from the intent starts no other activity and shows the last
        // user name, test01, in its field.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals("test01", again.usernameEt.getText().toString());
    }

    @Test
    public void aWeChatLinkOpensTheWeChatPageThroughTheMainScreen() throws Exception {
        // The manifest sends this scheme to MainActivity, which forwards it to
        // WechatBusinessActivity. The link's path and query become the hash route of the bundled
        // page: /card?username=test01 becomes index.html#/card?username=test01.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yg273://wechat/card?username=test01"));
        ResolveInfo target = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, link.setClassName(main, target.activityInfo.name)).setup().get();
        WechatBusinessActivity page = (WechatBusinessActivity) StartTesting.started(opened);
        assertEquals("file:///android_asset/wesell/app/index.html#/card?username=test01", page.getWebView().getUrl());
    }

    /**
     * Returns the home tab's business WebView; it throws a NullPointerException if the home
     * fragment has no view.
     */
    private WebView homePage() {
        return (WebView) main.getSupportFragmentManager().findFragmentByTag("home").getView()
                .findViewById(R.id.business_webview);
    }

    @Test
    public void myCallsFromThePageListOnlyTheUsersCalls() throws Exception {
        WebView web = homePage();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "car273://app/myCallList");
        // the list binds the recordings player
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(main, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(new Intent()));
        MyPhoneListActivity calls = Robolectric.buildActivity(MyPhoneListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The list sits inside a PullDownView, so the adapter is reached through its inner
        // ListView.
        ListView list = ((com.zendalin.widget.PullDownView) calls.findViewById(R.id.my_phone_listview)).getListView();
        List<String> phones = new ArrayList<String>();
        // Each poll rebuilds the phone list from scratch and skips adapter items that are not
        // SellCarModel, until at least one call has loaded.
        StartTesting.await(() -> {
            phones.clear();
            ListAdapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof SellCarModel) phones.add(((SellCarModel) a.getItem(i)).callInPhone);
            }
            return !phones.isEmpty();
        });
        // 13900000001 is expected and 13900000002 is not, which shows the list holds only the
        // logged-in user's calls.
        assertTrue(phones.contains("13900000001"));
        assertFalse(phones.contains("13900000002"));
    }

    @Test
    public void thePagesWeChatPayReachesWeChat() throws Exception {
        WebView web = homePage();
        // The receiver does nothing; only the string result the bridge writes into the prompt
        // result is read.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The prompt message is JSON naming the method "invoke", its argument types and its
        // arguments. The first argument, "wx_pay", picks the payment action and the object carries
        // the prepay id and failure URL. The bridge answers {"code":200,"result":null} and starts
        // WXPayEntryActivity.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://app.service.example/MmIndex",
                "{\"method\":\"invoke\",\"types\":[\"string\",\"object\"],"
                        + "\"args\":[\"wx_pay\",{\"prepayid\":\"wx1\",\"fail_url\":\"http://pay/fail\"}]}", "", result);
        assertEquals("{\"code\":200,\"result\":null}", result.getStringResult());
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
    }
}
