/*
 * Exercises the business-check screen end to end against the stub server. It waits until the two
 * BusinessFragment pages hold five checks between them, and tells which page is the unverified one
 * by where check 21 sits. It then opens checks from each list. Opening a verified check, rejecting
 * a pending buy check with a reason, passing a type 5 check, and a deal broadcast are each
 * verified through the started activity or the server rows. Rows changed on the server are reset
 * in finally blocks, so other tests find them as before.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zendalin.fragment.BusinessFragment;
import com.zendalin.model.Business;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {

    @Test
    public void checksAreListedAndOneVerifiedMovesToTheVerifiedList() throws Exception {
        // logIn returns the stub server whose tables the assertions below read and restore.
        stub.backend.StubServer server = PeopleLogin.logIn(RuntimeEnvironment.getApplication());
        BusinessActivity activity = Robolectric.buildActivity(BusinessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class)).setup().get();
        // the pending checks' page offers the audited ones, named as its titles name them (审核, not 认证)
        org.junit.Assert.assertEquals("已审核", ((android.widget.TextView) activity.findViewById(R.id.option_btn)).getText().toString());
        List<BusinessFragment> pages = new ArrayList<BusinessFragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) pages.add((BusinessFragment) f);
        // The fragments load asynchronously. The condition holds only once both pages together
        // list five checks.
        PeopleLogin.await(() -> ids(pages.get(0)).size() + ids(pages.get(1)).size() == 5);
        // Fragment order is not relied on: whichever page holds check 21 is taken as the
        // unverified one.
        BusinessFragment unverified = ids(pages.get(0)).contains(21L) ? pages.get(0) : pages.get(1);
        BusinessFragment verified = unverified == pages.get(0) ? pages.get(1) : pages.get(0);
        assertTrue(ids(verified).contains(22L) && !ids(verified).contains(21L));
        // verified check 22 is about the user's own car 1001: it opens as my car
        int own = ids(verified).indexOf(22L);
        // List positions passed to performItemClick include header views, so the header count is
        // added to the data index.
        verified.mListView.performItemClick(null, verified.mListView.getHeaderViewsCount() + own, own);
        org.junit.Assert.assertEquals(MySellCarDetailsActivity.class.getName(), org.robolectric.Shadows.shadowOf(activity)
                .getNextStartedActivity().getComponent().getClassName());

        // pending check 24 is about buy request 2002: its detail offers the audit, whose reject reaches the request with its reason
        java.util.Map<String, Object> buyCheck = server.select("business_check", "id", 24).get(0);
        // Both rows are the server's live maps, so the reject's writes appear in them and the
        // finally block can undo them.
        java.util.Map<String, Object> buy = server.select("buy", "id", "2002").get(0);
        try {
            int pending = ids(unverified).indexOf(24L);
            unverified.mListView.performItemClick(null, unverified.mListView.getHeaderViewsCount() + pending, pending);
            android.app.Activity buyDetail = StartTesting.started(activity);
            org.junit.Assert.assertEquals(ShowBuyCarDetailActivity.class, buyDetail.getClass());
            assertTrue(buyDetail.findViewById(R.id.auditing_btn_pass).isShown());
            android.widget.TextView type = (android.widget.TextView) buyDetail.findViewById(R.id.show_buy_car_type);
            PeopleLogin.await(() -> type.getText().length() > 0); // the audit listens once the request is shown
            buyDetail.findViewById(R.id.auditing_btn_reject).performClick();
            android.app.Dialog reject = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((android.widget.EditText) reject.findViewById(R.id.dialog_edt)).setText("价格不实");
            reject.findViewById(R.id.dialog_btn_ok).performClick();
            // Polling on check_status waits for the reject to reach the server; 3 is the value the
            // reject is expected to write.
            PeopleLogin.await(() -> "3".equals(buy.get("check_status")));
            org.junit.Assert.assertEquals(1, buyCheck.get("status"));
            org.junit.Assert.assertEquals("价格不实", buy.get("check_remark"));
        } finally {
            // Status, read flag, reject fields and status_show are reset so that check 24 and
            // request 2002 are pending again for other tests.
            buyCheck.put("status", 0);
            buyCheck.put("is_read", 0);
            buy.remove("check_status");
            buy.remove("check_remark");
            buy.put("status_show", "求购中");
        }

        // pending check 25 (type 5) about the colleague's car 1003: its pass opens the verify page
        java.util.Map<String, Object> verifyCheck = server.select("business_check", "id", 25).get(0);
        try {
            int five = ids(unverified).indexOf(25L);
            unverified.mListView.performItemClick(null, unverified.mListView.getHeaderViewsCount() + five, five);
            android.app.Activity sellDetail = StartTesting.started(activity);
            sellDetail.findViewById(R.id.auditing_btn_pass).performClick();
            Intent verify = org.robolectric.Shadows.shadowOf(sellDetail).getNextStartedActivity();
            org.junit.Assert.assertEquals(BusinessVerifyActivity.class.getName(), verify.getComponent().getClassName());
            // The verify page receives car 1003 and check 25 as string extras.
            org.junit.Assert.assertEquals("1003", verify.getStringExtra("extra_car_id"));
            org.junit.Assert.assertEquals("25", verify.getStringExtra(BusinessVerifyActivity.EXTRA_CHECK_ID));
        } finally {
            verifyCheck.put("is_read", 0);
        }

        // Check 21 is opened, then its detail page reports it verified.
        unverified.mListView.performItemClick(null, unverified.mListView.getHeaderViewsCount(), 0);
        android.widget.TextView car = (android.widget.TextView) StartTesting.started(activity).findViewById(R.id.show_sell_car_type);
        PeopleLogin.await(() -> car.getText().length() > 0);
        org.junit.Assert.assertEquals("丰田 卡罗拉 2016款 1.6L 手动GL", car.getText().toString());
        java.util.Map<String, Object> check = server.select("business_check", "id", 21).get(0);
        org.junit.Assert.assertEquals(1, check.get("is_read")); // opened, it is read
        check.put("is_read", 0); // as other tests found it
        // The deal broadcast carries check 21. Idling the main looper delivers it before the two
        // lists are read again.
        activity.sendBroadcast(new Intent(BusinessActivity.ACTION_BUSINESS_DEAL).putExtra(BusinessActivity.EXTRA_BUSINESS_ID, 21L));
        ShadowLooper.idleMainLooper();
        assertFalse(ids(unverified).contains(21L));
        assertTrue(ids(verified).contains(21L));
    }

    /**
     * Collects the ids of the Business items currently in a page's list, in display order.
     */
    private static List<Long> ids(BusinessFragment page) {
        List<Long> ids = new ArrayList<Long>();
        for (Object b : page.mListView.getData()) ids.add(((Business) b).getId());
        return ids;
    }
}
