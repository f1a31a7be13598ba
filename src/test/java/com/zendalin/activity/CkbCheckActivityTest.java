/*
 * Robolectric tests of the inspection booking form. A full booking is validated, submitted, shown
 * in the result panel and found in the booking list. The same plate is then refused both on
 * leaving the plate field and on submission, and a car picked from the user's sell cars fills in
 * model and plate. A second test checks that back on the loading dialog finishes the form and that
 * the later server refusal opens no further alert. fill imitates the user through each picker, and
 * bookings made here are removed from the shared stub server's ckb_order table afterwards.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.zendalin.model.CkbCheckModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CkbCheckActivityTest {

    /**
     * The 320 by 470 dp qualifier gives a small screen, so the check on the result buttons'
     * visibility covers a cramped layout.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void anInspectionIsBookedAndListed() throws Exception {
        StubServer server = ToolsTesting.login(RuntimeEnvironment.getApplication());
        try {
            // The booking steps live in bookAndList so the cleanup runs however they end.
            bookAndList();
        } finally {
            synchronized (server) { // the server outlives the test: leave its order list as found
                server.table("ckb_order").removeIf(r -> "京A12345".equals(r.get("car_number")));
            }
        }
    }

    private void bookAndList() throws Exception {
        CkbCheckActivity form = Robolectric.buildActivity(CkbCheckActivity.class).setup().get();
        // Submitting the empty form must show the plate field's alert.
        form.findViewById(R.id.ckb_check_btn_submit).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ckb_check_alert_brand).getVisibility());
        fill(form, "京A12345");
        form.findViewById(R.id.ckb_check_btn_submit).performClick();
        // The submission reaches the stub server asynchronously, so the test polls until the
        // result panel appears.
        ToolsTesting.await(() -> form.findViewById(R.id.ckb_check_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ckb_check_result_layout).getVisibility());
        // on a small screen too, the result lies over the form, its buttons in sight
        ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect returns false when no part of the view is visible on screen.
        assertTrue(form.findViewById(R.id.ckb_check_btn_continue).getGlobalVisibleRect(new android.graphics.Rect()));

        // The title bar option opens the user's booking list, and its started intent is used to
        // build the list activity.
        form.findViewById(R.id.title_bar_option).performClick();
        MyCkbCheckListActivity list = Robolectric.buildActivity(MyCkbCheckListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        DataListView orders = (DataListView) list.findViewById(R.id.myckb_check_list);
        // Waits until the list's first load has returned data.
        ToolsTesting.await(() -> orders.getData() != null && !orders.getData().isEmpty());
        // a row's car photo has its room, picture or not
        View row = orders.getAdapter().getView(1, null, orders);
        // Measuring at an exact 320 px width with unconstrained height lets the photo's width be
        // read without a full layout pass.
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.findViewById(R.id.ckbcheck_list_item_photo).getMeasuredWidth() > 0);
        // the search button beside the back button, not over it
        View back = list.findViewById(R.id.title_for_search_back_ib);
        assertTrue(back.getRight() > 0 && list.findViewById(R.id.title_for_search_search_bt).getLeft() >= back.getRight());
        // searching by the model, as the search box asks, lists the booking alone
        list.findViewById(R.id.title_for_search_search_bt).performClick();
        ((EditText) list.findViewById(R.id.title_for_search_input_et)).setText("帕萨特");
        list.findViewById(R.id.title_for_search_start_search_bt).performClick();
        // Waits for the search to settle, with one result and no load in flight, before the footer
        // text is read.
        ToolsTesting.await(() -> orders.getData().size() == 1 && !orders.getStatus().isLoading());
        CkbCheckModel first = (CkbCheckModel) orders.getData().get(0);
        assertEquals("大众 帕萨特 2015款 1.8T 自动豪华版", first.getTitle());
        assertEquals("待检测", first.getOrder_status_html());
        TextView footer = (TextView) orders.getFooterView(0).findViewById(R.id.pulldown_footer_text);
        // Once loading has ended, the footer must read the not_more_data string.
        assertEquals(list.getString(R.string.not_more_data), footer.getText().toString());

        // the booked plate typed again is reported as a repeat
        CkbCheckActivity again = Robolectric.buildActivity(CkbCheckActivity.class).setup().get();
        EditText plate = (EditText) again.findViewById(R.id.ckb_check_edit_brand);
        plate.setText("京A12345");
        // setText alone does not cause focus loss, so the listener is called directly, as leaving
        // the field would call it.
        plate.getOnFocusChangeListener().onFocusChange(plate, false);
        // The repeat check goes through the server, so the test waits until its dialog is showing.
        ToolsTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("该车牌已预约检测", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // and its submission is refused with the same words, booking nothing
        fill(again, "京A12345");
        // After fill, the type chooser is the latest alert. Remembering it lets the wait below
        // tell the refusal dialog apart from both the chooser and any progress dialog.
        AlertDialog typeChooser = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.ckb_check_btn_submit).performClick();
        ToolsTesting.await(() -> ShadowAlertDialog.getLatestAlertDialog() != typeChooser
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("该车牌已预约检测", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The result panel stays hidden, showing that the refused submission booked nothing.
        assertEquals(View.GONE, again.findViewById(R.id.ckb_check_result_layout).getVisibility());

        // a car picked from my sell cars (意向车辆) fills the form with its model and plate
        CkbCheckActivity picked = Robolectric.buildActivity(CkbCheckActivity.class).setup().get();
        // The sell-car picker itself is not run. Its result is delivered directly with car id 1001
        // and an empty local id.
        picked.findViewById(R.id.ckb_check_ygcar_layout).performClick();
        shadowOf(picked).receiveResult(shadowOf(picked).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_car_id", "1001").putExtra("extra_local_id", ""));
        TextView model = (TextView) picked.findViewById(R.id.ckb_check_text_cartype);
        // The model text fills only after car 1001 has been loaded, so it is polled until it is
        // not empty.
        ToolsTesting.await(() -> model.getText().length() > 0);
        assertEquals("大众 帕萨特 2015款 1.8T 自动豪华版", model.getText().toString());
        assertEquals("京A51001", ((EditText) picked.findViewById(R.id.ckb_check_edit_brand)).getText().toString());
    }

    @Test
    public void aRefusalAfterBackOnTheProgressShowsNoAlert() throws Exception {
        ToolsTesting.login(RuntimeEnvironment.getApplication());
        // tasks run at once: the order tip has answered before the pick, so only the car's reply closes the progress
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CkbCheckActivity form = Robolectric.buildActivity(CkbCheckActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.ckb_check_ygcar_layout).performClick();
        // Car 9999 is the id the server refuses, which gives the refusal this test waits for.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_car_id", "9999").putExtra("extra_local_id", ""));
        // The latest alert after the pick is the progress dialog shown while the car loads.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the progress closes the screen before the server refuses the car
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(form.isFinishing());
        // The refusal still arrives and closes the progress. Waiting for that gives the refusal
        // its chance to open an alert.
        ToolsTesting.await(() -> !progress.isShowing());
        // assertSame shows no alert was created after the progress, so the refusal on a finishing
        // screen showed nothing.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Fills the form as the user does: plate, model from the picker, address, tomorrow 10:00, 预检. */
    private static void fill(CkbCheckActivity form, String plate) {
        ((EditText) form.findViewById(R.id.ckb_check_edit_brand)).setText(plate);
        // The model picker is not run. Its result is delivered with brand, series and model ids
        // and names.
        form.findViewById(R.id.ckb_check_text_cartype).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_return_brand_id", 1)
                .putExtra("extra_return_series_id", 11).putExtra("extra_return_model_id", 111)
                .putExtra("extra_return_brand_name", "大众").putExtra("extra_return_series_name", "帕萨特")
                .putExtra("extra_return_model_name", "1.8T 自动豪华版"));
        ((EditText) form.findViewById(R.id.ckb_check_edit_address)).setText("北京市朝阳区");
        // the date from the picker, which starts at today and takes no earlier day
        form.findViewById(R.id.ckb_check_text_date).performClick();
        // Clicking the date field makes the date dialog the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is zero-based, which matches what updateDate expects.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The form writes the date as yyyy-M-d, so month and day carry no leading zero.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(tomorrow.getTime()),
                ((TextView) form.findViewById(R.id.ckb_check_text_date)).getText().toString());
        // the time from its picker; a tap on an hour spinner's + (where one is shown) must not throw
        form.findViewById(R.id.ckb_check_text_time).performClick();
        android.app.TimePickerDialog clock = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // The platform's increment id is looked up by name. getIdentifier gives 0 when there is
        // none, findViewById then returns null, and the tap is skipped.
        View plus = clock.findViewById(form.getResources().getIdentifier("increment", "id", "android"));
        if (plus != null) plus.performClick();
        // The time is set after the tap, so the tap's change cannot affect the asserted 10:00.
        clock.updateTime(10, 0);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10:00", ((TextView) form.findViewById(R.id.ckb_check_text_time)).getText().toString());
        form.findViewById(R.id.ckb_check_text_type).performClick();
        // Item 1 of the type chooser is the 预检 type that fill's description names.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }
}
