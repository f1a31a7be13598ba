/*
 * Tests CmbcPosController in this package through its TradeListener. setUp gives it the app
 * context, a listener that writes each success or failure as a string into results, a host link
 * that returns no bytes and an empty 57-field map, then closes the device so each test starts
 * disconnected. One test checks that a trade without a reader fails and that printed text reaches
 * the reader in GB2312. The other encodes a drawn signature as JBIG and checks that it is sent in
 * a sign trade.
 */
package com.landicorp.newminsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.jbigUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CmbcPosControllerTest {
    @After
    public void disconnect() {
        // The controller is a singleton that keeps its connection, so each test ends by closing
        // it.
        CmbcPosController.getInstance().closeDevice();
    }


    /**
     * Filled by the listener and polled with a 5 s limit; a missing result gives null and fails
     * the assertion.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final CmbcPosController pos = CmbcPosController.getInstance();

    @Before
    public void setUp() {
        pos.setContext(RuntimeEnvironment.getApplication());
        pos.setTradeListener(new TradeListener() {
            public void onProgress(int trantype, int progressCode, String desc) {
            }

            public void onTransSucceed(int tranType, HashMap<String, String> map) {
                results.add("ok " + tranType);
            }

            public void onTransFailed(int trantype, int resultType, String desc) {
                results.add("fail " + trantype + " " + resultType + " " + desc);
            }
        });
        pos.setCommunication(new CmbcPosController.Communication() {
            public byte[] exchangeDataWithService(byte[] toServiceMsg, String messageSignature) {
                return new byte[0];
            }
        });
        pos.setMessageGetter(new CmbcPosController.MessageGetter() {
            public HashMap<String, byte[]> get57fieldMsg(String TRANCODE) {
                return new HashMap<String, byte[]>();
            }
        });
        pos.closeDevice();
    }

    @Test
    public void printsOnTheConnectedReaderAndRefusesTradesWithoutOne() throws Exception {
        assertFalse(pos.openDevice("00:11:22:33:44:55"));
        pos.balanceTran();
        // With no reader, balanceTran reports failure through the listener, with result type 2 and
        // the not-connected message, rather than throwing.
        assertEquals("fail " + TransCode.BALANCE + " 2 未与设备连接！", results.poll(5, TimeUnit.SECONDS));

        assertTrue(pos.openDevice(CommunicationManagerBase.READER_ADDRESS));
        pos.printText(0, 1, 1, "商户名称:测试商户\r\n金额:12.50");
        pos.startPrint();
        assertEquals("ok " + TransCode.PRINTDATA, results.poll(5, TimeUnit.SECONDS));
        // The last data sent is decoded as GB2312, the charset the Chinese text must be in for it
        // to be found.
        String sent = new String(M35Apis.getLastSendData(), Charset.forName("GB2312"));
        assertTrue(sent.contains("商户名称:测试商户") && sent.contains("金额:12.50"));
    }

    @Test
    public void drawnSignatureIsEncodedAndUploadedToTheReader() throws Exception {
        Bitmap drawn = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(Color.WHITE);
        Paint pen = new Paint();
        pen.setStrokeWidth(12);
        canvas.drawLine(40, 120, 440, 40, pen);
        // A 480x160 white bitmap with one 12 px line gives a small JBIG image, whose size must be
        // between 1 and 649 bytes.
        byte[] jbig = jbigUtils.getInstance().saveBmpToJbgWithNoHead(drawn);
        assertTrue(jbig.length > 0 && jbig.length < 650);
        assertTrue(pos.openDevice(CommunicationManagerBase.READER_ADDRESS));

        HashMap<String, String> consume = new HashMap<String, String>();
        consume.put("amount", "12.50");
        consume.put("cardNo", "6222020200000000018");
        pos.signTrans(jbig, consume);

        assertEquals("ok " + TransCode.SIGNUP, results.poll(5, TimeUnit.SECONDS));
        String sent = MisposUtils.bytes2HexString(M35Apis.getLastSendData());
        // Hex strings let contains find the JBIG bytes inside the last frame sent.
        assertTrue(sent.contains(MisposUtils.bytes2HexString(jbig)));
    }
}
