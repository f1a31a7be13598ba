/*
 * Checks the buy-request screens against the StubServer. In the first test, both deep links, my
 * buy list and the store's, must list offer 2001 with its district, and its row and detail must
 * show the car and the buyer's place. The second test stops offer 2001 from its detail through the
 * reason dialog, waits for the stub's row to reach status 3 and the list to say 已终止, and then
 * resumes it back to status 1. row finds offer 2001 in the loaded list, and detail clicks that row
 * and builds ShowBuyCarDetailActivity from the intent the click started. The stub row's status
 * fields are restored in finally.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zendalin.activity.MyBuyCarActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.activity.StartTesting;
import com.zendalin.improve.main.MainActivity;
import com.zendalin.model.BuyCarModel;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyBuyCarScreenTest {

    @Test
    public void myAndTheStoresBuyRequestsAreListedWithTheirDistrict() throws Exception {
        MainActivity main = StartTesting.main();
        // Each link is opened from the same main screen, and each list is awaited before its rows
        // are read.
        for (String link : new String[] {"car273://app/myBuycar", "car273://app/storeBuycar"}) {
            MyDataListView list = ((NewPullDownView) StartTesting.open(main, link).findViewById(R.id.my_buy_search_page_list))
                    .getListView();
            CarsTests.await(list);
            BuyCarModel found = null;
            for (Object o : list.getData()) if ("2001".equals(((BuyCarModel) o).id)) found = (BuyCarModel) o;
            // The link is the assertion message, so a failure names which of the two lists lacked
            // the district.
            assertEquals(link, "朝阳区", found.tradeDistrictName);
        }
        // my request's detail names its buyer's place
        MyBuyCarActivity mine = (MyBuyCarActivity) StartTesting.open(main, "car273://app/myBuycar");
        // The list is loaded again here because this block opens my buy list afresh.
        MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);
        // my row names its car (brand and series)
        View shown = list.getAdapter().getView(list.getHeaderViewsCount() + list.getData().indexOf(row(list)), null, list);
        assertEquals("大众 帕萨特", ((TextView) shown.findViewById(R.id.buy_car_item_deptname)).getText().toString());
        // The detail joins the buyer's province and city with two spaces, so both read 上海 here.
        assertEquals("上海  上海", ((TextView) detail(mine, list).findViewById(R.id.show_buy_car_buy_city)).getText().toString());
    }

    @Test
    public void aBuyOfferStoppedFromItsDetailIsListedStoppedAndCanBeResumed() throws Exception {
        // The server starts before logIn, which logs in against it.
        final StubServer server = CarsTests.start();
        CarsTests.logIn();
        // The offer is the stub's live map, so the awaits below can watch its status change as the
        // app calls the server.
        Map<String, Object> offer = server.select("buy", "id", "2001").get(0);
        MyBuyCarActivity mine = Robolectric.buildActivity(MyBuyCarActivity.class).setup().get();
        assertFalse(mine.findViewById(R.id.title_for_notice_bt).isShown()); // my buy list has no 提醒
        MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_buy_search_page_list)).getListView();
        CarsTests.await(list);
        try {
            ShowBuyCarDetailActivity detail = detail(mine, list);
            // my offer's detail shows its edit and stop buttons
            assertTrue(detail.findViewById(R.id.action_edit_bt).isShown());
            assertTrue(detail.findViewById(R.id.action_stop_bt).isShown());
            // and only the buttons its operators list
            assertFalse(detail.findViewById(R.id.action_refresh_bt).isShown());
            assertFalse(detail.findViewById(R.id.auditing_btn_pass).isShown());
            // nor an audit's changed values or stop request
            assertFalse(detail.findViewById(R.id.showdetail_buy_layoutbusiness).isShown());
            assertFalse(detail.findViewById(R.id.showdetail_buy_tv_business).isShown());
            detail.findViewById(R.id.action_stop_bt).performClick();
            Dialog stop = ShadowDialog.getLatestDialog();
            // 确定 with no reason chosen asks for one, and the dialog keeps the width its reasons are picked in
            MySellCarScreenTest.find(stop.getWindow().getDecorView(), detail.getString(R.string.dialog_submit)).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // Submitting with no reason must show the reason prompt in the dialog instead of
            // stopping the offer.
            assertTrue(stop.findViewById(R.id.stop_car_alert_option).isShown());
            // The reason grid must be at least 280 dp wide, in pixels 280 times the density; for
            // example, density 1.5 needs at least 420 px.
            assertTrue(stop.findViewById(R.id.grid_evaluate_option).getWidth() >= 280 * detail.getResources().getDisplayMetrics().density);
            ((GridView) stop.findViewById(R.id.grid_evaluate_option)).performItemClick(null, 0, 0);
            MySellCarScreenTest.find(stop.getWindow().getDecorView(), detail.getString(R.string.dialog_submit)).performClick();
            // The status is stored as an Integer, hence Integer.valueOf(3).equals; await gives up
            // quietly after about 15 s, so the assertEquals after it is what fails on a timeout.
            CarsTests.await(() -> Integer.valueOf(3).equals(offer.get("status")));
            assertEquals(3, offer.get("status"));

            // the list the user returns to shows the offer stopped; its detail offers 取消终止, which resumes it
            CarsTests.await(() -> "已终止".equals(row(list).status_show));
            assertEquals("已终止", row(list).status_show);
            // A new detail screen is opened from the reloaded list row, which now carries the
            // stopped state.
            detail = detail(mine, list);
            Button resume = (Button) detail.findViewById(R.id.action_stop_bt);
            // On a stopped offer, the stop button is relabelled with the cancel-terminate string.
            assertEquals(detail.getString(R.string.showbuy_action_cancel_terminate), resume.getText().toString());
            resume.performClick();
            // The confirmation dialog's submit button sends the resume.
            MySellCarScreenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    detail.getString(R.string.dialog_submit)).performClick();
            CarsTests.await(() -> Integer.valueOf(1).equals(offer.get("status")));
            assertEquals(1, offer.get("status"));
            CarsTests.await(() -> "求购中".equals(row(list).status_show));
            assertEquals("求购中", row(list).status_show);
        } finally {
            // The seeded offer is put back to status 1, 求购中, whether or not the test passed.
            offer.put("status", 1);
            offer.put("status_show", "求购中");
        }
    }

    /**
     * Returns offer 2001's row from the loaded data, and throws AssertionError rather than
     * returning null when the offer is not listed.
     */
    private static BuyCarModel row(MyDataListView list) {
        for (Object o : list.getData()) if ("2001".equals(((BuyCarModel) o).id)) return (BuyCarModel) o;
        throw new AssertionError("offer 2001 not listed");
    }

    /** Opens offer 2001's detail from my buy list. */
    private static ShowBuyCarDetailActivity detail(MyBuyCarActivity mine, MyDataListView list) {
        // indexOf gives the data index, and the header rows are added to get the click position.
        int row = list.getData().indexOf(row(list));
        list.performItemClick(null, list.getHeaderViewsCount() + row, row);
        // getNextStartedActivity consumes the started intent, so each call pairs with exactly one
        // click.
        return Robolectric.buildActivity(ShowBuyCarDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }
}
