/*
 * Robolectric tests for orders: building one from the order list, finding it in the unpaid list
 * and by search, deleting it, including Back during the delete, the empty and unmatched searches,
 * the amount field's length limit, changing a contracted order's amount, and completing its
 * contract with a photo. They reuse OrderPayTest's login, waitFor, waitForStarted and text.
 * Activities are built from the intents the screens start. The helpers here are shared with
 * OrderPayTest: build creates an order and returns its number, details opens an order's details
 * page, find looks an order up in a list's data, and row lays the list out and returns the order's
 * row view.
 */
package com.zendalin.activity;

import static com.zendalin.activity.OrderPayTest.login;
import static com.zendalin.activity.OrderPayTest.text;
import static com.zendalin.activity.OrderPayTest.waitFor;
import static com.zendalin.activity.OrderPayTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.zendalin.custom.adapter.ContractHorizListAdapter;
import com.zendalin.fragment.OrderDetailsFragment;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.Order;
import com.zendalin.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StubServer;

/** Orders: built from the order list, listed, found by search, their amount changed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test logs in against a running stub backend.
        server = login();
    }

    @Test
    public void orderIsBuiltListedFoundAndDeleted() throws Exception {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The plate gets a five-digit number, so orders from repeated runs on one server rarely
        // share a plate.
        String plate = "京A" + (10000 + System.nanoTime() % 90000);
        String no = build(orders, plate, "25000");

        // the result page's broadcast reloads the unpaid list
        DataListView unpaid = (DataListView) orders.findViewById(R.id.order_remains_list);
        // The unpaid list is reloaded asynchronously, so the test waits for the order to appear.
        waitFor(() -> find(unpaid, no) != null);
        // With nothing paid, the remaining amount is the whole 25000.
        assertEquals("25000", find(unpaid, no).getRemains());

        ((TextView) orders.findViewById(R.id.search_page_edittext)).setText(plate.substring(1));
        orders.findViewById(R.id.search_page_search).performClick();
        Activity found = Robolectric.buildActivity(OrderSearchResultActivity.class,
                waitForStarted(OrderSearchResultActivity.class)).setup().get();
        DataListView results = (DataListView) found.findViewById(R.id.order_search_list);
        waitFor(() -> find(results, no) != null);
        // The plate's number is unique enough that the search returns exactly this order.
        assertEquals(1, results.getData().size());

        row(results, no).findViewById(R.id.order_look).performClick();
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                waitForStarted(OrderDetailsActivity.class)).setup().get();
        waitFor(() -> no.equals(text(details, R.id.order_details_num_tv)));
        // a new order with no contract can be deleted
        details.findViewById(R.id.option_btn).performClick();
        // The option button deletes the new order, and the dialog's OK confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // The backend row disappearing proves the delete request reached the server.
        waitFor(() -> { synchronized (server) { return server.select("order", "order_no", no).isEmpty(); } });
        waitFor(() -> find(unpaid, no) == null);
    }

    @Test
    public void backDuringADeleteLeavesNoSuccessDialogOnTheClosedPage() throws Exception {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        String no = build(orders, "粤D" + (10000 + System.nanoTime() % 90000), "6000");
        DataListView all = (DataListView) orders.findViewById(R.id.order_all_list);
        Activity details = details(all, no);
        details.findViewById(R.id.option_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        // Back on the progress dialog closes the page before the reply is handled
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(details.isFinishing());
        // the delete still goes through and the list drops the order
        waitFor(() -> find(all, no) == null);
        // The latest dialog is still the progress one, so no success dialog was opened afterwards.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptySearchIsRefusedCancelBringsTheListsBackAndANoMatchSaysSoWithNoCarKeywordsOffered() throws Exception {
        // a car search's keywords are not offered as order keywords
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_sell", Context.MODE_PRIVATE).edit().putString("sell_history", "宝马").commit();
        // The same checks run on the plain order screen and on the joining-order screen.
        for (Class<? extends Activity> screen : Arrays.asList(OrderActivity.class, JoiningOrderActivity.class)) {
            Activity orders = Robolectric.buildActivity(screen).setup().get();
            // the refresh icon beside the 全部订单 switch, not over it
            View all = orders.findViewById(R.id.order_main_search_switch);
            // Positions are compared only once layout has given the switch a right edge.
            waitFor(() -> all.getRight() > 0);
            assertTrue(orders.findViewById(R.id.order_main_search_ibtn_refresh).getLeft() >= all.getRight());
            TextView key = (TextView) orders.findViewById(R.id.search_page_edittext);
            // Touching the key field enters search mode, which hides the order lists.
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(View.GONE, orders.findViewById(R.id.order_data_layout).getVisibility());
            assertEquals(View.GONE, orders.findViewById(R.id.search_history_container).getVisibility());
            key.setText("京"); // typed and deleted: the button is the cancel again
            key.setText("");
            // An empty search shows a toast and starts no activity.
            key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(orders.getString(R.string.search_content_is_empty), ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(orders).getNextStartedActivity());
            // In this state the search button cancels the search: the lists return and the button
            // hides.
            orders.findViewById(R.id.search_page_search).performClick();
            assertEquals(View.VISIBLE, orders.findViewById(R.id.order_data_layout).getVisibility());
            assertEquals(View.GONE, orders.findViewById(R.id.search_page_search).getVisibility());

            // a search with no match says so
            key.setText("无此订单");
            EditorInfo keyboard = new EditorInfo(); // searched from the keyboard's action key
            // onCreateInputConnection fills imeOptions, and masking with IME_MASK_ACTION gives the
            // action the keyboard key sends.
            key.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
            Intent search = shadowOf(orders).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<Activity> results = (Class<Activity>) Class.forName(search.getComponent().getClassName());
            Activity found = Robolectric.buildActivity(results, search).setup().get();
            View list = found.findViewById(R.id.order_search_list);
            // The result list is hidden once the empty reply is handled; the no-data text then
            // says nothing was found.
            waitFor(() -> list.getVisibility() == View.GONE);
            assertTrue(found.findViewById(R.id.no_data).isShown());
            assertTrue(text(found, R.id.no_data).startsWith("没有找到"));
        }
    }

    @Test
    public void aTooLongAmountIsCutBackBelowTheLimit() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(OrderBuildActivity.class, JoiningOrderBuildActivity.class)) {
            TextView money = (TextView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.orderbuild_et_moneynum);
            money.setText("12345678901"); // pasted, past an int
            // The field keeps only the first seven digits, 1234567, a value that fits in an int.
            assertEquals("1234567", money.getText().toString());
        }
    }

    @Test
    public void amountOfAContractedOrderIsChanged() throws Exception {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        String no = build(orders, "沪B" + (10000 + System.nanoTime() % 90000), "8000");
        Map<String, Object> row;
        synchronized (server) {
            // The backend row is changed under the server's monitor and kept, so its saved fields
            // can be read after the submit.
            row = server.select("order", "order_no", no).get(0);
            row.put("contract_status", 2);
        }
        DataListView all = (DataListView) orders.findViewById(R.id.order_all_list);
        waitFor(() -> find(all, no) != null);
        row(all, no).findViewById(R.id.order_look).performClick();
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                waitForStarted(OrderDetailsActivity.class)).setup().get();
        waitFor(() -> no.equals(text(details, R.id.order_details_num_tv)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.order_details_submit_tv).getVisibility());
        // For a contracted order only the amount can be submitted; the save button for the other
        // fields is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.order_info_save_btn).getVisibility()); // only the amount

        // an amount of 0 is refused, as at the order's build
        ((TextView) details.findViewById(R.id.order_details_summoney_edt)).setText("0");
        details.findViewById(R.id.order_details_submit_tv).performClick();
        // A zero amount brings up the toast saying the amount must be greater than 0.
        waitFor(() -> "订单金额必须大于0".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) details.findViewById(R.id.order_details_summoney_edt)).setText("7500");
        details.findViewById(R.id.order_details_submit_tv).performClick();
        // The page closes once the change is accepted.
        waitFor(details::isFinishing);
        synchronized (server) {
            assertEquals("7500", row.get("fee"));
            // Nothing is paid, so the unreceived amount follows the new fee.
            assertEquals("7500", row.get("unreceived_fee"));
        }
        waitFor(() -> "7500".equals(find(all, no).getTotal()));
    }

    @Test
    public void contractIsCompletedWithItsPhotoAndTheOrdersNewAmount() throws Exception {
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        String no = build(orders, "津C" + (10000 + System.nanoTime() % 90000), "9000");
        DataListView all = (DataListView) orders.findViewById(R.id.order_all_list);
        FragmentActivity details = details(all, no);
        OrderDetailsFragment form = (OrderDetailsFragment) details.getSupportFragmentManager().findFragmentByTag("order_details");
        // A positive width means the model field is laid out and can be seen and tapped.
        assertTrue(details.findViewById(R.id.order_details_carbrand_tv).getWidth() > 0); // the model, still to be picked, can be seen and tapped
        // The brand picker's answer, with brand, series and model, is passed straight to the
        // fragment as an activity result would be.
        form.onActivityResult(8193, Activity.RESULT_OK, new Intent().putExtra("extra_return_brand_id", 1)
                .putExtra("extra_return_brand_name", "大众").putExtra("extra_return_series_name", "帕萨特")
                .putExtra("extra_return_model_name", "1.8T 自动豪华版"));
        for (int code : new int[] { OrderDetailsFragment.REQUEST_SELLER_ADVISER_CODE, OrderDetailsFragment.REQUEST_BUYER_ADVISER_CODE }) {
            // Both the seller and the buyer adviser get the same contact.
            form.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("contact_username", "test01").putExtra("contact_name", "测试"));
        }
        ImagePathModel photo = new ImagePathModel();
        photo.originalPath = PublishTesting.photo(details, "contract.jpg");
        // The photo is handed over as if picked from the album.
        form.onResult(new ArrayList<ImagePathModel>(Arrays.asList(photo)), "from_album");
        int[] fields = { R.id.order_details_summoney_edt, R.id.contract_num_edit, R.id.contract_card_date_tv,
                R.id.contract_car_kilmeter_edit, R.id.contract_struck_price_edit, R.id.contract_service_tips_edit,
                R.id.seller_name_edit, R.id.seller_phone_edit, R.id.buyer_name_edit, R.id.buyer_phone_edit };
        String[] values = { "9500", "HT" + no, "2015-06", "3.5", "90000", "500", "张三", "13900000001", "李四", "13900000002" };
        // fields and values are paired by index, so both arrays must list the same number of
        // entries in the same order.
        for (int i = 0; i < fields.length; i++) ((TextView) details.findViewById(fields[i])).setText(values[i]);
        details.findViewById(R.id.order_info_save_btn).performClick();
        waitFor(details::isFinishing);

        // the list shows the amount the form saved, and the contract its uploaded photo
        waitFor(() -> "9500".equals(find(all, no).getTotal()));
        // The details page is opened again to read the contract's photos as the server now returns
        // them.
        HorizontalListView photos = (HorizontalListView) details(all, no).findViewById(R.id.order_details_picture_listView);
        waitFor(() -> ((ContractHorizListAdapter) photos.getAdapter()).getData().size() == 1);
        ImagePathModel shown = ((ContractHorizListAdapter) photos.getAdapter()).getData().get(0);
        // The photo's URL is the server address, /image and the stored file path.
        assertEquals(server.getAddress() + "/image" + shown.file_path, shown.url);
        // the photo's cell (after the add cell): its delete button and upload mark lie over the photo
        View cell = photos.getChildAt(1), picture = cell.findViewById(R.id.gallery_item_imageview_content);
        for (int mark : new int[] { R.id.gallery_item_imageview_delete, R.id.gallery_item_imageview_success }) {
            // A mark whose top lies above the photo's bottom overlaps the photo.
            assertTrue(cell.findViewById(mark).getTop() < picture.getBottom());
        }
    }

    /** Opens the listed order's details from its contract button, once they are loaded. */
    static FragmentActivity details(DataListView list, String no) throws Exception {
        // The order must be in the list's data before its row can be laid out and clicked.
        waitFor(() -> find(list, no) != null);
        row(list, no).findViewById(R.id.order_look).performClick();
        FragmentActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                waitForStarted(OrderDetailsActivity.class)).setup().get();
        // The page is returned only after its order number has loaded.
        waitFor(() -> no.equals(text(details, R.id.order_details_num_tv)));
        return details;
    }

    /** Builds an order from the list's add button; returns its number. */
    static String build(OrderActivity orders, String plate, String money) throws Exception {
        // The add button on the order list starts the build page.
        orders.findViewById(R.id.search_page_addorder).performClick();
        Activity build = Robolectric.buildActivity(OrderBuildActivity.class,
                waitForStarted(OrderBuildActivity.class)).setup().get();
        ((TextView) build.findViewById(R.id.orderbuild_et_carnum)).setText(plate);
        ((TextView) build.findViewById(R.id.orderbuild_et_moneynum)).setText(money);
        build.findViewById(R.id.orderbuild_bt_sure).performClick();
        Activity result = Robolectric.buildActivity(OrderBuildResultActivity.class,
                waitForStarted(OrderBuildResultActivity.class)).setup().get();
        // The order number is filled in from the server's reply, so the test waits for it before
        // reading it.
        waitFor(() -> text(result, R.id.orderresult_tv_ordernum).length() > 0);
        // The result text must report success.
        assertTrue(text(result, R.id.orderresult_tv_result).contains("成功"));
        return text(result, R.id.orderresult_tv_ordernum);
    }

    static Order find(DataListView list, String no) {
        // A linear scan of the list's data that skips non-order items; it returns null when no
        // order has the number.
        for (Object o : list.getData()) {
            if (o instanceof Order && no.equals(((Order) o).getOrder_id())) return (Order) o;
        }
        return null;
    }

    /** The laid-out row showing the order number. */
    static View row(DataListView list, String no) {
        // The list is measured and laid out at 480 by 8000 px, so it creates child views for its
        // rows. Only rows that fit in that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView num = (TextView) list.getChildAt(i).findViewById(R.id.order_num_tv);
            if (num != null && no.equals(num.getText().toString())) return list.getChildAt(i);
        }
        // Reaching here means no laid-out row shows the number, and the test fails with it named.
        throw new AssertionError("no row for " + no);
    }
}
