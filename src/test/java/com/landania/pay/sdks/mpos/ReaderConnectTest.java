/*
 * Runs the reader device-manager flow. A plain host activity calls SDKTrade.startDeviceManager,
 * and the SDKMainLayoutActivity it asks for is built from the queued intent and soon shows a
 * device-list dialog. The test broadcasts ACTION_FOUND for a device at READER_ADDRESS named
 * READER_NAME, taps the only list entry, and expects the listener to get code 1 with the reader's
 * name and serial. The @After closes the M35 connection so later tests start disconnected.
 */
package com.landania.pay.sdks.mpos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.landania.pay.sdks.invoke.CashierTest;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.zendalin.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReaderConnectTest {
    @After
    public void disconnect() {
        new com.landania.pay.sdks.mpos.base.MposConnectHelper().closeDevice(com.landania.pay.sdks.mpos.base.MposConnectHelper.M35MODEL);
    }


    @Test
    public void deviceManagerFindsConnectsAndReportsTheReader() throws Exception {
        // The default adapter is switched on before the device manager starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the listener's result for the assertions below.
        final String[] result = new String[1];
        SDKTrade.getInstance().startDeviceManager(host, (code, message, extend) -> result[0] = code + " " + extend);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SDKMainLayoutActivity.class.getName(), started.getComponent().getClassName());
        Activity connect = Robolectric.buildActivity(SDKMainLayoutActivity.class, started).setup().get();

        // One second of looper time lets the screen start searching and show its list dialog
        // before the test waits for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        CashierTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog list = ShadowDialog.getLatestDialog();
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CommunicationManagerBase.READER_ADDRESS);
        shadowOf(reader).setName(CommunicationManagerBase.READER_NAME);
        // The broadcast goes out through the connect screen's context and is delivered to its
        // receiver when the looper is next idled.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView devices = (ListView) list.findViewById(R.id.list);
        // Exactly one entry, the reader just announced, must be listed.
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        CashierTest.waitFor(() -> result[0] != null);
        // The extend value has the form bluetoothName:<name>&deviceId:<serial>, and it follows the
        // code 1.
        assertEquals("1 bluetoothName:" + CommunicationManagerBase.READER_NAME + "&deviceId:" + CommunicationManagerBase.READER_SERIAL, result[0]);
    }
}
