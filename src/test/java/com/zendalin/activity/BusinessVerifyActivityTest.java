/*
 * Starts the verify page with a car id and a check id and checks three things. The title must show
 * the car id. The web view must load the check address, carrying the login passport followed by
 * car_id and check_id. The back button must finish the screen.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn._273.framework.widget.PullWebView;

import com.zendalin.util.ConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusinessVerifyActivityTest {

    @Test
    public void aCheckOpensItsVerifyPageForTheCarAndCheckAndGoesBack() throws Exception {
        PeopleLogin.logIn(RuntimeEnvironment.getApplication());
        // The passport saved by logIn is read back to build the expected query.
        String passport = ConfigHelper.getInstance(RuntimeEnvironment.getApplication()).loadKey("passport");
        // As the sell-car detail starts it for a type 5 check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessVerifyActivity.class)
                .putExtra("extra_car_id", "5004").putExtra(BusinessVerifyActivity.EXTRA_CHECK_ID, "21");
        ActivityController<BusinessVerifyActivity> controller = Robolectric.buildActivity(BusinessVerifyActivity.class, intent).setup();
        BusinessVerifyActivity activity = controller.get();

        assertEquals("审核 (5004)", ((TextView) activity.findViewById(R.id.title_bar_user)).getText().toString());
        String url = ((PullWebView) activity.findViewById(R.id.myWebView)).getContentView().getUrl();
        assertTrue(url, url.startsWith("https://app.carsite.example/CheckPost?"));
        // contains matches the three parameters as one run, so both their order and their
        // adjacency are part of the expectation.
        assertTrue(url, url.contains("_api_passport=" + passport + "&car_id=5004&check_id=21"));

        // Clicking the title bar's back control must finish the activity.
        activity.findViewById(R.id.goback).performClick();
        assertTrue(activity.isFinishing());
    }
}
