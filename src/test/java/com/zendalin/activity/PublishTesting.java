package com.zendalin.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendalin.api.ApiRequest;
import com.zendalin.dao.UserInfoDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Logs test01 in against the stub back end as the app keeps its user; waits for replies. */
final class PublishTesting {

    static StubServer logIn(Context c) throws Exception {
        StubServer server = StubServer.start();
        // the app configures the image loader nowhere but in CameraActivity
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(c));
        }
        ConfigHelper ch = ConfigHelper.getInstance(c);
        ch.saveKey("api_token", "token");
        ch.saveLongKey("api_token_time", System.currentTimeMillis());
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("account_id", StubServer.USER));
        p.add(new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD)));
        String passport = new JSONObject(ApiRequest.login(c, p)).getString("data");
        ch.saveKey("passport", passport);
        UserInfoModel user = new UserInfoModel();
        user.uid = "1";
        user.userID = StubServer.USER;
        user.realNAME = "张测试";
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

    /** A small JPEG photo on disk. */
    static String photo(Context c, String name) throws Exception {
        File f = new File(c.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f.getAbsolutePath();
    }

    /** Picks a date in the date dialog that a tap on the view opens. */
    static void pickDate(View view, int year, int month, int day) {
        view.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the condition holds (background HTTP), for at most 15 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
