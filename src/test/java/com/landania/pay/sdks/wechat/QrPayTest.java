/*
 * Each test opens the cashier through CashierTest.open with an order encrypted by
 * PayGateServer.orderCipher, waits until the order number shows, then confirms payment. The trade
 * type decides what follows: "4" starts the QR page, "3" starts CaptureActivity directly, and "1"
 * shows a dialog with two ways. What the cashier sent is read back from the gate by path as JSON.
 * Scan pay is driven by handing a built NV21 frame that holds a QR code to the shadow camera's
 * preview callback.
 */
package com.landania.pay.sdks.wechat;

import static com.landania.pay.sdks.invoke.CashierTest.click;
import static com.landania.pay.sdks.invoke.CashierTest.open;
import static com.landania.pay.sdks.invoke.CashierTest.text;
import static com.landania.pay.sdks.invoke.CashierTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.Tool;
import com.landania.pay.sdks.wechat.camera.CameraManager;
import com.zendalin.activity.R;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.paygate.PayGateServer;

/** QR pay (show a code and poll) and scan pay (CaptureActivity with the shadow camera) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

    /**
     * Set in setUp; tests read the requests it recorded for each path through received.
     */
    PayGateServer gate;

    @Before
    public void setUp() throws Exception {
        gate = PayGateServer.start();
        // Reset before each test so the request counts asserted below come from this test alone.
        gate.reset();
        // the fake clock restarts with each test, the click debounce's last time does not
        ReflectionHelpers.setStaticField(Tool.class, "lastClickTime", 0L);
    }

    @Test
    public void qrPageShowsTheGivenAddressAndStaysUnpaidWhilePolling() throws Exception {
        ActivityController<SDKMainLayoutActivity> qr = openQrPage("M2026QR");
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.get().findViewById(R.id.iv_ErWeiMa)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // getPixels writes ARGB ints row by row with a stride of the width, the layout
        // RGBLuminanceSource reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("weixin://wxpay/bizpayurl?pr=M2026QR", decoded);

        waitFor(() -> gate.received("/appserver/query.do").size() >= 2);
        assertEquals("1", gate.received("/appserver/query.do").get(0).getString("tradeType"));
        assertFalse(qr.get().isFinishing());
        qr.pause().stop().destroy();
    }

    /**
     * After the first query, the scan icon is tapped and the page is paused, stopped, restarted
     * and resumed three times. With one poller the restarted page queries once more, for 2 in all;
     * a new poller for each return would query at once each time, for 1 + 3 = 4.
     */
    @Test
    public void qrPageComingBackFromTheScannerAgainAndAgainKeepsOnePoller() throws Exception {
        ActivityController<SDKMainLayoutActivity> qr = openQrPage("M2026BACK");
        waitFor(() -> gate.received("/appserver/query.do").size() == 1);

        click(qr.get(), R.id.iv_saoyisao);
        for (int i = 0; i < 3; i++) {
            qr.pause().stop().restart().resume();
        }
        // each poller queries at once and then every 3 s, so within the first second one poller asks once
        long settled = System.currentTimeMillis() + 1000;
        // waitFor serves as a one-second wall-clock pause here; the count is checked only after
        // it.
        waitFor(() -> System.currentTimeMillis() >= settled);
        assertEquals(2, gate.received("/appserver/query.do").size());
        qr.pause().stop().destroy();
    }

    @Test
    public void scannedCodeIsSentOnForPayment() throws Exception {
        Activity cashier = openReceiveOrder("3", "M2026SCAN");
        click(cashier, R.id.btn_pay_confirm);
        Intent scan = shadowOf(cashier).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        ((AudioManager) cashier.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        SurfaceView preview = capture.get().findViewById(R.id.preview_view);
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback gets surfaceCreated by hand, after which the camera read below exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Read from CameraManager's private field so the frame goes to the camera the activity
        // opened.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // The frame is sized from the camera's own preview size so its byte layout matches what
        // the decoder is given.
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), "134567890123456789"));

        waitFor(() -> !gate.received("/appserver/pay.do").isEmpty());
        JSONObject pay = gate.received("/appserver/pay.do").get(0);
        assertEquals("2", pay.getString("selectTradeType"));
        // payInfo carries the scanned text in Base64 with NO_WRAP.
        assertEquals("134567890123456789", new String(Base64.decode(pay.getString("payInfo"), Base64.NO_WRAP)));
        capture.pause().stop().destroy();
    }

    @Test
    public void payButtonWorksOnAPageOpenedRightAfterATap() throws Exception {
        // Records a tap just before the page opens; the pay button must still start
        // CaptureActivity rather than be taken as a second fast tap.
        Tool.isFastClick();
        Activity cashier = openReceiveOrder("3", "M2026TAP");
        click(cashier, R.id.btn_pay_confirm);
        assertEquals(CaptureActivity.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Trade type 1 shows a dialog; the label beside iv_saomazheng, its parent's second child, must
     * read 微信扫一扫, and iv_fanhui's background must not be white.
     */
    @Test
    public void weChatPayNamesItsTwoWaysAndATapOnAWaysNameStartsIt() throws Exception {
        Activity cashier = openReceiveOrder("1", "M2026WX");
        click(cashier, R.id.btn_pay_confirm);
        Dialog ways = ShadowDialog.getLatestDialog();
        assertNotEquals(Color.WHITE, ((GradientDrawable) ways.findViewById(R.id.iv_fanhui).getBackground()).getColor().getDefaultColor());
        TextView scan = (TextView) ((ViewGroup) ways.findViewById(R.id.iv_saomazheng).getParent()).getChildAt(1);
        assertEquals("微信扫一扫", scan.getText().toString());

        // Runs a second of the fake clock before touching, so work the dialog posted in that time
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        scan.getLocationInWindow(at);
        // Touches the label's centre in window coordinates. Down and up 50 ms apart at one point
        // make a tap, dispatched through the dialog's decor view so that whichever view handles
        // that point gets it, not only the label's own listener.
        float x = at[0] + scan.getWidth() / 2f, y = at[1] + scan.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ways.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ways.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CaptureActivity.class.getName(), shadowOf(cashier).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a receive order for the trade type with amount 5000, shown as ￥50.00, a hundredth of
     * it, and waits until the cashier shows seq as the order number; the result callback does
     * nothing.
     */
    private Activity openReceiveOrder(String tradeType, String seq) throws Exception {
        JSONObject order = new JSONObject().put("defaultTradeType", tradeType).put("selectTradeType", tradeType)
                .put("amount", "5000").put("merchantSeq", seq).put("merchantName", "车商宝").put("orderInfo", "二手车订金");
        Activity cashier = open(PayGateServer.orderCipher(order), "0", (code, message, extend) -> { });
        waitFor(() -> cashier.findViewById(R.id.tv_orderNo) != null && text(cashier, R.id.tv_orderNo).equals(seq));
        assertEquals("￥50.00", text(cashier, R.id.tv_order_money));
        return cashier;
    }

    /** Confirms a QR receive order at the cashier and opens the QR page it starts. */
    private ActivityController<SDKMainLayoutActivity> openQrPage(String seq) throws Exception {
        Activity cashier = openReceiveOrder("4", seq);
        click(cashier, R.id.btn_pay_confirm);
        // The start is recorded on the application, so the test waits there and builds the QR page
        // from that Intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SDKMainLayoutActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** An NV21 preview frame whose luminance shows the QR code of the text. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds width*height luma bytes, then half as many chroma bytes; for 640x480 that is
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All luma is set to white and all chroma to 128, the neutral value, so only the dark
        // modules written below form the image.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // The code takes three quarters of the shorter side and is centred; for 640x480 that gives
        // side 360, left 140 and top 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Only luma is written, one byte per pixel at row top + y and column left + x;
                    // 0 makes a module black.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
