/*
 * Drives the pay-order cashier end to end under Robolectric. Before each test a PayGateServer is
 * started, reset and given one card with a phone number. openPayOrder encrypts an order and passes
 * it through SDKTrade.invokePaySDK, which starts SDKMainLayoutActivity. The tests type the card
 * fields, click the SMS-code and pay buttons, then check the requests the gateway recorded and the
 * toast and dialogs shown. The static helpers open, waitFor, click, type and text are also called
 * by the reader tests, and waitFor is what lets background replies reach the main looper.
 */
package com.landania.pay.sdks.invoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.zendalin.activity.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.paygate.PayGateServer;

/** The pay-order cashier: invokePaySDK, card details, SMS code and payment against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    /**
     * The one card the gateway knows in each test; the SMS code is later read back from the
     * gateway under this number.
     */
    static final String CARD = "6226090000000048";
    PayGateServer gate;

    @Before
    public void setUp() throws Exception {
        gate = PayGateServer.start();
        // Reset runs before each test, so the request counts asserted through received() come only
        // from this test.
        gate.reset();
        gate.addCard(CARD, "13800138000");
    }

    @Test
    public void invokePaySdkOpensTheOrderPageWithMoneyAndNumber() throws Exception {
        Activity cashier = openPayOrder(new StringBuilder());

        // The order carries "12345" as its amount, and the page shows it divided by 100 as 123.45.
        assertEquals("￥123.45元", text(cashier, R.id.tv_order_money));
        assertEquals("M20260001", text(cashier, R.id.tv_orderNo2));
        // Opening the order must cost exactly one request to this path.
        assertEquals(1, gate.received("/trans/service.do").size());
        // with the order's details opened the page scrolls, so the SMS code row keeps its height
        cashier.findViewById(R.id.rel_shanghu).performClick();
        // Idling the main looper runs the layout pass started by the click, so getHeight reflects
        // the expanded page.
        shadowOf(Looper.getMainLooper()).idle();
        View getCode = cashier.findViewById(R.id.minsheng_btn_getcode);
        assertEquals(getCode.getLayoutParams().height, getCode.getHeight());
    }

    @Test
    public void cardPaymentSendsCodeAndPayRequestsAndShowsTheDecline() throws Exception {
        Activity cashier = openPayOrder(new StringBuilder());
        payWithCard(cashier);
        // Payment finishes off the main thread, so the test polls until a dialog holding the
        // error-code view exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_code) != null);

        // The first PAY_I001 request is the SMS-code request, and it carries the typed card number
        // and the certificate type the SDK maps from the typed value.
        JSONObject codeRequest = gate.received("PAY_I001").get(0);
        assertEquals(CARD, codeRequest.getString("cardNum"));
        assertEquals("ZR01", codeRequest.getString("certType"));
        assertEquals("123.45", codeRequest.getString("amount"));
        // The pay request PAY_T001 must echo the code the gateway issued for this card.
        assertEquals(gate.smsCode(CARD), gate.received("PAY_T001").get(0).getString("checkCode"));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast masks the middle four digits of the phone number: 13800138000 becomes
        // 138****8000.
        assertEquals("已向手机号138****8000发送短信", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        Dialog failure = ShadowDialog.getLatestDialog();
        // Without setPaid(true) the gateway declines, and the dialog shows the decline's code and
        // message.
        assertEquals("PAY_DECLINED", ((TextView) failure.findViewById(R.id.tv_error_code)).getText().toString());
        assertEquals("交易被拒绝：余额不足", ((TextView) failure.findViewById(R.id.tv_error_message)).getText().toString());
    }

    @Test
    public void paidCardPaymentReportsSuccessToTheCaller() throws Exception {
        gate.setPaid(true);
        StringBuilder result = new StringBuilder();
        Activity cashier = openPayOrder(result);
        payWithCard(cashier);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mypay_btn_success) != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.mypay_btn_success).performClick();
        // The listener appends code then message, so success reads as "1" followed by the success
        // text.
        assertEquals("1交易成功", result.toString());
        // Clicking the success button also closes the cashier.
        assertTrue(cashier.isFinishing());
    }

    /**
     * The order of steps matters: the SMS code exists only after the get-code click, so the test
     * waits for the gateway to issue one before typing it and confirming.
     */
    private void payWithCard(Activity cashier) throws Exception {
        type(cashier, R.id.et_cardNum, CARD);
        type(cashier, R.id.et_custName, "张三");
        type(cashier, R.id.et_certType, "身份证");
        type(cashier, R.id.et_certifId, "110101199001011234");
        click(cashier, R.id.minsheng_btn_getcode);
        waitFor(() -> gate.smsCode(CARD) != null);
        type(cashier, R.id.minsheng_et_messagecodes, gate.smsCode(CARD));
        click(cashier, R.id.btn_pay_confirm);
    }

    @Test
    public void emptyCardNumberIsRefused() throws Exception {
        Activity cashier = openPayOrder(new StringBuilder());
        type(cashier, R.id.et_custName, "张三");
        type(cashier, R.id.et_certType, "身份证");
        type(cashier, R.id.et_certifId, "110101199001011234");
        type(cashier, R.id.minsheng_et_messagecodes, "123456");

        assertFalse(cashier.findViewById(R.id.minsheng_btn_getcode).isEnabled());
        assertFalse(cashier.findViewById(R.id.btn_pay_confirm).isEnabled());
        assertTrue(gate.received("PAY_I001").isEmpty());
    }

    private Activity openPayOrder(StringBuilder result) throws Exception {
        // The amount is a string in the same hundredths unit (12345 shows as 123.45), and
        // contractId matches the suffix of selectTradeType.
        JSONObject order = new JSONObject().put("defaultTradeType", "10030002").put("selectTradeType", "10030002:CT0001")
                .put("amount", "12345").put("merchantSeq", "M20260001").put("subject", "车商宝").put("body", "二手车订金")
                .put("contractId", "CT0001");
        // The order itself travels encrypted through PayGateServer.orderCipher, inside the
        // businessContext of the outer JSON.
        String orderinfo = new JSONObject().put("merchantNum", "MER001").put("merchantSeq", "M20260001")
                .put("businessContext", PayGateServer.orderCipher(order)).toString();
        // The listener writes code and message into the caller's StringBuilder, which
        // paidCardPaymentReportsSuccessToTheCaller later reads.
        final Activity cashier = open(orderinfo, "1", (code, message, extend) -> result.append(code).append(message));
        // The order number is filled only after the gateway answers, so its text is the sign that
        // the page has loaded.
        waitFor(() -> cashier.findViewById(R.id.tv_orderNo2) != null && text(cashier, R.id.tv_orderNo2).length() > 0);
        return cashier;
    }

    /** Calls invokePaySDK as the app does and starts the cashier it asks for. */
    public static Activity open(String orderinfo, String tradeType, TradeListener listener) {
        // invokePaySDK does not show a screen itself; it only queues an intent. The next two lines
        // take that intent, check it targets SDKMainLayoutActivity, and build the activity from
        // it.
        SDKTrade.getInstance().invokePaySDK(RuntimeEnvironment.getApplication(), orderinfo, tradeType, listener);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SDKMainLayoutActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SDKMainLayoutActivity.class, started).setup().get();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times with a 10 ms sleep, about ten seconds in all. Each round idles
        // the main looper so callbacks posted from other threads run.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, and the test fails with "timed out" if it is still
        // false.
        assertTrue("timed out", condition.call());
    }

    public static void click(Activity activity, int id) {
        // Advancing the main looper by one second first lets delayed UI work settle.
        // checkedPerformClick then fails unless the view can really be clicked, for example when
        // it is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = activity.findViewById(id);
        shadowOf(button).checkedPerformClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
