package com.zendalin.activity;

import android.content.Context;

import com.zendalin.api.ApiRequest;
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

/** Starts the stub back end, logs test01 in as the app keeps its user, and waits for replies. */
public final class ToolsTesting {

    public static StubServer login(Context context) throws Exception {
        StubServer server = StubServer.start();
        ConfigHelper ch = ConfigHelper.getInstance(context);
        // the token the app caches (api.getToken is not part of these jobs)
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

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
