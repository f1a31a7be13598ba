/*
 * Robolectric tests for paying an order: card payment handed to the pay SDK with its amount, the
 * agreement tick, refusal of an amount above what is unpaid, continuing from the pay result, QR
 * payments settled by the pay gateway, and the WeChat answer page. Each test is logged in against
 * the stub backend by login. payBuiltOrder and choose bring a test to the pay-submit page. Started
 * activities are not launched by the framework. waitForStarted takes the captured intent, and the
 * test builds that activity itself. waitFor polls by idling the main looper between checks. The
 * gateway's paid flag is shared with later tests, so tests that set it reset it in a finally
 * block.
 */
package com.zendalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn._273.framework.widget.DataListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendalin.activity.wxapi.WXPayEntryActivity;
import com.zendalin.huishoukuan.PayResultActivity;
import com.zendalin.improve.webkit.BaseBridge;
import com.zendalin.util.PayUtil;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.model.OrderBuild;
import com.zendalin.model.Payment;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.StubServer;
import stub.paygate.PayGateServer;

/** Paying an order: from the built order's pay button through the pay-type choice to the pay SDK or the QR page. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server and holds a passport, so the screens' requests are
        // authorized.
        server = login();
    }

    @Test
    public void cardPayHandsTheOrderToThePaySdk() throws Exception {
        // The agreement table is emptied, so the final wait can only pass if this payment records
        // an agreement.
        synchronized (server) {
            server.table("agreed").clear();
        }
        Activity submit = payBuiltOrder(0);
        String orderNo = text(submit, R.id.tv_confirm_order_id);
        // 2500 is the fee payBuiltOrder gives the order, and nothing is paid yet.
        assertEquals("2500", text(submit, R.id.tv_notpay_amount));
        // the agreement is not given yet: paying waits for the tick
        assertFalse(submit.findViewById(R.id.btn_confirm_swipecard).isEnabled());
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("1000.5");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();

        Intent cashier = waitForStarted(SDKMainLayoutActivity.class);
        assertEquals("0", cashier.getStringExtra("tradeType"));
        // The SDK's context extra is Base64 of UTF-8 JSON holding the order.
        JSONObject order = new JSONObject(new String(Base64.decode(cashier.getStringExtra("context"), Base64.DEFAULT), "UTF-8"));
        // The merchant sequence is the order number with more after it, so it is compared by
        // prefix.
        assertTrue(order.getString("merchantSeq").startsWith(orderNo));
        // The amount goes to the SDK in hundredths: 1000.5 × 100 = 100050.
        assertEquals("100050", order.getString("amount"));
        waitFor(() -> { synchronized (server) { return !server.table("agreed").isEmpty(); } });
    }

    @Test
    public void continuePayOnThePayResultOffersThePayTypes() throws Exception {
        PayGateServer.start(); // the cashier opened below talks to the pay gateway
        Activity submit = payBuiltOrder(0);
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("1000");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();
        // the user leaves the cashier unpaid: the SDK reports it and the app shows the pay result
        Robolectric.buildActivity(SDKMainLayoutActivity.class, waitForStarted(SDKMainLayoutActivity.class)).setup().destroy();
        Activity result = Robolectric.buildActivity(PayResultActivity.class, waitForStarted(PayResultActivity.class)).setup().get();
        waitFor(() -> text(result, R.id.pay_result_unpay_amt_tv).contains("2500"));
        assertEquals("已付金额：￥0", text(result, R.id.pay_result_paid_amt_tv)); // the code gives the ￥
        // The current dialog is kept so that the wait below needs a new one. A ProgressDialog is
        // an AlertDialog, so loading dialogs are left out.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        result.findViewById(R.id.continue_pay_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Picking the first pay type must lead back to the pay-submit page.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitForStarted(OrderPaySubmitActivity.class);
    }

    @Test
    public void aWeChatQrPaymentMadeInTheCashierIsRecordedOnTheOrder() throws Exception {
        PayGateServer gate = PayGateServer.start();
        Activity submit = payBuiltOrder(0);
        String orderNo = text(submit, R.id.tv_confirm_order_id);
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("70.3");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();
        Activity cashier = Robolectric.buildActivity(SDKMainLayoutActivity.class, waitForStarted(SDKMainLayoutActivity.class)).setup().get();
        // The pay-style row exists only after the gateway has answered, so it is awaited before
        // being clicked.
        waitFor(() -> cashier.findViewById(R.id.rel_paystyle) != null); // shown once the gateway answers the order
        CashierTest.click(cashier, R.id.rel_paystyle);
        ListView styles = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_paystyle);
        styles.performItemClick(null, 3, 3); // 微信二维码
        CashierTest.click(cashier, R.id.btn_pay_confirm);
        // The QR payment opens a second cashier activity, found by waiting for the next start of
        // the same class.
        ActivityController<SDKMainLayoutActivity> qr = Robolectric.buildActivity(SDKMainLayoutActivity.class,
                waitForStarted(SDKMainLayoutActivity.class)).setup();
        try {
            gate.setPaid(true); // the payer pays; the cashier's poll finds the trade settled
            // The wait ends once a payment row for this order appears on the stub backend.
            waitFor(() -> !server.select("payment", "order_no", orderNo).isEmpty());
        } finally {
            gate.setPaid(false);
            // The gateway is reset and the QR page destroyed even if the wait times out.
            qr.pause().stop().destroy();
        }
        assertEquals("70.3", server.select("payment", "order_no", orderNo).get(0).get("fee"));
    }

    @Test
    public void amountAboveTheUnpaidIsRefused() throws Exception {
        Activity submit = payBuiltOrder(0);
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("2500.01");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();
        // 2500.01 is 0.01 above the unpaid 2500. The field is cleared instead of the cashier being
        // started.
        assertEquals("", text(submit, R.id.et_pay_amount));
        // Idling first gives any posted start the chance to be queued, so the null check is
        // meaningful.
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatPayAnswerOpensTheFailOrSuccessPage() throws Exception {
        Activity top = Robolectric.buildActivity(OrderActivity.class).setup().get();
        WebView web = new WebView(top);
        String req = "{\"prepayid\":\"wx1\",\"success_url\":\"http://pay/ok\",\"fail_url\":\"http://pay/fail\"}";
        try {
            // Each round first makes the WeChat stub answer unpaid, then paid.
            for (boolean paid : new boolean[] { false, true }) {
                WXAPIFactory.setPaidForTest(paid);
                new BaseBridge().invoke(web, "wx_pay", req);
                Activity answer = Robolectric.buildActivity(WXPayEntryActivity.class,
                        waitForStarted(WXPayEntryActivity.class)).setup().get();
                // The answer page finishes itself once it has handled the reply.
                assertTrue(answer.isFinishing());
                assertEquals(paid ? "http://pay/ok" : "http://pay/fail", shadowOf(web).getLastLoadedUrl());
                // The static success URL must be cleared after use, so it cannot affect the next
                // payment.
                assertEquals(null, PayUtil.successUrl);
            }
        } finally {
            // The stub's paid flag is static, so it is reset for later tests.
            WXAPIFactory.setPaidForTest(false);
        }
    }

    /** Builds an order of 2500, presses its pay button, picks the channel and opens the pay-submit page. */
    Activity payBuiltOrder(int channel) throws Exception {
        // The order carries a plate and a fee of 2500. The result page then fetches its order
        // number.
        OrderBuild build = new OrderBuild();
        build.setCarNumber("京A12345");
        build.setFee(2500);
        Activity result = Robolectric.buildActivity(OrderBuildResultActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), OrderBuildResultActivity.class)
                .putExtra(OrderBuildResultActivity.EXTRA_DATA_ORDER_BUILD, build)).setup().get();
        waitFor(() -> text(result, R.id.orderresult_tv_ordernum).length() > 0);
        // The result page's confirm button opens the pay-type choice.
        result.findViewById(R.id.orderresult_btn_sure).performClick();
        return choose(channel);
    }

    /** Picks the channel in the pay-type choice and opens the pay-submit page. */
    static Activity choose(int channel) throws Exception {
        // Loading dialogs are skipped; the choice is the first other alert dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // channel is the row index in the pay-type list.
        dialog.getListView().performItemClick(null, channel, channel);
        Activity submit = Robolectric.buildActivity(OrderPaySubmitActivity.class,
                waitForStarted(OrderPaySubmitActivity.class)).setup().get();
        // The page is ready when its content is visible and the unpaid amount is filled. The pay
        // button must also be enabled, or the agreement row shown for the tick the button waits
        // on.
        waitFor(() -> submit.findViewById(R.id.ll_confirm_content).getVisibility() == View.VISIBLE
                && text(submit, R.id.tv_notpay_amount).length() > 0 && (submit.findViewById(R.id.btn_confirm_swipecard)
                .isEnabled() || submit.findViewById(R.id.ll_agree).getVisibility() == View.VISIBLE));
        return submit;
    }

    @Test
    public void qrPaymentsShowTheirCodeAndAreRecordedOnceTheGatewaySettlesThem() throws Exception {
        PayGateServer gate = PayGateServer.start();
        OrderActivity orders = ToolsTesting.fromTools("car273://app/cheFuBao", OrderActivity.class);
        double balance = balance(orders);
        // The plate gets a number from 10000 up, for example 1234 as the remainder gives 11234, so
        // repeated runs rarely clash on one server.
        String no = OrderTest.build(orders, "京Q" + (10000 + System.nanoTime() % 90000), "2500");
        DataListView unpaid = (DataListView) orders.findViewById(R.id.order_remains_list);
        try {
            gate.setPaid(false);
            // Two payments, 300 by WeChat and 1000 by Alipay, total 1300, which leaves 2500 - 1300
            // = 1200 unpaid.
            ActivityController<OrderOtherPayActivity> weChat = qrPay(unpaid, no, 1, "300");
            // the customer's wallet opens the code's content: declined while unpaid, settled once paid
            String content = shownCode(weChat.get());
            // The gateway's status is R while unpaid and S once paid.
            assertEquals("R", payAt(content));
            // Idling lets any reaction to the declined status run before the success layout is
            // checked.
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, weChat.get().findViewById(R.id.success_order_layout).getVisibility());
            gate.setPaid(true);
            assertEquals("S", payAt(content));
            waitFor(() -> weChat.get().findViewById(R.id.success_order_layout).getVisibility() == View.VISIBLE);
            // the success stays on screen for 5 s, then the page closes
            assertFalse(weChat.get().isFinishing());
            // Idling with a five-second time advance runs the delayed close.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertTrue(weChat.get().isFinishing());
            weChat.destroy();
            ActivityController<OrderOtherPayActivity> aliPay = qrPay(unpaid, no, 2, "1000");
            assertEquals("S", payAt(shownCode(aliPay.get())));
            waitFor(() -> aliPay.get().findViewById(R.id.success_order_layout).getVisibility() == View.VISIBLE);
            aliPay.destroy();
        } finally {
            gate.setPaid(false);
        }
        // the list, the order's payment records and the pre-deposit balance show the two payments
        waitFor(() -> "1200".equals(OrderTest.find(unpaid, no).getRemains()));
        // Paid totals 300 + 1000 = 1300.
        assertEquals("1300", OrderTest.find(unpaid, no).getPays());
        OrderTest.row(unpaid, no).findViewById(R.id.order_look).performClick();
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, waitForStarted(OrderDetailsActivity.class)).setup().get();
        details.findViewById(R.id.order_payment_tab).performClick();
        DataListView records = (DataListView) details.findViewById(R.id.order_payment_list);
        waitFor(() -> records.getData() != null && records.getData().size() == 2);
        Payment first = (Payment) records.getData().get(0), second = (Payment) records.getData().get(1);
        // Both handling fees are 0.6% of their payment: 300 × 0.006 = 1.80 and 1000 × 0.006 =
        // 6.00.
        assertEquals("微信支付 300 1.80", first.getPayChannel() + " " + first.getFee() + " " + first.getHandlingFee());
        assertEquals("支付宝支付 1000 6.00", second.getPayChannel() + " " + second.getFee() + " " + second.getHandlingFee());
        // A newly opened order list reads the balance again. It must have risen by the 1300 paid,
        // within a tolerance for double rounding.
        assertEquals(balance + 1300, balance(Robolectric.buildActivity(OrderActivity.class).setup().get()), 0.001);

        // the amount lowered to what is paid: the order is paid, with no pay button
        synchronized (server) {
            // Setting contract_status to 2 on the backend row makes the amount editable on the
            // details page.
            server.select("order", "order_no", no).get(0).put("contract_status", 2);
        }
        DataListView all = (DataListView) orders.findViewById(R.id.order_all_list);
        Activity change = OrderTest.details(all, no);
        ((TextView) change.findViewById(R.id.order_details_summoney_edt)).setText("1300");
        change.findViewById(R.id.order_details_submit_tv).performClick();
        waitFor(() -> "1300".equals(OrderTest.find(all, no).getTotal()));
        assertEquals("已付款", OrderTest.find(all, no).getStatus_text());
        assertEquals(View.GONE, OrderTest.row(all, no).findViewById(R.id.order_pay).getVisibility());
    }

    /** Pays amount of the listed order through the QR channel: its pay button, the channel, the amount; the code's page. */
    static ActivityController<OrderOtherPayActivity> qrPay(DataListView list, String no, int channel, String amount) throws Exception {
        // The order shows up in the list asynchronously, so it is awaited before its row is laid
        // out.
        waitFor(() -> OrderTest.find(list, no) != null);
        OrderTest.row(list, no).findViewById(R.id.order_pay).performClick();
        Activity submit = choose(channel);
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText(amount);
        // The tick is clicked only while the button is disabled; clicking it again could untick an
        // agreement already given.
        if (!submit.findViewById(R.id.btn_confirm_swipecard).isEnabled()) submit.findViewById(R.id.cb_agree).performClick();
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();
        // The controller is returned instead of the activity, so callers can destroy the page when
        // done.
        return Robolectric.buildActivity(OrderOtherPayActivity.class, waitForStarted(OrderOtherPayActivity.class)).setup();
    }

    /** The text of the QR code the page shows; it names the payment's merchant sequence. */
    static String shownCode(OrderOtherPayActivity page) throws Exception {
        ImageView image = (ImageView) page.findViewById(R.id.iv_order_qrcode);
        // The code image is set once the page has it, as a BitmapDrawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, as RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The pixels are binarized and decoded by the QR reader, which throws if it finds no code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The code's text must end with the order number shown on the page, given as merchantSeq.
        assertTrue(text.endsWith("merchantSeq=" + text(page, R.id.tv_orderNo)));
        return text;
    }

    /** Opens a code's pay content as the payer's wallet does; returns the trade status. */
    static String payAt(String content) throws Exception {
        // A plain GET of the code's content URL, as a payer's wallet would make.
        java.net.HttpURLConnection wallet = (java.net.HttpURLConnection) new java.net.URL(content).openConnection();
        try (java.util.Scanner reply = new java.util.Scanner(wallet.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body, which is parsed for its trade status.
            return new JSONObject(reply.useDelimiter("\\A").next()).getString("tradeStatus");
        }
    }

    /** The pre-deposit account's balance, opened from the order list's tip. */
    static double balance(OrderActivity orders) throws Exception {
        // The tip is shown only once the order list has loaded its account data.
        waitFor(() -> orders.findViewById(R.id.order_top_tip).getVisibility() == View.VISIBLE);
        orders.findViewById(R.id.order_top_tip).performClick();
        Activity account = Robolectric.buildActivity(PredepositActivity.class, waitForStarted(PredepositActivity.class)).setup().get();
        assertEquals("测试门店预存款账户", text(account, R.id.predeposit_account_name_tv));
        assertEquals("民生银行 6226000000000001", text(account, R.id.predeposit_account_bank_tv));
        assertEquals("测试门店", text(account, R.id.predeposit_account_num_tv));
        // The amount is shown with the yuan sign after it, which is stripped before parsing.
        return Double.parseDouble(text(account, R.id.predeposit_money_tv).replace("元", ""));
    }

    /** Logs in as the stub server's user the way the app does: user.login, its passport kept in ConfigHelper. */
    static StubServer login() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // a token the app already holds, so that it asks no api.getToken
        ConfigHelper.getInstance(app).saveKey("api_token", "t");
        ConfigHelper.getInstance(app).saveLongKey("api_token_time", System.currentTimeMillis());
        // The password is sent as its MD5 hash, as the app's login form sends it.
        String reply = ApiRequest.login(app, java.util.Arrays.asList(new BasicNameValuePair("account_id", StubServer.USER),
                new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD))));
        // The passport is taken out of the reply's data and stored where the app's later requests
        // read it.
        ConfigHelper.getInstance(app).saveKey("passport", HttpToolkit.parseResponoseData(app, reply));
        return server;
    }

    static Intent waitForStarted(Class<?> activity) throws Exception {
        // A one-element array lets the lambda set the result.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Each round drains the whole queue of started activities. Intents for other classes
            // are dropped, and of several matches the last one is kept.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 750 rounds with 20 ms sleeps come to about 15 s, plus the idling time.
        for (int i = 0; i < 750; i++) {
            // The looper is idled before each check, so posted callbacks and replies run before
            // the condition is read.
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView; any other view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
