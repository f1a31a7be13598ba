/*
 * Tests the AIDL path of M35Apis. The service must be found by its action and be exported, a
 * binder from AIDLService must drive the reader through ServiceAPI, and M35Apis in blue-service
 * mode must connect only to the known reader address and report a balance trade through
 * TransCallBack. Another test checks sendSoketData against a local server socket that answers
 * after 200 ms. M35Apis state outlives each test, so the fields record the AIDL mode and callback
 * before the test, and disconnect puts them back after closing the device.
 */
package com.landicorp.android.mispos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AIDLServiceTest {
    /**
     * JUnit makes a new instance for each test, so these read the values in force before that test
     * changes them.
     */
    private final boolean usedAidl = AIDLUtils.getInstance().useAidl;
    private final AIDLServiceReciver.TransCallBack usedCallBack = AIDLServiceReciver.transCB;

    @After
    public void disconnect() {
        M35Apis.closeDevice();
        M35Apis.useBlueService(usedAidl);
        M35Apis.setTransCallBack(usedCallBack);
    }


    /**
     * Resolving by action within the app's package must find AIDLService, and both it and
     * AIDLServiceReciver must be exported; the found component is then bound and its binder used
     * the way a client would use it.
     */
    @Test
    public void anotherAppFindsTheServiceByItsActionAndGetsItsBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent byAction = new Intent("android_service_aidl_server").setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(byAction, 0);
        assertEquals(AIDLService.class.getName(), found.serviceInfo.name);
        assertTrue(found.serviceInfo.exported);
        assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, AIDLServiceReciver.class), 0).exported);

        ComponentName component = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        AIDLService service = Robolectric.setupService(AIDLService.class);
        // Robolectric does not bind for real; this tells the shadow application which IBinder to
        // hand to a connection for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(byAction));
        // A one-element array lets the anonymous connection store the binder.
        final IBinder[] bound = new IBinder[1];
        app.bindService(byAction.setComponent(component), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper; without idling, bound[0] would stay
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceAPI api = ServiceAPI.Stub.asInterface(bound[0]);
        assertTrue(api.openDevice(CommunicationManagerBase.READER_ADDRESS));
        assertTrue(api.hasConnect());
        api.closeDevice();
    }

    /**
     * A DeviceInfo that carries only the address as identifier, which is all openDevice gets in
     * these tests.
     */
    private static DeviceInfo reader(String address) {
        DeviceInfo info = new DeviceInfo();
        info.setIdentifier(address);
        return info;
    }

    /**
     * init in blue-service mode connects to the registered service, which idling completes. An
     * unknown address must fail and leave no connection, while READER_ADDRESS connects. A balance
     * trade with TRANS_TYPE 10 first reports going online, and feeding the host answer "00" then
     * ends it with result 0 and response code 00.
     */
    @Test
    public void boundClientOpensTheReaderAndRunsABalanceThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AIDLService service = Robolectric.setupService(AIDLService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AIDLService.class),
                service.onBind(new Intent(app, AIDLService.class)));
        M35Apis.useBlueService(true);
        M35Apis.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(M35Apis.openDevice(reader("00:11:22:33:44:55")));
        assertFalse(M35Apis.hasConnect());
        assertTrue(M35Apis.openDevice(reader(CommunicationManagerBase.READER_ADDRESS)));
        assertTrue(M35Apis.hasConnect());

        // Callbacks may come from other threads, so each one is turned into a string in a
        // thread-safe queue that next reads.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        M35Apis.setTransCallBack(new AIDLServiceReciver.TransCallBack() {
            public void onTradeStart() {
            }

            public void onTradeToApp(String data8583, TLVField tlvField) {
                events.add("online " + tlvField.TRANS_TYPE.getHexString());
            }

            public void onTradeResult(int retCode, TLVField tlvField) {
                events.add("result " + retCode + " " + new String(tlvField.RESP_CODE.getValue()));
            }

            public void onTradeFail(int errCode, String errInfo) {
                events.add("fail " + errInfo);
            }

            public void onTradeOperMessage(String message) {
            }

            public void onTradeOperMessage(String message, TLVField tlvField) {
            }

            public void onMposRequstTrade(TLVField tlvField) {
            }
        });
        TLVField balance = new TLVField();
        balance.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes("10"));
        assertTrue(M35Apis.startTrans(balance));
        assertEquals("online 10", next(events));

        M35Apis.receiveServiceData("00".getBytes());
        assertEquals("result 0 00", next(events));
    }

    @Test
    public void socketReplyThatTakesAMomentArrivesWithinTheDefaultTimeouts() throws Exception {
        M35Apis.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // Port 0 lets the system pick a free port, on loopback with a backlog of one;
        // MisposAppPara then points the socket client at it.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        MisposAppPara.getInstance().setValue(MisposAppPara.SOKET_IP, "127.0.0.1");
        MisposAppPara.getInstance().setValue(MisposAppPara.SOKET_PORT, String.valueOf(server.getLocalPort()));
        // The host reads the 4-byte ping, waits 200 ms and answers; the whole reply, its two
        // leading bytes included, must come back.
        new Thread(() -> {
            try (Socket host = server.accept()) {
                host.getInputStream().read(new byte[4]);
                Thread.sleep(200);
                host.getOutputStream().write(new byte[]{0, 2, 'o', 'k'});
            } catch (Exception ignored) {
            }
        }).start();
        try {
            assertArrayEquals(new byte[]{0, 2, 'o', 'k'}, M35Apis.sendSoketData("ping".getBytes()));
        } finally {
            // Closed in finally so the port is freed even when the assertion fails.
            server.close();
        }
    }

    /**
     * Runs up to 50 rounds of idling the main looper and waiting 100 ms, about 5 s in all; it
     * returns null if no event came, which fails the equality check.
     */
    private static String next(BlockingQueue<String> events) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = events.poll(100, TimeUnit.MILLISECONDS);
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
