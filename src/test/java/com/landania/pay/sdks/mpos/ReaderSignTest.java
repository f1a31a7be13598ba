/*
 * Covers the electronic signature. The first test connects the simulated M35 and puts the success
 * flag and the caller's callback in BusinessData. It then opens EleSignFragment with a trade,
 * draws one stroke and confirms, fills a phone number on the upload page it starts, and sends. The
 * callback must report success, and the last data sent to the reader must hold a fixed command
 * sequence and the JBIG encoding of the signed bitmap. The second test checks that the receipt
 * page's back button stands out from its title bar and that pressing it closes the page.
 */
package com.landania.pay.sdks.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.ui.sign.EleSignFragment;
import com.landania.pay.sdks.mpos.ui.sign.EleSignUploadFragment;
import com.landania.pay.sdks.mpos.ui.sign.EleSignUploadSucessFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.jbigUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.zendalin.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderSignTest {
    @After
    public void disconnect() {
        new com.landania.pay.sdks.mpos.base.MposConnectHelper().closeDevice(com.landania.pay.sdks.mpos.base.MposConnectHelper.M35MODEL);
    }


    @Test
    public void signatureIsDrawnAndUploadedToTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MposHelper landi = MposHelperFactory.getMposHelperInstance(MposConnectHelper.M35MODEL);
        landi.initDevice(app, "");
        assertTrue(landi.openDevice(CommunicationManagerBase.READER_ADDRESS));
        TransferStation.setMposModel(app, MposConnectHelper.M35MODEL);
        final String[] result = new String[1];
        // The success flag and the callback sit on the shared BusinessData, so they are set before
        // the sign page opens.
        BusinessData.getInstance().setIsShowSuccess(0);
        BusinessData.getInstance().setCallback((code, message, extend) -> result[0] = code + " " + message);

        MposTransData trans = new MposTransData();
        trans.amount = "12.50";
        trans.cardNo = "6222020200000000018";
        Bundle extras = new Bundle();
        extras.putSerializable("mposTransData", trans);
        Intent intent = new Intent(app, SDKMainLayoutActivity.class).putExtra("fragmentBody", EleSignFragment.class.getName())
                .putExtra("hideWindowTitle", true).putExtras(extras);
        // visible() attaches the window, so the views are laid out and can take touch events.
        Activity sign = Robolectric.buildActivity(SDKMainLayoutActivity.class, intent).setup().visible().get();
        ViewGroup frame = (ViewGroup) sign.findViewById(R.id.ele_sign_mian_frame);
        // Firing the frame's pre-draw listeners lets anything waiting for the first draw run
        // before its first child is taken as the pad.
        frame.getViewTreeObserver().dispatchOnPreDraw();
        View pad = frame.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (10,10), move to (60,30) after 10 ms, up there after 20 ms, so the
        // pad holds a non-empty signature.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 30, 0));
        sign.findViewById(R.id.ele_sign_mian_confirm).performClick();

        // Confirming the signature starts the upload page as another SDKMainLayoutActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EleSignUploadFragment.class.getName(), next.getStringExtra("fragmentBody"));
        Activity upload = Robolectric.buildActivity(SDKMainLayoutActivity.class, next).setup().get();
        ((EditText) upload.findViewById(R.id.ele_sign_upload_et)).setText("13800138000");
        upload.findViewById(R.id.ele_sign_upload_get).performClick();
        CashierTest.waitFor(() -> result[0] != null);

        // The callback writes code and message with a space between them.
        assertEquals("1 交易成功", result[0]);
        String sent = MisposUtils.bytes2HexString(M35Apis.getLastSendData());
        assertTrue(sent.contains("0301FD"));
        // The expected bytes are encoded here the same way, from the bitmap BusinessData holds,
        // and must appear inside the last data sent.
        assertTrue(sent.contains(MisposUtils.bytes2HexString(jbigUtils.getInstance().saveBmpToJbgWithNoHead(BusinessData.getInstance().getBitmap()))));
    }

    @Test
    public void receiptsBackIsSeenOnItsTitleBarAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A callback that does nothing is set, so the receipt page has a listener to call.
        BusinessData.getInstance().setCallback((code, message, extend) -> { });
        MposTransData trans = new MposTransData();
        trans.amount = "12.50";
        Bundle extras = new Bundle();
        extras.putSerializable("mposTransData", trans);
        Intent intent = new Intent(app, SDKMainLayoutActivity.class).putExtra("fragmentBody", EleSignUploadSucessFragment.class.getName())
                .putExtra("hideWindowTitle", true).putExtra("hideHeader", true).putExtra("hideBottom", true).putExtras(extras);
        Activity receipt = Robolectric.buildActivity(SDKMainLayoutActivity.class, intent).setup().get();
        View back = receipt.findViewById(R.id.cmbc_sdk_backBtn);
        // The title bar's ColorDrawable color and the default color of the button's
        // GradientDrawable must differ, or the back button would not stand out from the bar.
        assertNotEquals(((ColorDrawable) ((View) back.getParent()).getBackground()).getColor(),
                ((GradientDrawable) back.getBackground()).getColor().getDefaultColor());
        back.performClick();
        // Pressing back finishes the receipt page.
        assertTrue(receipt.isFinishing());
    }
}
