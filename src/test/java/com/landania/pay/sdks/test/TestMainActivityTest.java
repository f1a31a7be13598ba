/*
 * Robolectric tests that drive TestMainActivity through its popup menu, form fields and action
 * button, then follow the recorded Intent into SDKMainLayoutActivity and check what it shows.
 * openCashier handles the tap-and-start step for the cashier tests. printOn opens the print screen
 * with no reader connected, sends a Bluetooth discovery broadcast for one device and picks that
 * device from the search dialog. After printing, each print test tears the screen down and closes
 * the reader before it asserts on the toast or error dialog and on the bytes M35Apis last sent.
 * The main looper is idled after clicks that post work, and CashierTest.waitFor polls for results
 * that arrive later.
 */
package com.landania.pay.sdks.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.zendalin.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.time.Duration;

import stub.paygate.PayGateServer;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

    /**
     * Runs before every test, so the cashier flows below have PayGateServer to talk to.
     */
    @Before
    public void startGate() throws Exception {
        PayGateServer.start();
    }

    @Test
    public void demoMenuOpensEachScreen() throws Exception {
        // setup() takes the activity through create, start and resume; right after that the
        // fragment at TextAppearance_AppCompat is TestReceiveOrderFragment, the screen the loop
        // below moves away from.
        TestMainActivity demo = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        assertTrue(demo.getSupportFragmentManager().findFragmentById(R.style.TextAppearance_AppCompat) instanceof TestReceiveOrderFragment);

        // items, screens and buttons are parallel, so index i of each belongs to one menu entry
        // and they must keep the same length and order; for i = 0 the Medium_Inverse entry must
        // show TestPayOrderFragment with a 确认支付 button.
        int[] items = {R.style.TextAppearance_AppCompat_Medium_Inverse, R.style.TextAppearance_AppCompat_Menu,
                R.style.TextAppearance_AppCompat_SearchResult_Subtitle};
        Class<?>[] screens = {TestPayOrderFragment.class, TestPrintFragment.class, TestDeviceManage.class};
        String[] buttons = {"确认支付", "打印", "设备管理"};
        for (int i = 0; i < items.length; i++) {
            demo.findViewById(R.style.Switch_color).performClick();
            // Read after every click on Switch_color, so the item is clicked in the menu that this
            // click just opened.
            PopupWindow menu = shadowOf(demo.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            // The item click posts the fragment change; idling the main looper runs it, otherwise
            // the checks below would still see the previous screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], demo.getSupportFragmentManager().findFragmentById(R.style.TextAppearance_AppCompat).getClass());
            // The Body1 button is looked up by the same id on every screen, and its text must name
            // that screen's action.
            assertEquals(buttons[i], ((Button) demo.findViewById(R.style.TextAppearance_AppCompat_Body1)).getText().toString());
        }
    }

    /**
     * Both the receive-order form and the pay-order form open the cashier. The order number shown
     * there must equal the one in the form, and for the pay order the 45600 typed into the
     * Display3 field must show as ￥456.00元, a hundredth of it.
     */
    @Test
    public void cashierAndPayDemosOpenTheCashierWithTheTypedOrder() throws Exception {
        TestMainActivity demo = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        int[] receiveFields = {R.style.TextAppearance_AppCompat_Button, R.style.TextAppearance_AppCompat_Display2, R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu,
                R.style.TextAppearance_AppCompat_Title_Inverse, R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle};
        String[] receiveValues = {"3", "3", "3210", "车商宝", "二手车订金"};
        for (int i = 0; i < receiveFields.length; i++) {
            ((EditText) demo.findViewById(receiveFields[i])).setText(receiveValues[i]);
        }
        // The order number is read from the form rather than typed, so the check holds for
        // whatever number the fragment fills in.
        String orderNo = ((EditText) demo.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse)).getText().toString();
        Activity cashier = openCashier(demo);
        // tv_orderNo is filled later than setup returns, so the test waits for non-empty text
        // instead of asserting at once.
        CashierTest.waitFor(() -> cashier.findViewById(R.id.tv_orderNo) != null && CashierTest.text(cashier, R.id.tv_orderNo).length() > 0);
        assertEquals(orderNo, CashierTest.text(cashier, R.id.tv_orderNo));

        // Switches to the pay-order screen through the same menu path that demoMenuOpensEachScreen
        // checks for index 0.
        demo.findViewById(R.style.Switch_color).performClick();
        shadowOf(demo.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.style.TextAppearance_AppCompat_Medium_Inverse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] payFields = {R.style.TextAppearance_AppCompat_Caption, R.style.TextAppearance_AppCompat_Display1, R.style.TextAppearance_AppCompat_Display2,
                R.style.TextAppearance_AppCompat_Button, R.style.TextAppearance_AppCompat_Display3, R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large,
                R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small};
        // Paired by index with payFields; DEMO20260001 is expected back in tv_orderNo2 and 45600
        // as the amount.
        String[] payValues = {"车商宝", "二手车订金", "10030002:CT0001", "10030002", "45600", "MER001", "DEMO20260001"};
        for (int i = 0; i < payFields.length; i++) {
            ((EditText) demo.findViewById(payFields[i])).setText(payValues[i]);
        }
        Activity payOrder = openCashier(demo);
        CashierTest.waitFor(() -> payOrder.findViewById(R.id.tv_orderNo2) != null && CashierTest.text(payOrder, R.id.tv_orderNo2).length() > 0);
        assertEquals("DEMO20260001", CashierTest.text(payOrder, R.id.tv_orderNo2));
        assertEquals("￥456.00元", CashierTest.text(payOrder, R.id.tv_order_money));
    }

    /** Taps the demo's button and starts the cashier it asks for once its merchant answered. */
    private static Activity openCashier(TestMainActivity demo) throws Exception {
        demo.findViewById(R.style.TextAppearance_AppCompat_Body1).performClick();
        // peekNextStartedActivity leaves the Intent queued, so the next line can still take it;
        // taking it also keeps a later peek from seeing this start.
        CashierTest.waitFor(() -> shadowOf(demo.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(demo.getApplication()).getNextStartedActivity();
        assertEquals(SDKMainLayoutActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the cashier is built
        // and set up here from the recorded Intent.
        return Robolectric.buildActivity(SDKMainLayoutActivity.class, started).setup().get();
    }

    /**
     * Picks the M36 reader from the search and waits for the print screen to finish. The screen is
     * then destroyed and the M36 connection closed before the assertions, so a failed assertion
     * leaves no connection open for later tests.
     */
    @Test
    public void printWithNoReaderConnectsTheChosenReaderThenPrints() throws Exception {
        ActivityController<SDKMainLayoutActivity> print = printOn(CommunicationManagerBase.M36_ADDRESS, CommunicationManagerBase.M36_NAME);
        CashierTest.waitFor(() -> print.get().isFinishing());
        print.pause().stop().destroy();
        new MposConnectHelper().closeDevice(MposConnectHelper.M36MODEL);

        shadowOf(Looper.getMainLooper()).idle();
        // The result reaches the user as a toast that carries errorCode 1 with the success
        // message.
        assertEquals("errorCode:1 ,errorMessage:打印成功！ ,remark:", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Both sides are hex strings, so String.contains can search for a byte run; the text is
        // encoded as GB2312, the charset the sent data must carry for the match.
        assertTrue(MisposUtils.bytes2HexString(M35Apis.getLastSendData()).contains(MisposUtils.bytes2HexString("测试测试测试测试测试测试".getBytes(Charset.forName("GB2312")))));
    }

    /**
     * Picks the M35 reader instead: printing must be refused with an error dialog, and the screen
     * must neither finish nor send the print text.
     */
    @Test
    public void printOnAnM35SaysItCannotPrintAndSendsNothing() throws Exception {
        ActivityController<SDKMainLayoutActivity> print = printOn(CommunicationManagerBase.READER_ADDRESS, CommunicationManagerBase.READER_NAME);
        // Waits for the reader exchange that carries 7EFF0E0000 before giving the app time to
        // answer it.
        CashierTest.waitFor(() -> M35Apis.getLastSendData() != null && MisposUtils.bytes2HexString(M35Apis.getLastSendData()).contains("7EFF0E0000"));
        Thread.sleep(1500); // the version's answer; a print would follow it at once
        shadowOf(Looper.getMainLooper()).idle();
        // Both signs of a print are read before teardown: the screen finishing, or the GB2312
        // print bytes in the last data sent.
        boolean printed = print.get().isFinishing() || MisposUtils.bytes2HexString(M35Apis.getLastSendData()).contains(MisposUtils.bytes2HexString("测试测试测试测试测试测试".getBytes(Charset.forName("GB2312"))));
        print.pause().stop().destroy();
        new MposConnectHelper().closeDevice(MposConnectHelper.M35MODEL);

        assertEquals("你所连接的pos不支持打印功能", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_errormsg)).getText().toString());
        assertFalse(printed);
    }

    /** Opens the demo's print screen with no reader connected and picks the given reader from the search. */
    private static ActivityController<SDKMainLayoutActivity> printOn(String address, String name) throws Exception {
        // Closes any M35 connection left from other tests so the print screen starts with no
        // reader, and enables the shadow Bluetooth adapter so a search can run.
        new MposConnectHelper().closeDevice(MposConnectHelper.M35MODEL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestMainActivity demo = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        demo.findViewById(R.style.Switch_color).performClick();
        shadowOf(demo.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.style.TextAppearance_AppCompat_Menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Body1 tap only records the start; the print screen is built from that Intent on the
        // next line.
        demo.findViewById(R.style.TextAppearance_AppCompat_Body1).performClick();
        ActivityController<SDKMainLayoutActivity> print = Robolectric.buildActivity(SDKMainLayoutActivity.class,
                shadowOf(demo.getApplication()).getNextStartedActivity()).setup();

        // Advances the fake clock by one second to run work the print screen scheduled, then waits
        // for the search dialog to be showing before any device is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CashierTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // getRemoteDevice makes a device for the address; the name is set on its shadow so the
        // found device carries the given reader name.
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(reader).setName(name);
        // Sent through the print screen as a discovery broadcast; idling delivers it so the list
        // is filled before it is read.
        print.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // getView builds row 0 by hand because nothing lays out the list; clicking position 0
        // chooses the device just reported.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        return print;
    }
}
