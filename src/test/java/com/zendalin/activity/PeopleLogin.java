/*
 * Starts the stub back end, logs its test user in through the app's own login request, and keeps
 * the returned passport and a store-owner user in preferences, global data and the user table, as
 * the app does after a real login. await is the companion for background work: it polls a
 * condition while draining the main looper, so results that background threads post back to the
 * main thread get handled.
 */
package com.zendalin.activity;

import android.content.Context;

import com.zendalin.api.ApiRequest;
import com.zendalin.dao.UserInfoDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Logs test01 in against the stub back end and keeps the user as the app does after login. */
public final class PeopleLogin {

    public static StubServer logIn(Context c) throws Exception {
        StubServer server = StubServer.start();
        ConfigHelper ch = ConfigHelper.getInstance(c);
        ch.saveKey("api_token", "token");
        ch.saveLongKey("api_token_time", System.currentTimeMillis());
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("account_id", StubServer.USER));
        // The password goes over hashed with MD5, while the user record below keeps it in plain
        // form.
        p.add(new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD)));
        // The login response's "data" string is the passport; getString throws JSONException if
        // the key is missing, which fails the calling test.
        String passport = new JSONObject(ApiRequest.login(c, p)).getString("data");
        ch.saveKey("passport", passport);
        UserInfoModel user = new UserInfoModel();
        user.uid = "1";
        user.userID = StubServer.USER;
        user.realNAME = "测试店长";
        user.password = StubServer.PASSWORD;
        user.passport = passport;
        user.deptID = "301";
        user.provinceId = "1";
        user.provinceName = "北京";
        user.cityId = "101";
        user.cityName = "北京市";
        user.roleID = UserInfoModel.STORE_OWNER;
        GlobalData.initUserInfo(user);
        new UserInfoDao(c).insert(user);
        return server;
    }

    /** Runs the main looper until the condition holds (background HTTP), for at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is fixed once, so the loop runs at most about 15000 ms whatever the
        // condition does.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            // Without idling the main looper, callbacks queued by background HTTP work would never
            // run in the test and the condition could not change.
            ShadowLooper.idleMainLooper();
        }
    }
}
