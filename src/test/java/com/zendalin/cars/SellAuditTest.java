/*
 * Checks the audit flow for car 1003 on the detail screen, driven against the stub server after
 * login. First a rejection: the dialog must refuse a blank reason and must send a typed one, which
 * lands in the car's server row as check_remark. The outcome notice must then show, and the reason
 * must appear in the status popup of a newly opened detail screen. Then, on the car marked
 * stopped, a pass must set car_status back. The row map is read after each server action and its
 * fields are put back in the finally block.
 */
package com.zendalin.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.model.Business;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SellAuditTest {

    @Test
    public void rejectingAnAuditAndPassingACancelStopChangeTheCarOnTheServer() throws Exception {
        StubServer server = CarsTests.start();
        CarsTests.logIn();
        // The row is fetched once and read again after each server call; the later asserts on
        // car.get only hold because this map is the row the server itself updates.
        final Map<String, Object> car = server.select("sale", "id", "1003").get(0);
        try {
            // Type 1 opens the screen with the reject and pass buttons used below; the later pass
            // step uses type 56 on the same car.
            Activity detail = audit(1);
            detail.findViewById(R.id.auditing_btn_reject).performClick();
            Dialog reject = ShadowDialog.getLatestDialog();
            View reason = reject.findViewById(R.id.dialog_edt);
            // Layout only runs once the main looper idles, and until then the field's width is
            // still 0.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // Integer division sets the bar, e.g. on a 480-pixel-wide display the field needs at
            // least 241 pixels.
            assertTrue(reason.getWidth() > reason.getResources().getDisplayMetrics().widthPixels / 2); // room to type the reason
            // OK is found by its label text inside the dialog's own view tree, pressed here with
            // the reason still empty.
            MySellCarScreenTest.find(reject.getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
            TextView refused = (TextView) reject.findViewById(R.id.dialog_alert_tv); // a blank reason is refused
            assertEquals(View.VISIBLE, refused.getVisibility());
            assertEquals("请输入驳回原因", refused.getText().toString());
            ((EditText) reject.findViewById(R.id.dialog_edt)).setText("照片不清楚");
            MySellCarScreenTest.find(reject.getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
            // The reject is answered asynchronously, so this waits until the newest dialog is one
            // holding a dialog_msg view, which is where the outcome text is read.
            CarsTests.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null);
            assertEquals("照片不清楚", car.get("check_remark"));
            TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
            assertEquals("审核已驳回", notice.getText().toString()); // the notice tells the outcome
            // the car's status bar then lists the reason
            Activity shown = Robolectric.buildActivity(ShowSellCarDetailActivity.class, new Intent()
                    .putExtra(ShowSellCarDetailActivity.FromWhere, 1).putExtra("extra_car_id", "1003")).setup().get();
            // The status arrow only shows once this second screen has loaded the car, so clicking
            // the status bar earlier would find nothing to list.
            View arrow = shown.findViewById(R.id.action_status_arrows);
            CarsTests.await(arrow::isShown);
            shown.findViewById(R.id.status_layout).performClick();
            // The status list is a popup window, reached through the application's shadow rather
            // than the activity's views.
            android.widget.ListView reasons = (android.widget.ListView) org.robolectric.Shadows.shadowOf(shown.getApplication())
                    .getLatestPopupWindow().getContentView().findViewById(R.id.status_lv);
            assertEquals("审核未通过：照片不清楚", ((com.zendalin.model.SellCarStatusDetails) reasons.getItemAtPosition(0)).getText());

            car.put("car_status", "3");  // the car was stopped
            // The same car is opened again with business type 56, so that the pass button answers
            // the stop.
            detail = audit(56);
            detail.findViewById(R.id.auditing_btn_pass).performClick();
            MySellCarScreenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.ok)).performClick();
            // The progress dialog is kept so the wait can demand a later dialog too, not merely
            // the changed server row.
            Dialog progress = ShadowDialog.getLatestDialog();
            CarsTests.await(() -> "1".equals(car.get("car_status")) && ShadowDialog.getLatestDialog() != progress);
            assertEquals("1", car.get("car_status")); // and the page has shown the answer
        } finally {
            // These fields are set here whether the test passed or failed, so later tests using
            // car 1003 find fixed values.
            car.put("check_status", "1");
            car.remove("check_remark");
            car.put("car_status", "1");
            car.put("status_show", "在售");
        }
    }

    /**
     * Wraps car 1003 in a Business with id 8 and the given type, opens the detail screen with
     * FromWhere 4, and returns only after the car type text is non-empty, so callers can click its
     * buttons at once.
     */
    private static Activity audit(int type) throws Exception {
        Business business = new Business();
        business.setId(8);
        business.setCarId("1003");
        business.setInfoId("1003");
        business.setBusinessType(type);
        Intent intent = new Intent().putExtra(ShowSellCarDetailActivity.FromWhere, 4)
                .putExtra("extra_car_id", "1003").putExtra("DataDetail", business);
        Activity detail = Robolectric.buildActivity(ShowSellCarDetailActivity.class, intent).setup().get();
        final TextView shown = (TextView) detail.findViewById(R.id.show_sell_car_type);
        CarsTests.await(() -> shown.getText().length() > 0);
        return detail;
    }
}
