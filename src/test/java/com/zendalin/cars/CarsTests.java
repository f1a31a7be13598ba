package com.zendalin.cars;

import android.view.View;
import android.widget.ListView;

import cn._273.framework.widget.DataListView;

import com.zendalin.api.ApiRequest;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.StubServer;

/** Waiting for the app's background HTTP, and picking rows of its lists, for the car screens' tests. */
final class CarsTests {

    /** Starts the stub back end (the app's CarApplication sets up ImageLoader); the screens are used by touch, as on a phone. */
    static StubServer start() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return StubServer.start();
    }

    /** The logged-in user as the app keeps it (a store in province 1, city 101), with the stub's passport. */
    static void logIn() throws Exception {
        UserInfoModel user = new UserInfoModel();
        user.userID = "1";
        user.deptID = "301";
        user.deptName = "北京测试门店";
        user.roleID = 1;
        user.provinceId = "1";
        user.provinceName = "北京";
        user.cityId = "101";
        user.cityName = "北京";
        user.salersIDList = new ArrayList<String>();
        user.salersNameList = new ArrayList<String>();
        GlobalData.initUserInfo(user);
        // the interface token the app caches after api.getToken
        ConfigHelper config = ConfigHelper.getInstance(RuntimeEnvironment.getApplication());
        config.saveKey("api_token", "cars-test-token");
        config.saveLongKey("api_token_time", System.currentTimeMillis());
        config.saveKey("passport", new JSONObject(ApiRequest.login(RuntimeEnvironment.getApplication(), Arrays.<NameValuePair>asList(
                new BasicNameValuePair("account_id", StubServer.USER),
                new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD))))).getString("data"));
    }

    /** The list starts right under the tool bar that lies over it. */
    static void assertListRightUnder(View bar, View list) {
        int[] barAt = new int[2], listAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        org.junit.Assert.assertEquals(barAt[1] + bar.getHeight(), listAt[1]);
    }

    /** The title's search field shows only once 搜索 is tapped, and then across the title. */
    static void assertSearchFieldOnlyOnSearch(android.app.Activity screen) {
        View field = screen.findViewById(com.zendalin.activity.R.id.title_for_search_input_et);
        org.junit.Assert.assertFalse(field.isShown());
        screen.findViewById(com.zendalin.activity.R.id.title_for_search_search_bt).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        org.junit.Assert.assertTrue(field.getWidth() > field.getRootView().getWidth() / 2);
    }

    /** Lays the list out tall, which shows its last row and so asks for the next page. */
    static void scrollToEnd(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 750 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    static void await(final DataListView list) throws Exception {
        await(() -> list.getStatus() != null && !list.getStatus().isLoading());
    }

    /** Clicks the first row whose record holds value under key. */
    static void click(ListView list, String key, String value) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
                list.performItemClick(null, p, p);
                return;
            }
        }
        throw new AssertionError("no row with " + key + "=" + value);
    }
}
