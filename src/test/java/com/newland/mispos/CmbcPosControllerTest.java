/*
 * Tests the CmbcPosController in this package, which takes its own Communication, MessageGetter
 * and TradeListener interfaces. connect wires them, checks that an unknown address fails, and
 * opens DeviceManager.READER_ADDRESS before each test. The host answer is whatever hostReply holds
 * when the trade exchanges data, so a test sets it before it starts a trade.
 */
package com.newland.mispos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.newland.me.DeviceManager;
import com.newland.mispos.api.Communication;
import com.newland.mispos.api.MessageGetter;
import com.newland.mispos.api.TradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CmbcPosControllerTest {
    @After
    public void disconnect() {
        CmbcPosController.getInstance().closeDevice();
    }

    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    /**
     * Returned as is by the Communication; null makes the exchange yield null.
     */
    private byte[] hostReply;

    private final CmbcPosController pos = CmbcPosController.getInstance();

    @Before
    public void connect() {
        pos.setContext(RuntimeEnvironment.getApplication());
        pos.setMessageGetter(new MessageGetter() {
            public HashMap<String, byte[]> get57fieldMsg() {
                return new HashMap<String, byte[]>();
            }
        });
        pos.setCommunication(new Communication() {
            public byte[] exchangeDataWithService(byte[] data, String serialsNum) {
                return hostReply;
            }
        });
        pos.setTradeListener(new TradeListener() {
            public void onTransSucceed(int transType, HashMap<String, String> data) {
                results.add("ok " + transType + " " + data.get("cardNo") + " " + data.get("amount"));
            }

            public void onProgress(int transType, int progress, String desc) {
                // Only firmware progress is kept, so other progress messages do not come between
                // the results next() reads.
                if (desc.startsWith("更新固件中")) {
                    results.add(desc);
                }
            }

            public void onTransFailed(int transType, int code, String desc) {
                results.add("fail " + transType + " " + code + " " + desc);
            }
        });

        assertFalse(pos.openDevice("00:11:22:33:44:55"));
        assertTrue(pos.openDevice(DeviceManager.READER_ADDRESS));
    }

    @Test
    public void consumeGoesOnlineThroughTheReaderAndEndsWithTheHostsAnswer() throws Exception {
        // With this reply, consumeTran(12.5) succeeds as type 3 with the reader's card number and
        // amount 12.5; with hostReply null, the same trade fails with code 4.
        hostReply = new byte[]{0x00, 0x04, '0', '0', 'O', 'K'};
        pos.consumeTran(12.5);
        assertEquals("ok 3 6222020200000000018 12.5", next());

        hostReply = null;
        pos.consumeTran(8);
        assertEquals("fail 3 4 与服务器交互异常", next());
    }

    @Test
    public void firmwareUpdateReportsItsProgressToTheEnd() throws Exception {
        // A 2048-byte file of zeros; progress comes as 50% and then 100%, then success type 10,
        // whose map lacks cardNo and amount, so both print as null.
        File image = File.createTempFile("me31", ".bin");
        Files.write(image.toPath(), new byte[2048]);

        pos.updateFirmware(image.getPath());

        assertEquals("更新固件中50%", next());
        assertEquals("更新固件中100%", next());
        assertEquals("ok 10 null null", next());
    }

    /**
     * Runs up to 50 rounds of 100 ms with the main looper idled each time, and returns null if
     * nothing arrives.
     */
    private String next() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = results.poll(100, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        return null;
    }
}
