/*
 * Publishes buy requests through PublishBuyCarActivity against the stub backend after logging in.
 * fill builds a fresh form, types the prices and contact, and takes the first entry of four list
 * pickers. It then walks the buyer-city picker through its letter bar and leaves the form in the
 * activity field for the test that follows. The tests send the form and check the stored row, the
 * my-buy-requests list and the detail page, or check that bad prices and names are refused without
 * a row being added. The last test reopens a stored request for editing and resends it unchanged.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.model.BuyCarModel;
import com.zendalin.widget.CustomListDialog;
import com.zendalin.widget.MyDataListView;
import com.zendalin.widget.NewPullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishBuyCarActivityTest {

    /**
     * Set by fill or by the editing test; pick and text act on it, so it must be assigned before
     * they are called.
     */
    private PublishBuyCarActivity activity;

    /** Opens a list picker of the form and takes its first entry. */
    private void pick(int id) {
        activity.findViewById(id).performClick();
        // The picker is the most recently shown dialog; the view for position 0 is built from its
        // adapter and clicked as a row tap.
        CustomListDialog d = (CustomListDialog) PublishTesting.latestDialog();
        d.listView.getAdapter().getView(0, null, d.listView).performClick();
    }

    private void text(int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    private StubServer fill(String low, String high) throws Exception {
        // Logging in returns the stub server whose tables the tests inspect.
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PublishBuyCarActivity.class, new Intent()).setup().get();
        text(R.id.publish_buy_Price_low, low);
        text(R.id.publish_buy_Price_high, high);
        text(R.id.sell_car_edit_buyername, "王先生");
        text(R.id.sell_car_edit_phone, "13900139000");
        pick(R.id.publish_buy_year_limit);
        pick(R.id.publish_buy_run_km);
        pick(R.id.publish_buy_power);
        pick(R.id.publish_buy_trade_city);
        // the buyer's city from the 热门 rows (福建 浙江 江苏 广东 上海): 上海 lists its city from the region database
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.publish_buy_buyer_city).performClick();
        // Idling the main looper lets the posted addition of the letter bar's window run before
        // the bar is measured or touched.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the letter bar's window is added
        CustomListDialog places = (CustomListDialog) PublishTesting.latestDialog();
        // the picker spans the screen, a group's letter (热门) heads its first row, and a touch on the letter bar's G
        // (of 热门 B F G J S Z) brings 广东 up
        assertEquals(activity.getWindow().getDecorView().getWidth(), places.getWindow().getDecorView().getWidth());
        View first = places.listView.getChildAt(0);
        // The first row's letter header ends at or above the top of its name, so the letter sits
        // above the row's text instead of over it.
        assertTrue(first.findViewById(R.id.custom_list_quick_alpha).getBottom() <= first.findViewById(R.id.custom_list_quick_name).getTop());
        View bar = places.quickBar;
        // The bar holds seven equal letter slots, and 3.5/7 of its height is the middle of the
        // fourth slot, G.
        float g = bar.getHeight() * 3.5f / 7;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, g, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 2f, g, 0));
        // Half a second of idle time lets the list's scroll to the touched letter settle.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Position 7 is the first visible row after the jump to G.
        assertEquals(7, places.listView.getFirstVisiblePosition());
        // Position 4 is the fifth 热门 row, 上海; position 0 of the list is then clicked to take its
        // city.
        places.listView.getAdapter().getView(4, null, places.listView).performClick();
        places.listView.getAdapter().getView(0, null, places.listView).performClick();
        return server;
    }

    @Test
    public void aBuyRequestIsPosted() throws Exception {
        StubServer server = fill("5", "10");
        int before = server.table("buy").size();

        // The activity finishes on send before the server has the row, so the row is awaited
        // instead of read at once.
        activity.findViewById(R.id.publish_buy_car_send).performClick();
        assertTrue(activity.isFinishing());
        PublishTesting.await(() -> server.table("buy").size() == before + 1);
        // New rows are appended, so index before holds the request just posted.
        Map<String, Object> request = server.table("buy").get(before);
        assertEquals("5", request.get("min_price"));
        assertEquals("10", request.get("max_price"));
        assertEquals("王先生", request.get("contact_user"));
        assertEquals("16", request.get("plate_province"));
        assertEquals("201", request.get("plate_city"));
        assertEquals(StubServer.USER, request.get("account"));
        PublishTesting.await(() -> activity.getString(R.string.publishbuy_succ_return).equals(ShadowToast.getTextOfLatestToast()));

        // newest of my buy requests, its detail shows the phone and status
        MyBuyCarActivity mine = Robolectric.buildActivity(MyBuyCarActivity.class).setup().get();
        MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_buy_search_page_list)).getListView();
        // The list is read only after its status exists and has stopped loading; index 0 is
        // expected to be the newest request.
        PublishTesting.await(() -> list.getStatus() != null && !list.getStatus().isLoading());
        BuyCarModel listed = (BuyCarModel) list.getData().get(0);
        assertEquals(request.get("id"), listed.id);
        // the row names the picked age and mileage, and its salesman and store, as the lists show them
        assertEquals("1年内", listed.carAgeName);
        assertEquals("1万公里以下", listed.runKmName);
        assertEquals("测试店长", listed.follow_user_name);
        assertEquals("北京测试门店", listed.dept_name);
        // Item positions count the list's header views, so the first data row is at
        // getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShowBuyCarDetailActivity detail = (ShowBuyCarDetailActivity) StartTesting.started(mine);
        assertEquals("13900139000", ((TextView) detail.findViewById(R.id.show_buy_car_contact_number)).getText().toString());
        assertEquals("求购中", ((TextView) detail.findViewById(R.id.action_status_tv)).getText().toString());
        assertEquals("1年内", ((TextView) detail.findViewById(R.id.show_buy_car_year_age)).getText().toString());
        assertEquals("1.0以下", ((TextView) detail.findViewById(R.id.show_buy_car_power)).getText().toString());
    }

    @Test
    public void aTopPriceBelowTheLowestIsRefused() throws Exception {
        // A low bound of 10 above a high bound of 5 triggers the price alert.
        StubServer server = fill("10", "5");
        int before = server.table("buy").size();
        activity.findViewById(R.id.publish_buy_car_send).performClick();

        TextView alert = (TextView) activity.findViewById(R.id.public_buy_alert_price2);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(activity.getString(R.string.buycar_notice_heighprice), alert.getText().toString());
        assertFalse(activity.isFinishing());
        // The pause gives any request sent despite the refusal time to reach the stub before the
        // row count is compared.
        Thread.sleep(300);
        assertEquals(before, server.table("buy").size());
    }

    @Test
    public void aBuyerNameInFullWidthLettersIsRefused() throws Exception {
        StubServer server = fill("5", "10");
        // Replaces the name fill typed, so the name is the only invalid field.
        text(R.id.sell_car_edit_buyername, "ＡＢＣ"); // typed with a Chinese input method's full-width letters
        int before = server.table("buy").size();
        activity.findViewById(R.id.publish_buy_car_send).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.publish_buy_alert_name).getVisibility());
        assertFalse(activity.isFinishing());
        Thread.sleep(300);
        assertEquals(before, server.table("buy").size());
    }

    @Test
    public void editingMyBuyRequestShowsItsStoredValuesInTheForm() throws Exception {
        StubServer server = PublishTesting.logIn(RuntimeEnvironment.getApplication());
        Map<String, Object> offer = server.select("buy", "id", "2001").get(0);
        // An alternative phone is added to the stored request for this test only, and the finally
        // block removes it again.
        offer.put("telephone1", "13800000009");
        try {
            MyBuyCarActivity mine = Robolectric.buildActivity(MyBuyCarActivity.class).setup().get();
            MyDataListView list = ((NewPullDownView) mine.findViewById(R.id.my_buy_search_page_list)).getListView();
            PublishTesting.await(() -> list.getStatus() != null && !list.getStatus().isLoading());
            int row = 0;
            while (!"2001".equals(((BuyCarModel) list.getData().get(row)).id)) row++;
            list.performItemClick(null, list.getHeaderViewsCount() + row, row);
            Activity detail = StartTesting.started(mine);
            detail.findViewById(R.id.action_edit_bt).performClick();
            // The detail page's edit button starts the form with the stored request.
            activity = (PublishBuyCarActivity) StartTesting.started(detail);
            assertEquals("李先生", ((EditText) activity.findViewById(R.id.sell_car_edit_buyername)).getText().toString());
            assertEquals("15", ((EditText) activity.findViewById(R.id.publish_buy_Price_high)).getText().toString());
            assertEquals("13800000009", ((EditText) activity.findViewById(R.id.publish_buy_alternative)).getText().toString());
            // saved unchanged, it keeps its car, named from its brand and series
            activity.findViewById(R.id.publish_buy_car_send).performClick();
            PublishTesting.await(() -> activity.getString(R.string.publishbuy_succ_return).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(activity.getString(R.string.publishbuy_succ_return), ShadowToast.getTextOfLatestToast());
            // After the unchanged save, the stored brind_name holds brand and series separated by
            // a space.
            assertEquals("大众 帕萨特", offer.get("brind_name"));
            assertEquals("201", offer.get("plate_city")); // and its buyer's place, 上海
        } finally {
            offer.remove("telephone1");
        }
    }
}
