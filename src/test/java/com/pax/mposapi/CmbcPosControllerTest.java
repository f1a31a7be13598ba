/*
 * Checks the failure path of a consume transaction when Bluetooth is disabled. The singleton
 * controller gets an application context, a message getter returning an empty field-57 map, and a
 * trade listener. consumeTran must then report the failure through onTransFailed. The listener
 * records a code triple and releases a latch, so the test does not assume the callback is
 * synchronous.
 */
package com.pax.mposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CmbcPosControllerTest {

    @Test
    public void consumeWithBluetoothOffReportsTheReaderUnreachable() throws Exception {
        // The shadow adapter is switched off before the transaction starts, so the controller sees
        // Bluetooth disabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand back its result. countDown makes
        // that write visible once await returns.
        final String[] failure = new String[1];
        CmbcPosController pos = CmbcPosController.getInstance();
        pos.setContext(RuntimeEnvironment.getApplication());
        pos.setMessageGetter(new MessageGetter() {
            public HashMap<String, byte[]> get57fieldMsg() {
                return new HashMap<String, byte[]>();
            }
        });
        pos.setTradeListener(new TradeListener() {
            public void onTransSucceed(int transCode, HashMap<String, String> params) {
            }

            public void onProgress(int transCode, int progressCode, String message) {
            }

            public void onTransFailed(int transCode, int errorCode, String message) {
                failure[0] = transCode + ":" + errorCode + ":" + message;
                done.countDown();
            }
        });

        // All three setters run before consumeTran because the failure is delivered only through
        // the listener set above.
        pos.consumeTran(12.5);

        // await returns false after five seconds if no failure callback arrived.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The expected text joins the transaction code, the NoConnect error code and the
        // controller's message with colons, in the same order the listener builds it.
        assertEquals(EnumTransCode.Consume.getCode() + ":" + EnumErrorCode.NoConnect.getCode()
                + ":蓝牙被关闭,请打开蓝牙!", failure[0]);
    }
}
