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
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zendalin.activity.wxapi.WXPayEntryActivity;
import com.zendalin.huishoukuan.PayResultActivity;
import com.zendalin.improve.webkit.BaseBridge;
import com.zendalin.util.PayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.model.OrderBuild;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.MD5;

import java.util.concurrent.Callable;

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
        server = login();
    }

    @Test
    public void cardPayHandsTheOrderToThePaySdk() throws Exception {
        synchronized (server) {
            server.table("agreed").clear();
        }
        Activity submit = payBuiltOrder(0);
        String orderNo = text(submit, R.id.tv_confirm_order_id);
        assertEquals("2500", text(submit, R.id.tv_notpay_amount));
        // the agreement is not given yet: paying waits for the tick
        assertFalse(submit.findViewById(R.id.btn_confirm_swipecard).isEnabled());
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("1000.5");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();

        Intent cashier = waitForStarted(SDKMainLayoutActivity.class);
        assertEquals("0", cashier.getStringExtra("tradeType"));
        JSONObject order = new JSONObject(new String(Base64.decode(cashier.getStringExtra("context"), Base64.DEFAULT), "UTF-8"));
        assertTrue(order.getString("merchantSeq").startsWith(orderNo));
        assertEquals("100050", order.getString("amount"));
        waitFor(() -> { synchronized (server) { return !server.table("agreed").isEmpty(); } });
    }

    @Test
    public void qrPayShowsTheCodeAndStaysUnpaid() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Activity submit = payBuiltOrder(1);
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("300");
        submit.findViewById(R.id.cb_agree).performClick();
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();

        ActivityController<OrderOtherPayActivity> qr = Robolectric.buildActivity(OrderOtherPayActivity.class,
                waitForStarted(OrderOtherPayActivity.class)).setup();
        assertEquals("微信支付", text(qr.get(), R.id.title_tv));
        assertEquals("¥300.0", text(qr.get(), R.id.tv_order_money));
        assertTrue(text(qr.get(), R.id.tv_orderNo).startsWith(text(submit, R.id.tv_confirm_order_id)));
        waitFor(() -> { synchronized (server) { return server.table("pay_query").size() >= 2; } });
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, qr.get().findViewById(R.id.success_order_layout).getVisibility());
        assertEquals(View.VISIBLE, qr.get().findViewById(R.id.tv_order_tip).getVisibility());
        qr.destroy();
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
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        result.findViewById(R.id.continue_pay_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitForStarted(OrderPaySubmitActivity.class);
    }

    @Test
    public void amountAboveTheUnpaidIsRefused() throws Exception {
        Activity submit = payBuiltOrder(0);
        submit.findViewById(R.id.cb_agree).performClick();
        ((TextView) submit.findViewById(R.id.et_pay_amount)).setText("2500.01");
        submit.findViewById(R.id.btn_confirm_swipecard).performClick();
        assertEquals("", text(submit, R.id.et_pay_amount));
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatPayAnswerOpensTheFailOrSuccessPage() throws Exception {
        Activity top = Robolectric.buildActivity(OrderActivity.class).setup().get();
        WebView web = new WebView(top);
        String req = "{\"prepayid\":\"wx1\",\"success_url\":\"http://pay/ok\",\"fail_url\":\"http://pay/fail\"}";
        try {
            for (boolean paid : new boolean[] { false, true }) {
                WXAPIFactory.setPaidForTest(paid);
                new BaseBridge().invoke(web, "wx_pay", req);
                Activity answer = Robolectric.buildActivity(WXPayEntryActivity.class,
                        waitForStarted(WXPayEntryActivity.class)).setup().get();
                assertTrue(answer.isFinishing());
                assertEquals(paid ? "http://pay/ok" : "http://pay/fail", shadowOf(web).getLastLoadedUrl());
                assertEquals(null, PayUtil.successUrl);
            }
        } finally {
            WXAPIFactory.setPaidForTest(false);
        }
    }

    /** Builds an order of 2500, presses its pay button, picks the channel and opens the pay-submit page. */
    Activity payBuiltOrder(int channel) throws Exception {
        OrderBuild build = new OrderBuild();
        build.setCarNumber("京A12345");
        build.setFee(2500);
        Activity result = Robolectric.buildActivity(OrderBuildResultActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), OrderBuildResultActivity.class)
                .putExtra(OrderBuildResultActivity.EXTRA_DATA_ORDER_BUILD, build)).setup().get();
        waitFor(() -> text(result, R.id.orderresult_tv_ordernum).length() > 0);
        result.findViewById(R.id.orderresult_btn_sure).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, channel, channel);
        Activity submit = Robolectric.buildActivity(OrderPaySubmitActivity.class,
                waitForStarted(OrderPaySubmitActivity.class)).setup().get();
        waitFor(() -> submit.findViewById(R.id.ll_confirm_content).getVisibility() == View.VISIBLE
                && text(submit, R.id.tv_notpay_amount).length() > 0 && (submit.findViewById(R.id.btn_confirm_swipecard)
                .isEnabled() || submit.findViewById(R.id.ll_agree).getVisibility() == View.VISIBLE));
        return submit;
    }

    /** Logs in as the stub server's user the way the app does: user.login, its passport kept in ConfigHelper. */
    static StubServer login() throws Exception {
        StubServer server = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // a token the app already holds (api.getToken is another area's action)
        ConfigHelper.getInstance(app).saveKey("api_token", "t");
        ConfigHelper.getInstance(app).saveLongKey("api_token_time", System.currentTimeMillis());
        String reply = ApiRequest.login(app, java.util.Arrays.asList(new BasicNameValuePair("account_id", StubServer.USER),
                new BasicNameValuePair("passwd", MD5.getMD5(StubServer.PASSWORD))));
        ConfigHelper.getInstance(app).saveKey("passport", HttpToolkit.parseResponoseData(app, reply));
        return server;
    }

    static Intent waitForStarted(Class<?> activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
