/*
 * Runs card-reader trades against PayGateServer: consume (declined, online step unanswered, paid
 * with receipt data), balance queries on the M35, the bound reader and the ME31, a declined
 * balance query, and printing. @Before resets the gateway, ends any reader trade, connects the
 * simulated M35 and records it in TransferStation. @After resets the gateway, clears
 * SpsoErrorMsgSingle and closes both reader models so no state reaches the next test. consume()
 * first runs the cashier so a session and order exist, then opens MposConsumeFragment directly,
 * while balance() goes through SDKTrade.getBalance. Results are read from dialogs, from the
 * intents the card screen starts (signature or balance page), and from the requests the gateway
 * recorded.
 */
package com.landania.pay.sdks.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.ui.consume.MposConsumeFragment;
import com.landania.pay.sdks.mpos.ui.consume.PasswordFragment;
import com.landania.pay.sdks.mpos.ui.sign.EleSignFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.zendalin.activity.R;

import com.landania.pay.sdks.bean.SDKMposPrintBean;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.mpos.ui.other.ChaYuSuccessFragment;
import com.landania.pos.device.util.SpsoErrorMsgSingle;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.paygate.PayGateServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderConsumeTest {
    PayGateServer gate;

    @Before
    public void connect() throws Exception {
        gate = PayGateServer.start();
        gate.reset();
        // The trade is ended before connecting, so no transaction is left open on the reader when
        // the test begins.
        M35Apis.endTrans();
        Application app = RuntimeEnvironment.getApplication();
        MposHelper landi = MposHelperFactory.getMposHelperInstance(MposConnectHelper.M35MODEL);
        landi.initDevice(app, "");
        // The connection must succeed, or every trade below would fail for an unrelated reason.
        assertTrue(landi.openDevice(CommunicationManagerBase.READER_ADDRESS));
        // TransferStation holds the model the trade screens use; it is switched to ME31 by useMe31
        // and to M36 by the print test.
        TransferStation.setMposModel(app, MposConnectHelper.M35MODEL);
    }

    @After
    public void disconnect() {
        gate.reset();
        SpsoErrorMsgSingle.getInstance().clear();
        new MposConnectHelper().closeDevice(MposConnectHelper.M35MODEL);
        // The ME31 is closed as well, because useMe31 may have connected it in this test.
        new MposConnectHelper().closeDevice(MposConnectHelper.ME31MODEL);
    }

    @Test
    public void declinedConsumeShowsTheGatewaysFailure() throws Exception {
        consume();
        CashierTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_code) != null);
        Dialog failure = ShadowDialog.getLatestDialog();
        assertEquals("PAY_DECLINED", ((TextView) failure.findViewById(R.id.tv_error_code)).getText().toString());
        // Exactly one 8583 message reaches the gateway, which declines it because setPaid was not
        // called.
        assertEquals(1, gate.received("8583").size());
    }

    @Test
    public void unansweredOnlineStepEndsTheConsumeWithTheNetworkFailure() throws Exception {
        gate.setPaid(true);
        // The gateway accepts the trade but never answers the online step, so the screen shows the
        // network send/receive failure; still only one 8583 message was sent.
        gate.setOnlineUnanswered(true);
        consume();
        CashierTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_errormsg) != null);
        assertEquals("网络通信收发数据失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_errormsg)).getText().toString());
        assertEquals(1, gate.received("8583").size());
    }

    @Test
    public void paidConsumeGoesOnToTheSignedReceipt() throws Exception {
        gate.setPaid(true);
        SDKMainLayoutActivity screen = consume();
        // PasswordFragment sits in the child fragment manager of one of the screen's fragments, so
        // both levels are searched until it is resumed.
        CashierTest.waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getChildFragmentManager().getFragments().stream().anyMatch(step -> step instanceof PasswordFragment && step.isResumed())));
        // While the PIN step is shown, controlBtn holds the cancel label.
        assertEquals("取消", CashierTest.text(screen, R.id.controlBtn));
        MposTransData trans = signedTrade(RuntimeEnvironment.getApplication());
        // The amount comes from the cardMoney extra "12.50" that consume() sets.
        assertEquals("12.50", trans.amount);
        assertEquals("000001", trans.batchNo);
        // The voucher number has 6 digits and the reference number 12.
        assertTrue(trans.voucherNo.matches("\\d{6}") && trans.refNo.matches("\\d{12}"));
        // transTime is kept in a Chinese date form (year 年, month 月, day 日) followed by hh:mm:ss.
        assertTrue(trans.transTime.matches("\\d{4}年\\d\\d月\\d\\d日\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(CommunicationManagerBase.CARD_NO, trans.cardNo);
        assertEquals("03050000", trans.issBankNo);
    }

    @Test
    public void me31PaidConsumeCarriesTheHostsDateToTheReceipt() throws Exception {
        useMe31();
        gate.setPaid(true);
        consume();
        MposTransData trans = signedTrade(RuntimeEnvironment.getApplication());
        // On the ME31 the date part must be today's, taken from the host clock; the assertion
        // message prints transTime when it differs.
        assertTrue(trans.transTime, trans.transTime.matches(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("6222020200000000018", trans.cardNo);
    }

    /** Connects the simulated ME31 in place of the M35. */
    private static Application useMe31() {
        Application app = RuntimeEnvironment.getApplication();
        new MposConnectHelper().closeDevice(MposConnectHelper.M35MODEL);
        MposHelper newland = MposHelperFactory.getMposHelperInstance(MposConnectHelper.ME31MODEL);
        newland.initDevice(app, "");
        assertTrue(newland.openDevice(com.newland.me.DeviceManager.READER_ADDRESS));
        TransferStation.setMposModel(app, MposConnectHelper.ME31MODEL);
        return app;
    }

    /** The trade the card screen hands to the signature page it opens. */
    private static MposTransData signedTrade(Application app) throws Exception {
        CashierTest.waitFor(() -> {
            // Peeking leaves the intent queued until it is the signature page;
            // getNextStartedActivity then takes it and reads the trade from its extras.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && EleSignFragment.class.getName().equals(next.getStringExtra("fragmentBody"));
        });
        return (MposTransData) shadowOf(app).getNextStartedActivity().getSerializableExtra("mposTransData");
    }

    @Test
    public void balanceQueryGoesToTheOldUrlAndShowsItsResult() throws Exception {
        gate.setPaid(true);
        // The balance is given in hundredths: 523456 is shown as 5234.56.
        gate.setBalance(CommunicationManagerBase.CARD_NO, 523456);
        Application app = RuntimeEnvironment.getApplication();
        final String[] failed = new String[1];
        balance(failed);
        Activity result = balancePage(app);
        // The balance query is recorded under this key, apart from the plain 8583 key used by
        // consume.
        assertEquals(1, gate.received("/merchant/lais 8583").size());
        // onTransFailed must not have been called.
        assertEquals(null, failed[0]);
        assertEquals("5234.56", CashierTest.text(result, R.id.amountTxt));
        assertEquals(CommunicationManagerBase.CARD_NO, CashierTest.text(result, R.id.cardNoTxt));
        assertEquals("民生银行", CashierTest.text(result, R.id.fkhTxt));
    }

    @Test
    public void balanceQueryOnTheBoundReaderShowsTheBalance() throws Exception {
        gate.setPaid(true);
        gate.setBalance(CommunicationManagerBase.CARD_NO, 523456);
        // The bound device id is set to the reader's serial and cleared in finally, so other tests
        // still see no bound device.
        BusinessData.getInstance().setDeviceId(CommunicationManagerBase.READER_SERIAL);
        try {
            balance(new String[1]);
            assertEquals("5234.56", CashierTest.text(balancePage(RuntimeEnvironment.getApplication()), R.id.amountTxt));
        } finally {
            BusinessData.getInstance().setDeviceId(null);
        }
    }

    @Test
    public void me31BalanceQueryShowsTheCardsBalance() throws Exception {
        Application app = useMe31();
        gate.setPaid(true);
        // 98765 hundredths are shown as 987.65 for the ME31's card.
        gate.setBalance("6222020200000000018", 98765);
        balance(new String[1]);
        Activity result = balancePage(app);
        assertEquals("987.65", CashierTest.text(result, R.id.amountTxt));
        assertEquals("6222020200000000018", CashierTest.text(result, R.id.cardNoTxt));
        assertEquals("民生银行", CashierTest.text(result, R.id.fkhTxt));
    }

    @Test
    public void declinedBalanceQueryShowsTheDeclineThenTellsTheCaller() throws Exception {
        final String[] failed = new String[1];
        // Without setPaid(true) the gateway declines the query.
        ActivityController<SDKMainLayoutActivity> query = balance(failed);
        CashierTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_errormsg) != null);
        Dialog decline = ShadowDialog.getLatestDialog();
        assertEquals("交易被拒绝", ((TextView) decline.findViewById(R.id.tv_errormsg)).getText().toString());
        // Confirming the decline closes the card screen.
        decline.findViewById(R.id.messagecode_btn_confirm).performClick();
        assertTrue(query.get().isFinishing());
        // The screen is paused, stopped and destroyed before failed[0] is read, and by then the
        // caller must have the failure message.
        query.pause().stop().destroy();
        assertEquals("查询失败！", failed[0]);
    }

    /** Waits for the balance page the card screen asks for and starts it. */
    private static Activity balancePage(Application app) throws Exception {
        // Like signedTrade, but waits for the balance page intent and builds an
        // SDKMainLayoutActivity from it so its text views can be read.
        CashierTest.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ChaYuSuccessFragment.class.getName().equals(next.getStringExtra("fragmentBody"));
        });
        return Robolectric.buildActivity(SDKMainLayoutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Asks the SDK for the balance as the app does and starts the card screen it opens. */
    private ActivityController<SDKMainLayoutActivity> balance(final String[] failed) {
        Application app = RuntimeEnvironment.getApplication();
        // An empty parameter map is passed. Only a failure is stored, in failed[0]; a success is
        // left for the balance page to show.
        SDKTrade.getInstance().getBalance(app, new HashMap<String, String>(), new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
            }

            @Override
            public void onTransFailed(int code, String message) {
                failed[0] = message;
            }
        });
        // The controller is returned instead of the activity so callers can drive the lifecycle.
        return Robolectric.buildActivity(SDKMainLayoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void printListSendsTheLinesToTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Printing is done under the M36 model setting.
        TransferStation.setMposModel(app, MposConnectHelper.M36MODEL);
        SDKMposPrintBean line = new SDKMposPrintBean(0, "CAR RECEIPT 12.50", 0, 0, 1, 1);
        final StringBuilder result = new StringBuilder();
        SDKTrade.getInstance().printList(app, new ArrayList<SDKMposPrintBean>(Arrays.asList(line)), (code, message, extend) -> result.append(code).append(message));
        ActivityController<SDKMainLayoutActivity> print = Robolectric.buildActivity(SDKMainLayoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The print screen finishes itself when printing is done, and is then torn down before the
        // listener result is checked.
        CashierTest.waitFor(() -> print.get().isFinishing());
        print.pause().stop().destroy();
        assertEquals("1打印成功！", result.toString());
        // The hex of the last bytes sent to the reader must contain the hex of the printed line.
        assertTrue(MisposUtils.bytes2HexString(M35Apis.getLastSendData()).contains(MisposUtils.bytes2HexString("CAR RECEIPT 12.50".getBytes())));
    }

    /** A session and order from the cashier (invokePaySDK), then the card screen its mPOS choice opens. */
    private SDKMainLayoutActivity consume() throws Exception {
        // Amount "1250" matches the "12.50" passed to the card screen as cardMoney below.
        JSONObject order = new JSONObject().put("defaultTradeType", "3").put("selectTradeType", "3")
                .put("amount", "1250").put("merchantSeq", "M20260002").put("merchantName", "车商宝").put("orderInfo", "二手车订金");
        // Here the encrypted order itself is the orderinfo, with trade type "0", and the listener
        // ignores results.
        final Activity cashier = CashierTest.open(PayGateServer.orderCipher(order), "0", (code, message, extend) -> { });
        // A request to showpath marks that the cashier has loaded its session and order.
        CashierTest.waitFor(() -> gate.received("/appserver/showpath.do").size() > 0);
        // The card screen is opened directly with the consume fragment and the money to charge,
        // instead of through the cashier's buttons.
        Intent intent = new Intent(cashier, SDKMainLayoutActivity.class).putExtra("fragmentBody", MposConsumeFragment.class.getName())
                .putExtra("hideWindowTitle", true).putExtra("cardMoney", "12.50");
        return Robolectric.buildActivity(SDKMainLayoutActivity.class, intent).setup().get();
    }
}
