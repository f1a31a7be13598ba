package com.zendalin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zendalin.api.ApiRequest;
import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Starts the stub back end, logs test01 in as the app keeps its user, and waits for replies. */
public final class ToolsTesting {

    public static StubServer login(Context context) throws Exception {
        StubServer server = StubServer.start();
        ConfigHelper ch = ConfigHelper.getInstance(context);
        // the token the app caches, so that it asks no api.getToken
        ch.saveKey("api_token", "token");
        ch.saveLongKey("api_token_time", System.currentTimeMillis());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account_id", StubServer.USER));
        params.add(new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD)));
        String reply = ApiRequest.login(context, params);
        String passport = new JSONObject(reply).getString("data");
        ch.saveKey("passport", passport);
        UserInfoModel user = new UserInfoModel();
        user.userID = "1";
        user.deptID = "301";
        user.provinceId = "1";
        user.provinceName = "北京";
        user.cityId = "101";
        user.cityName = "北京市";
        user.roleID = UserInfoModel.SALERMAN;
        user.realNAME = "测试";
        user.passport = passport;
        GlobalData.initUserInfo(user);
        return server;
    }

    /**
     * The app's start: logs the stub's user in from the login screen, opens the main screen's tools
     * tab and follows its page's link to route (car273://app/...), which must start screen; returns it.
     */
    public static <T extends Activity> T fromTools(String route, Class<T> screen) throws Exception {
        StartTesting.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTesting.login()).setup().get();
        main.findViewById(R.id.nav_item_tool).performClick();
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) main.getSupportFragmentManager().findFragmentByTag("tool").getView().findViewById(R.id.business_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, route);
        Intent started = shadowOf(main).getNextStartedActivity();
        Assert.assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
