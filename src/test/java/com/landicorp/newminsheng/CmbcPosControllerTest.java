package com.landicorp.newminsheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.mispos.M35Apis;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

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

    @Test
    public void printsOnTheConnectedReaderAndRefusesTradesWithoutOne() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        CmbcPosController pos = CmbcPosController.getInstance();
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

        assertFalse(pos.openDevice("00:11:22:33:44:55"));
        pos.balanceTran();
        assertEquals("fail " + TransCode.BALANCE + " 2 未与设备连接！", results.poll(5, TimeUnit.SECONDS));

        assertTrue(pos.openDevice(CommunicationManagerBase.READER_ADDRESS));
        pos.printText(0, 1, 1, "商户名称:测试商户\r\n金额:12.50");
        pos.startPrint();
        assertEquals("ok " + TransCode.PRINTDATA, results.poll(5, TimeUnit.SECONDS));
        String sent = new String(M35Apis.getLastSendData(), Charset.forName("GB2312"));
        assertTrue(sent.contains("商户名称:测试商户") && sent.contains("金额:12.50"));
    }
}
