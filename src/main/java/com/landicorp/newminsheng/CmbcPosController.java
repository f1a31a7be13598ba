/*
 * Drives a card terminal through M35Apis for payment, logistics (the WLT methods),
 * terminal-parameter, firmware and printing transactions, reporting every outcome to one
 * TradeListener. Each request method starts a thread that stores its transaction code in curTran,
 * runs check(), builds a TLVField with a one-byte type and fixed operator fields, usually adds
 * caller data through readMessageGetter, and hands it to M35Apis.startTrans. Replies arrive
 * asynchronously through the TransCallBack registered in the constructor, which relays server
 * traffic through the Communication and picks success or failure by reading curTran at that
 * moment. The listener, Communication and MessageGetter must all be set, and the library
 * initialised, before any request, because check() refuses otherwise. curTran, APDUCMD, path, cb,
 * printList and isPrinting are shared between the request threads and the callback, so one
 * transaction should be in flight at a time.
 */
package com.landicorp.newminsheng;

import android.content.Context;
import android.os.ConditionVariable;

import com.landania.bean.wlt.TransInfo;
import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.m35class.PacketException;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.m35class.TransType;
import com.landicorp.android.mispos.AIDLServiceReciver;
import com.landicorp.android.mispos.AIDLUtils;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.Log;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.oldminsheng.MinSheng_TransData;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton front end; its fields are written by the request threads and read back by the terminal
 * callback, so they act as the state of the single running transaction.
 */
public class CmbcPosController {
    /**
     * Firmware download callback built by updateFirmware(String) and handed, with path, to
     * AIDLUtils once the terminal accepts the update APDU.
     */
    DownloadCallback cb;
    /**
     * Firmware file path kept between updateFirmware(String) and the later private
     * updateFirmware() call made from the callback.
     */
    String path;
    /**
     * Tells onTradeResult which APDU reply it is handling: "1" after getVersion, "2" after
     * updateFirmware(String), reset to "" once handled; the APDU branch calls equalsIgnoreCase on
     * it, so it must be set before a GETTERMVER or UPDATE reply arrives.
     */
    String APDUCMD;

    /**
     * Transaction-type codes written as two hex digits; hexString2Bytes turns each into the single
     * TRANS_TYPE byte, e.g. "A1" becomes 0xA1. Of the request methods, shoukuanWithPrintFlag is
     * the one that reads a constant here; the rest pass the same strings as literals.
     */
    public class CMBCTransType {
        /**
         * 收款
         */
        public static final String shoukuan = "50";
        /**
         * 入账
         */
        public static final String ruzhang = "52";
        /**
         * 付款
         */
        public static final String fukuan = "51";
        /**
         * 物流登录
         */
        public static final String wltLogin = "A0";
        /**
         * 物流签退
         */
        public static final String wltLogut = "A4";
        /**
         * 物流支付
         */
        public static final String wltConsume = "A1";
        /**
         * 查询上一笔结果
         */
        public static final String wltQueryLastTran = "A2";
        /**
         * 通知交易结果
         */
        public static final String wltOrderConfirmTran = "A3";

    }

    /**
     * Set once by setContext; while it is non-null, later setContext calls skip init.
     */
    Context context = null;

    /**
     * Lazily created by getInstance.
     */
    private static CmbcPosController instance;

    /**
     * Registers the extra type names and the custom TLV tags 0x40 to 0x48 with TLVField before any
     * request is built, since the WLT methods reach them through getTlv(0x40) and the like; the
     * registrations live in TLVField and TransType, so they happen once, when the first instance
     * is made.
     */
    private CmbcPosController() {

        TransType.addExtendTransType("50", "收款"); //$NON-NLS-1$ //$NON-NLS-2$
        TransType.addExtendTransType("51", "付款"); //$NON-NLS-1$ //$NON-NLS-2$
        TransType.addExtendTransType("52", "入账"); //$NON-NLS-1$ //$NON-NLS-2$

        TLVField.addExtendField("自定义域版本号", 0xF8, 0); //$NON-NLS-1$
        TLVField.addExtendField("物流员工号", 0x40, 0); //$NON-NLS-1$
        TLVField.addExtendField("物流员工密码", 0x41, 0); //$NON-NLS-1$
        TLVField.addExtendField("物流网点号", 0x42, 0); //$NON-NLS-1$
        TLVField.addExtendField("运单支付类型", 0x43, 0); //$NON-NLS-1$
        TLVField.addExtendField("汇总单号", 0x44, 0); //$NON-NLS-1$
        TLVField.addExtendField("运单信息", 0x45, 0); //$NON-NLS-1$
        TLVField.addExtendField("支付方式", 0x46, 0); //$NON-NLS-1$
        TLVField.addExtendField("物流名称", 0x47, 0); //$NON-NLS-1$
        TLVField.addExtendField("物流地址", 0x48, 0); //$NON-NLS-1$

        // One anonymous handler receives every terminal event for all transactions; it has no
        // request context of its own and relies on curTran and listener as they stand when the
        // event fires.
        M35Apis.setTransCallBack(new AIDLServiceReciver.TransCallBack() {

            // The terminal asks the app to carry an ISO 8583 message to the server: the hex string
            // is turned into bytes, sent with the signMessage taken from the MinSheng_TransData
            // view of the same TLV, and the reply goes back to the terminal through
            // receiveServiceData.
            public void onTradeToApp(String msg8583, TLVField tlvField) {
                try {

                    listener.onProgress(curTran, progressCode.COMNUNICATION,
                            "与服务器交互中"); //$NON-NLS-1$
                    byte[] retValue = commnunication.exchangeDataWithService(
                            MisposUtils.hexString2Bytes(msg8583),
                            MinSheng_TransData.changeData(tlvField).signMessage);
                    Log.i("CmbcPosController", "serverDataLen:"
                            + retValue.length);
                    // A null or empty reply counts as a network failure: the terminal is told to
                    // deny the trade, and the listener hears about it with the same text but a
                    // code that depends on curTran.
                    if (retValue == null || retValue.length == 0) {
                        M35Apis.sendTransDeny(true);
                        // Offline-upload failures are reported only to the terminal; the listener
                        // gets no call for UPLOADOFFTRANS.
                        if (curTran != TransCode.UPLOADOFFTRANS) {
                            // A failed last-transaction query gets QUERYRESULTFAIL so the caller
                            // can tell it apart from an ordinary network failure, which gets
                            // INTERNETFIAL.
                            if (curTran == TransCode.WLTQUERYLASTTRAN) {
                                listener.onTransFailed(curTran,
                                        ErrorCode.QUERYRESULTFAIL, "网络通信收发数据失败"); //$NON-NLS-1$
                            } else {
                                listener.onTransFailed(curTran,
                                        ErrorCode.INTERNETFIAL, "网络通信收发数据失败"); //$NON-NLS-1$
                            }
                        }
                    } else {
                        M35Apis.receiveServiceData(retValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exact message "发送失败" from the Communication chooses the send-failure
                    // notice to the terminal; any other exception, or one with a null message,
                    // denies the trade. A Communication implementation must throw with that exact
                    // text to reach the send-failure path.
                    if (e.getMessage() != null
                            && e.getMessage().equals("发送失败")) {
                        M35Apis.sendTransSendFail();
                    } else {
                        M35Apis.sendTransDeny(true);
                    }
                    // The listener side of an exception follows the same rules as the empty-reply
                    // case above: nothing for UPLOADOFFTRANS, QUERYRESULTFAIL for the
                    // last-transaction query, INTERNETFIAL otherwise.
                    if (curTran != TransCode.UPLOADOFFTRANS) {
                        if (curTran == TransCode.WLTQUERYLASTTRAN) {
                            listener.onTransFailed(curTran,
                                    ErrorCode.QUERYRESULTFAIL, "网络通信收发数据失败"); //$NON-NLS-1$
                        } else {
                            listener.onTransFailed(curTran,
                                    ErrorCode.INTERNETFIAL, "网络通信收发数据失败"); //$NON-NLS-1$
                        }
                    }
                }
            }

            public void onTradeStart() {
                // Progress code 0 marks the start of a trade; later progress comes from
                // onTradeOperMessage.
                listener.onProgress(curTran, 0, "交易开始");
            }

            public void onTradeResult(int retCode, TLVField tlvField) {
                // Print jobs carry no response code, so reaching this callback counts as success.
                if (curTran == TransCode.PRINTDATA) {
                    // 队列中还有待打印的内容时继续打印
                    if (printList.size() != 0) {
                        startPrint();
                    } else {
                        isPrinting = false;
                    }
                    listener.onTransSucceed(curTran,
                            TransData.fromTLVField(tlvField, null));
                } else {
                    // MinSheng_TransData gives the response code and result text for every
                    // non-print result.
                    MinSheng_TransData data = MinSheng_TransData
                            .changeData(tlvField);
                    // Success needs retCode 0 and a response code that is missing, empty or "00"
                    // in any case; retCode 0 with resCode "05" goes to the failure branch, as does
                    // any nonzero retCode.
                    if (retCode == 0
                            && (data.resCode == null
                            || data.resCode.length() == 0 || data.resCode
                            .equalsIgnoreCase("00"))) {

                        // Version and firmware requests carry their answer in the APDU reply, so
                        // they need an extra check beyond the response code.
                        if (curTran == TransCode.GETTERMVER
                                || curTran == TransCode.UPDATE) {
                            byte[] APDU = tlvField.APDU_CMD.getValue();
                            // The reply must be at least two bytes long and end in 0x90 0x00;
                            // anything shorter or with other final bytes is reported as an APDU
                            // failure.
                            if (APDU != null
                                    && APDU.length >= 2
                                    && ((APDU[APDU.length - 2] & 0xff) == 0x90 && APDU[APDU.length - 1] == 0)) {
                                // 交易成功
                                if (APDUCMD.equalsIgnoreCase("1")) {
                                    // For a version reply the first byte is read as a byte count
                                    // and the total must be that count plus 3; with APDU[0] = 0x10
                                    // the reply must be 16 + 3 = 19 bytes, and a 20-byte reply
                                    // fails with TRANSFAIL.
                                    if (APDU.length != (APDU[0] & 0xff) + 3) {
                                        listener.onTransFailed(curTran,
                                                ErrorCode.TRANSFAIL,
                                                "获取终端版本数据长度不正确"); //$NON-NLS-1$
                                    } else {
                                        listener.onTransSucceed(curTran,
                                                TransData.fromTLVField(tlvField, "1")); //$NON-NLS-1$
                                        // Clearing the marker after use keeps a stale "1" from
                                        // steering a later APDU reply.
                                        APDUCMD = "";
                                    }

                                } else if (APDUCMD.equalsIgnoreCase("2")) {
                                    // For a firmware request the accepted APDU starts the download
                                    // with the path and cb saved by updateFirmware(String); the
                                    // listener hears the result later from cb, not from here.
                                    updateFirmware();
                                    APDUCMD = "";
                                }

                            } else {
                                listener.onTransFailed(curTran,
                                        ErrorCode.TRANSFAIL, "执行APDU指令失败！"); //$NON-NLS-1$
                            }
                        } else {
                            // Every other successful transaction hands the listener the TLV
                            // converted by TransData.fromTLVField.
                            listener.onTransSucceed(curTran,
                                    TransData.fromTLVField(tlvField, null));
                        }
                    } else {
                        // Response code "W3" on a WLT consume gets its own error code; every other
                        // rejected response is TRANSFAIL with the server's result text.
                        if ("W3".equals(data.resCode)
                                && curTran == TransCode.WLTCONSUME) {
                            listener.onTransFailed(curTran,
                                    ErrorCode.PURCHASERESULTW3,
                                    data.trans_result_desc);
                        } else {
                            listener.onTransFailed(curTran,
                                    ErrorCode.TRANSFAIL,
                                    data.trans_result_desc);
                        }
                    }
                }
            }

            public void onTradeFail(int errCode, String errInfo) {
                // Only the low eight bits of errCode are logged and used for the query-result
                // test; errCode 0x1F0 (496) gives cError = (byte) 0xF0, and masking it with 0xff
                // gives 240 again.
                byte cError = (byte) (errCode & 0xff);
                Log.i("CmbcPosController", "errCode:" + cError + "");
                // A failed print job clears isPrinting so the next enqueue flow starts fresh;
                // queued lines stay in printList.
                if (curTran == TransCode.PRINTDATA) {
                    isPrinting = false;
                    listener.onTransFailed(curTran, ErrorCode.TRANSFAIL, errInfo);
                } else if (curTran == TransCode.WLTQUERYLASTTRAN) {
                    // For the last-transaction query, a low byte of 0xF0 or 0x01 is reported as
                    // QUERYRESULTSUCC through onTransFailed, so callers must read the code rather
                    // than the method name; any other value gives QUERYRESULTFAIL.
                    if ((cError & 0xff) == 0xf0 || (cError & 0xff) == 0x01) {
                        listener.onTransFailed(curTran,
                                ErrorCode.QUERYRESULTSUCC, errInfo);
                    } else {
                        listener.onTransFailed(curTran, ErrorCode.QUERYRESULTFAIL, errInfo);
                    }
                } else {

                    // This test uses the full errCode, not its low byte; 6, 7, 12 and 14 become
                    // INTERNETFIAL only for a WLT consume, and everything else is TRANSFAIL.
                    if (errCode == 6 || errCode == 7 || errCode == 12
                            || errCode == 14) {
                        if (curTran == TransCode.WLTCONSUME) {
                            listener.onTransFailed(curTran,
                                    ErrorCode.INTERNETFIAL, errInfo);
                        } else {
                            listener.onTransFailed(curTran, ErrorCode.TRANSFAIL, errInfo);
                        }
                    } else {
                        listener.onTransFailed(curTran, ErrorCode.TRANSFAIL,
                                errInfo);
                    }
                }
            }

            public void onTradeOperMessage(String code) {
            }

            // The terminal's operation code is translated twice by progressCode, once into a
            // numeric progress code and once into the tip text shown to the user.
            public void onTradeOperMessage(String code, TLVField tlvField) {
                listener.onProgress(
                        curTran,
                        progressCode.getProgressCode(code),
                        progressCode.getTipsDesc(code));
            }

            // The terminal starts a trade by itself; it is run as a consume with amount 0, and
            // consumeTran leaves AMOUNT out when the amount is 0.
            @Override
            public void onMposRequstTrade(TLVField tlvField) {
                tlvField.TRANS_TYPE.getHexString();
                double amount = 0;

                consumeTran(amount);
            }
        });
    }

    /**
     * The first call runs the constructor and therefore registers the TLV extensions and the
     * terminal callback; later calls return the same object.
     */
    public static CmbcPosController getInstance() {
        if (instance == null) {
            instance = new CmbcPosController();
        }
        return instance;
    }

    /**
     * Receives every progress, success and failure report; check() refuses to start a trade while
     * it is null.
     */
    TradeListener listener;
    /**
     * Carries each terminal-to-server exchange in onTradeToApp; check() refuses to start a trade
     * while it is null.
     */
    Communication commnunication;

    /**
     * Implementations send the packed request with its signature and return the server reply;
     * returning null or an empty array, or throwing, makes the terminal deny the trade.
     */
    public interface Communication {
        byte[] exchangeDataWithService(byte[] toServiceMsg,
                                       String messageSignature) throws Exception;
    }

    /**
     * Only the first call with a non-null context stores it and runs init; passing null leaves the
     * field null, so a later call can still initialise.
     */
    public void setContext(Context application) {

        if (context == null) {
            this.context = application;
            init(application);
        }
    }

    /**
     * Sets up M35Apis for direct use, with AIDL and the asynchronous-transaction check both off
     * and debug output on.
     */
    public void init(Context context) {
        Log.i("CmbcPosControllerLandi", "init");


        AIDLUtils.getInstance().useAidl = false;
        AIDLServiceReciver.checkAsyTrans = false;
        M35Apis.init(context);
        M35Apis.setPrintDebugMsg(true);
    }

    /**
     * Same set-up as init, but the flag also decides AIDL use, the asynchronous-transaction check
     * and the blue service; it does not touch the context field, so setContext can still run init
     * later.
     */
    public void initBT(Context application,boolean flag) {

        AIDLUtils.getInstance().useAidl = flag;
        AIDLServiceReciver.checkAsyTrans = flag;
        M35Apis.init(application);
        M35Apis.setPrintDebugMsg(true);
        M35Apis.useBlueService(flag);
    }

    public void setTradeListener(TradeListener listener) {
        this.listener = listener;
    }

    /**
     * 搜索设备
     */
    public static void searchDevices(
            CommunicationManagerBase.DeviceSearchListener dsl, long timeoutMillis, Context context) {
        // Static helper that needs no instance; results arrive through the listener and the search
        // stops after timeoutMillis.
        AIDLUtils.getInstance().searchDevices(dsl, false, true, timeoutMillis, context);
    }

    /**
     * 打开设备
     */
    public boolean openDevice(String devIdentifier) {
        Log.i("CmbcPosControllerLandi", "openDevice");
        // The device is always described as a Bluetooth channel with the caller's identifier and a
        // fixed name; the return value is whatever M35Apis.openDevice reports.
        DeviceInfo info = new DeviceInfo();
        info.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
        info.setIdentifier(devIdentifier);
        info.setName("无");
        return M35Apis.openDevice(info);
    }

    /**
     * 关闭设备
     */
    public boolean closeDevice() {
        // Returns true whatever the close does, so callers cannot detect a failed close here.
        M35Apis.closeDevice();
        return true;
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {
        Log.i("CmbcPosControllerLandi", "isConnected");
        // Same connection test that check() makes before every transaction.
        return M35Apis.hasConnect();
    }

    public void setCommunication(Communication commnunication) {
        // Must be set before any transaction; check() reports "网络通信未设置" otherwise.
        this.commnunication = commnunication;
    }

    /**
     * Wrapper built by setMessageGetter that merges caller data with this class's station data;
     * check() requires it.
     */
    InnerMessageGetter messageGetter;

    public void setMessageGetter(final MessageGetter messageGetter) {
        // Field-57 data comes straight from the caller's getter, while the station message is the
        // bytes {1, 8} followed by this class's own getStationMsg() result, not anything from the
        // caller.
        this.messageGetter = new InnerMessageGetter() {

            public byte[] getStationMsg(String TRANCODE) throws Exception {
                return MisposUtils.mergeByte(new byte[]{1, 8},
                        CmbcPosController.this.getStationMsg());
            }

            public HashMap<String, byte[]> get57fieldMsg(String TRANCODE)
                    throws Exception {
                return messageGetter.get57fieldMsg(TRANCODE);
            }
        };
    }

    /**
     * Callers supply the field-57 entries for a transaction; the key string is curTran in decimal,
     * so refundTran asks with "-1".
     */
    public interface MessageGetter {
        HashMap<String, byte[]> get57fieldMsg(String TRANCODE) throws Exception;
    }

    public interface MessageGetterWLT {
        HashMap<String, byte[]> get56fieldMsg(String TRANCODE) throws Exception;

        HashMap<String, byte[]> get57fieldMsg(String TRANCODE) throws Exception;
    }

    // WLT

    public void loginTranWLT(final String memberId, final String password) {
        // Logistics sign-in: type A0 with member ID and password in the custom tags; the result
        // comes back through the callback.
        Log.i("CmbcPosController", "loginTranWLT");
        new Thread(new Runnable() {

            public void run() {
                try {
                    // curTran is set before check() so that any failure check() reports already
                    // carries the WLT sign-in code.
                    curTran = TransCode.WLTLOGIN;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("A0")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        // Tags 0x40 and 0x41 exist only because the constructor registered them;
                        // getTlv on an unregistered tag cannot be relied on here.
                        tlvField.getTlv(0x40).setValue(memberId);
                        tlvField.getTlv(0x41).setValue(password);
                        // readMessageGetter reports its own failures to the listener, so a false
                        // result just ends the thread.
                        if (readMessageGetter(tlvField)) {
                            // A false return means the terminal would not start the trade;
                            // otherwise the result arrives later through the registered callback.
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building the request is reported as a packing error with
                    // code 2.
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }

            }

        }).start();
    }

    public void logoutWLT() {
        // Logistics sign-out: type A4 with only the fixed operator fields and the caller's
        // field-57 data.
        Log.i("CmbcPosController", "logoutWLT");
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Set before check() so its failures carry the sign-out code.
                    curTran = TransCode.WLTLOGOUT;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("A4")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$

                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }

            }

        }).start();
    }

    /**
     * Logistics payment: type A1 with the amount, the two order fields and the packed waybill list
     * in tag 0x45; a W3 response is reported as PURCHASERESULTW3 by the callback.
     */
    public void consumeTranWLT(final double amount, final String orderCode,
                               final String orderCount, final List<Object> listTransInfo) {
        Log.i("CmbcPosController", "consumeTranWLT");
        new Thread(new Runnable() {

            public void run() {
                try {
                    curTran = TransCode.WLTCONSUME;
                    // check() runs first, so an unusable setup is reported before the amount; zero
                    // or negative amounts then fail with "金额不正确".
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("A1")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        // formatPrice gives a hex-digit string that hexString2Bytes packs into the
                        // AMOUNT bytes; every money field in the list below is packed the same
                        // way.
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils
                                        .formatPrice(amount))); //$NON-NLS-1$
                        // orderCode goes to tag 0x43 and orderCount to tag 0x44, both registered
                        // in the constructor.
                        tlvField.getTlv(0x43).setValue(orderCode);
                        tlvField.getTlv(0x44).setValue(orderCount);
                        // Layout: one count byte, then for each entry seven fields, each a
                        // one-byte length followed by its bytes; the packed total must fit 1024
                        // bytes, since a larger list makes arraycopy throw and the catch below
                        // reports it as a packing error.
                        byte[] byInfo = new byte[1024];
                        int offset = 0;
                        // The count is one byte, so 256 entries would be written as 0.
                        byInfo[offset] = (byte) (listTransInfo.size() & 0xff);
                        offset++;
                        for (int i = 0; i < listTransInfo.size(); i++) {
                            // Every element must be a TransInfo; any other type throws
                            // ClassCastException and is reported as a packing error.
                            TransInfo info = (TransInfo) listTransInfo.get(i);
                            byte[] byDanh = null, byHK = null, byYF = null, byNum = null, byTkMoney = null, byCount = null, byMm = null;
                            // Text fields are GB2312 bytes; a null order number becomes a
                            // zero-length field, written as a single 0 length byte.
                            if (info.orderNo != null)
                                byDanh = info.orderNo.getBytes(Charset
                                        .forName("GB2312"));
                            else
                                byDanh = new byte[0];
                            byHK = MisposUtils.hexString2Bytes(MisposUtils
                                    .formatPrice(info.huokuan));
                            byYF = MisposUtils.hexString2Bytes(MisposUtils
                                    .formatPrice(info.yunfei));
                            // The refund count is turned into digits; an odd number of digits gets
                            // a leading "0" so the string packs into whole bytes, e.g. 5 becomes
                            // "05" while 12 stays "12", and the result then goes through
                            // rightJustify with width 8 and fill byte 0x30 before hex conversion.
                            String strTemp = info.refundCount + "";
                            if ((strTemp.length() & 1) == 1)
                                strTemp = "0" + info.refundCount;
                            byTkMoney = MisposUtils
                                    .hexString2Bytes(MisposUtils
                                            .formatPrice(info.refundAmount));
                            byCount = MisposUtils.hexString2Bytes(new String(
                                    MisposUtils.rightJustify(strTemp, 8, (byte) 0x30)));

                            byNum = MisposUtils.hexString2Bytes(MisposUtils
                                    .formatPrice(info.amount));
                            // A null ref becomes a zero-length field, like the order number.
                            if (info.ref != null)
                                byMm = info.ref
                                        .getBytes(Charset.forName("GB2312"));
                            else
                                byMm = new byte[0];

                            // Fields are written in the order order number, goods amount, freight,
                            // refund count, refund amount, amount, ref, which puts the count ahead
                            // of the refund amount even though it is computed after it; the reader
                            // on the terminal side depends on this order.
                            byInfo[offset] = (byte) (byDanh.length & 0xff);
                            offset++;
                            System.arraycopy(byDanh, 0, byInfo, offset,
                                    byDanh.length);
                            offset = offset + byDanh.length;

                            // Each length is one byte, so a field longer than 255 bytes would have
                            // its length wrapped.
                            byInfo[offset] = (byte) (byHK.length & 0xff);
                            offset++;
                            System.arraycopy(byHK, 0, byInfo, offset,
                                    byHK.length);
                            offset = offset + byHK.length;

                            byInfo[offset] = (byte) (byYF.length & 0xff);
                            offset++;
                            System.arraycopy(byYF, 0, byInfo, offset,
                                    byYF.length);
                            offset = offset + byYF.length;

                            byInfo[offset] = (byte) (byCount.length & 0xff);
                            offset++;
                            System.arraycopy(byCount, 0, byInfo, offset,
                                    byCount.length);
                            offset = offset + byCount.length;

                            byInfo[offset] = (byte) (byTkMoney.length & 0xff);
                            offset++;
                            System.arraycopy(byTkMoney, 0, byInfo, offset,
                                    byTkMoney.length);
                            offset = offset + byTkMoney.length;

                            byInfo[offset] = (byte) (byNum.length & 0xff);
                            offset++;
                            System.arraycopy(byNum, 0, byInfo, offset,
                                    byNum.length);
                            offset = offset + byNum.length;

                            byInfo[offset] = (byte) (byMm.length & 0xff);
                            offset++;
                            System.arraycopy(byMm, 0, byInfo, offset,
                                    byMm.length);
                            offset = offset + byMm.length;
                        }
                        // Only the bytes actually written are copied out; with one entry whose
                        // seven fields are all empty, offset ends at 1 + 7 = 8.
                        byte[] byValue = new byte[offset];
                        System.arraycopy(byInfo, 0, byValue, 0, offset);

                        // Tag 0x45 receives the trimmed buffer, not the 1024-byte work array.
                        tlvField.getTlv(0x45).setValue(byValue);
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();
    }

    public void queryLastTranWLT() {
        // Asks the terminal for the last transaction's result: type A2 with no extra fields; its
        // failures are reported with QUERYRESULTFAIL or QUERYRESULTSUCC by the callback rather
        // than TRANSFAIL.
        Log.i("CmbcPosControllerLandi", "queryLastTranWLT");
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Set before check() so the callback routes its failures through the
                    // query-specific codes.
                    curTran = TransCode.WLTQUERYLASTTRAN;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("A2")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();
    }

    public void orderConfirmTranWLT(final String orderCount,
                                    final String polineName) {
        // Confirms a logistics order: type A3 with the order count in tag 0x44 and polineName in
        // tag 0x46.
        Log.i("CmbcPosControllerLandi", "orderConfirmTranWLT");
        new Thread(new Runnable() {

            public void run() {
                try {
                    curTran = TransCode.WLTORDERCONFIRMTRAN;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("A3"));
                        tlvField.OPERATOR_ID.setValue("01");
                        tlvField.OPER_PASSWORD.setValue("0000");
                        // Tag 0x44 here takes orderCount, the same tag consumeTranWLT fills with
                        // orderCount.
                        tlvField.getTlv(0x44).setValue(orderCount);
                        tlvField.getTlv(0x46).setValue(polineName);

                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();
    }


    /**
     * Code of the transaction in progress, written by each request thread and read by every
     * callback, check and error report; several request methods store -1 here instead of a
     * TransCode value.
     */
    int curTran;

    // 必备操作执行函数

    public void loginTran() {
        // Sign-in: type 00 with only the operator fields and the caller's field-57 data.
        new Thread(new Runnable() {

            public void run() {
                try {
                    // Set before check() so a failed precondition is reported under the sign-in
                    // code.
                    curTran = TransCode.LOGIN;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("00")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();
    }

    public void balanceTran() {
        // Balance query: type 10, no amount.
        new Thread(new Runnable() {

            public void run() {
                try {
                    curTran = TransCode.BALANCE;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("10")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();
    }


    /**
     * 金额交易(可选打签购单)
     */
    public void shoukuanWithPrintFlag(final int printFlag, final double amount) {

        // Same as shoukuan plus a one-byte PRINTER field; printFlag is cast to byte, so only its
        // low eight bits reach the terminal, e.g. 257 is sent as 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.CONSUME;
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        // 变更域（各个交易具体要求）
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes(CMBCTransType.shoukuan)); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        // PRINTER takes a one-byte array, built here from the flag.
                        byte[] pringtData = new byte[1];
                        pringtData[0] = (byte) printFlag;
                        tlvField.PRINTER.setValue(pringtData);
                        tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils
                                .formatPrice(amount))); // 金额 //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            // 固定代码
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 金额交易
     */
    public void shoukuan(final double amount) {

        // Collection: type 50 with a positive amount; zero or negative amounts fail before
        // anything is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.CONSUME;
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        // 变更域（各个交易具体要求）
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("50")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils
                                .formatPrice(amount))); // 金额 //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            // 固定代码
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }


    /**
     * 付款
     */
    public void fukuan(final double amount, final String cdmAccountNumber) {

        // Payment: type 51 with the amount and the account number written to CARD2_NO.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.FUKUAN;
                    // The amount must be positive; the account number is not checked here.
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        // 变更域（各个交易具体要求）
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("51")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.CARD2_NO.setValue(cdmAccountNumber);
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils.formatPrice(amount)));
                        if (readMessageGetter(tlvField)) {
                            // 固定代码
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 入账
     */
    public void ruzhang(final String oldRefNo, final String oldAmount,
                        final String oldVoucherNo, final String oldBatchNo) {
        // Posting against an earlier trade: type 52 with the original reference, amount, voucher
        // and batch numbers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.RUZHANG;
                    // The original reference must be exactly 12 characters; null or any other
                    // length fails with the field name in the message.
                    if (check() && checkLenth("原参考号", oldRefNo, 12)) {
                        TLVField tlvField = new TLVField();
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("52")); //$NON-NLS-1$
                        // The old amount arrives as text; a null or non-numeric value throws here
                        // and is reported by the catch as a packing error, and no positive-amount
                        // check is applied.
                        double fOldAmount = Double.parseDouble(oldAmount);
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils
                                        .formatPrice(fOldAmount))); //$NON-NLS-1$
                        tlvField.OLD_REF_NO.setValue(oldRefNo); //$NON-NLS-1$
                        tlvField.OLD_VOUCHER_NO.setValue(oldVoucherNo);
                        tlvField.OLD_BATCH_NO.setValue(oldBatchNo);
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 消费
     */
    public void consumeTran(final double amount) {
        // Consume: type 11; unlike shoukuan it does not call checkAmount, and an amount of exactly
        // 0 leaves AMOUNT out of the request, which is how onMposRequstTrade starts a trade
        // without an amount.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.CONSUME;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        // 变更域（各个交易具体要求）
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("11")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        // Any nonzero amount, negative included, is packed.
                        if (amount != 0) {
                            tlvField.AMOUNT.setValue(MisposUtils
                                    .hexString2Bytes(MisposUtils
                                            .formatPrice(amount))); // 金额 //$NON-NLS-1$
                        }
                        if (readMessageGetter(tlvField)) {
                            // 固定代码
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }

            }
        }).start();
    }

    /**
     * 取消交易
     */
    public void cancelTran(final String oldRefNo, final String oldAmount,
                           final String oldVoucherNo, final String oldBatchNo) {
        // Cancel: type 12, with the same inputs, length rule and amount parsing as ruzhang.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.CANCEL;
                    if (check() && checkLenth("原参考号", oldRefNo, 12)) {
                        TLVField tlvField = new TLVField();
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("12")); //$NON-NLS-1$
                        // Non-numeric or null text throws here and is caught as a packing error.
                        double fOldAmount = Double.parseDouble(oldAmount);
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils
                                        .formatPrice(fOldAmount))); //$NON-NLS-1$
                        tlvField.OLD_REF_NO.setValue(oldRefNo); //$NON-NLS-1$
                        tlvField.OLD_VOUCHER_NO.setValue(oldVoucherNo);
                        tlvField.OLD_BATCH_NO.setValue(oldBatchNo);
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 退货
     */
    public void refundTran(final String oldRefNo, final double amount) {
        // Return: type 30 with the original reference and a new amount; curTran is -1 here, so the
        // callback and the field-57 getter see -1 as the transaction code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = -1;
                    // Reference length is checked before the amount, so a bad reference is the
                    // only failure reported when both are wrong.
                    if (check() && checkLenth("原参考号", oldRefNo, 12)
                            && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("30")); //$NON-NLS-1$
                        tlvField.OLD_REF_NO.setValue(oldRefNo); // 原参考号 //$NON-NLS-1$
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils.formatPrice(amount))); // 金额 //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 电子现金圈存
     */
    public void ecashLoadingTran(final double amount) {
        // Electronic-cash load: type 13 with a positive amount.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.ECASHLOADING;
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        // 变更域（各个交易具体要求）
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("13")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils.formatPrice(amount))); // 金额 //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            // 固定代码
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * Type 20 with a positive amount and curTran -1.
     */
    public void quickPayTran(final double amount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = -1;
                    if (check() && checkAmount(amount)) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("20")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        tlvField.AMOUNT.setValue(MisposUtils
                                .hexString2Bytes(MisposUtils.formatPrice(amount))); // 金额 //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 冲正交易
     */
    public void voidTran() {
        // Reversal: type F1 with only the operator fields.
        new Thread(new Runnable() {
            @Override
            public void run() {


                // check() runs before curTran is set in this method, so any failure it reports
                // carries whatever code curTran held at that moment.
                if (check()) {
                    try {
                        curTran = TransCode.VOID;
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("F1")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    } catch (PacketException e) {
                        e.printStackTrace();
                        listener.onTransFailed(curTran, 2,
                                "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                    }
                }
            }


        }).start();
    }

    /**
     * 脱机交易上送
     */
    public void uploadOffTrans() {
        // Offline-transaction upload: type 25; network failures during it are passed to the
        // terminal but never to the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.UPLOADOFFTRANS;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("25")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 结算交易
     */
    public void settleTrans() {
        // Settlement: type 22 with curTran -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = -1;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("22")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    // 脚本通知
    public void scriptNoticeTrans() {
        // Script notice: type 27 with curTran -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = -1;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("27")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    // 签名传送
    public void signTrans(final byte[] jbigData,
                          final HashMap<String, String> consumeResultMap) {
        // Signature upload: rebuilds the request from a previous consume result, then sets type FD
        // and attaches the signature image bytes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result map is converted before curTran is set; an exception here lands
                    // in the general catch with the electronic-signature message.
                    MinSheng_TransData consumeResult = TransData.fromHashMap(consumeResultMap);

                    curTran = TransCode.SIGNUP;
                    if (check()) {
                        // unChangeData builds the TLV from the earlier result, so its fields are
                        // carried into the signature request before the type and operator fields
                        // are overwritten.
                        TLVField tlvField = MinSheng_TransData
                                .unChangeData(consumeResult);
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("FD")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$

                        // jbigData is stored in SINGDATA as given; no size or null check is made
                        // here.
                        tlvField.SINGDATA.setValue(jbigData);
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包电子签名请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    // 参数下载
    public void paraDownloadTrans() {
        // Parameter download: type FB.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.PARAMETERDOWNLOAD;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("FB")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * Version query: type FF carrying a fixed APDU; the reply is length-checked in onTradeResult
     * because APDUCMD is "1".
     */
    public void getVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    curTran = TransCode.GETTERMVER;
                    if (check()) {
                        // The marker is set only after check() passes and before the request
                        // leaves, so the reply is always handled as a version reply.
                        APDUCMD = "1";
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("FF"));
                        tlvField.OPERATOR_ID.setValue("01");
                        tlvField.OPER_PASSWORD.setValue("0000");
                        // The APDU bytes are fixed; only the reply's trailing 0x90 0x00 and its
                        // length are checked.
                        tlvField.APDU_CMD
                                .setValue(MisposUtils.hexString2Bytes("7EFF0E0000"));
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * 设置终端参数
     */
    public void setTermPara(HashMap<String, byte[]> termData) {
        // Terminal parameters: the map is packed on the caller's thread as tag bytes, value bytes
        // and a 0x7c separator per entry, in HashMap order, then a thread sends type FA with that
        // data alone; readMessageGetter is not called, so no field-57 or station data from the
        // MessageGetter is added.
        try {
            ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
            for (String field57Tag : termData.keySet()) {
                byte[] value = termData.get(field57Tag);
                // Tags are encoded with the platform default charset; a null map or null value
                // throws here and the outer catch reports it with the exception message.
                outPutStream.write(field57Tag.getBytes());
                outPutStream.write(value);
                outPutStream.write(new byte[]{0x7c});
            }


            new Thread(new Runnable() {
                @Override
                public void run() {


                    try {
                        // curTran is set inside the thread, after the caller has already returned.
                        curTran = TransCode.SETMERNAME;
                        if (check()) {
                            TLVField tlvField = new TLVField();
                            tlvField.TRANS_TYPE
                                    .setValue(MisposUtils.hexString2Bytes("FA"));
                            tlvField.OPERATOR_ID.setValue("01");
                            tlvField.OPER_PASSWORD.setValue("0000");
                            // toByteArray never returns null, so USERDEFINE1 is always set; an
                            // empty map gives an empty value.
                            if (outPutStream.toByteArray() != null) {
                                tlvField.USERDEFINE1.setValue(outPutStream.toByteArray());
                            }
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    } catch (PacketException e) {
                        e.printStackTrace();
                        listener.onTransFailed(curTran, 2,
                                "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                    }
                }


            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors from packing the map reach this catch; errors inside the thread are
            // reported there.
            listener.onTransFailed(curTran, 2,
                    "交易发起失败," + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * 打印文本(按\r\n拆分成多行加入打印队列)
     */
    public void printText(int offset, int frontType, int goneSize,
                          String content) {
        // Queues text only; nothing prints until startPrint. frontType 1 selects the 8x16 font and
        // every other value 12x24, while goneSize 1 to 9 picks an enlargement mode and any other
        // value falls back to NORAML.
        Log.i("CmbcPosController", "printText");
        MPosPrintLine printLineTest = new MPosPrintLine();
        MPosPrintLine.FONT_ID fontId;
        if (frontType == 1) {
            fontId = MPosPrintLine.FONT_ID.FONT_ASCII_8x16;
        } else {
            fontId = MPosPrintLine.FONT_ID.FONT_ASCII_12x24;
        }

        MPosPrintLine.MODE_ENLARGE modeEnlarge;
        switch (goneSize) {
            case 1:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.NORAML;
                break;
            case 2:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.HEIGHT_DOUBLE;
                break;
            case 3:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.HEIGHT_TRIPLE;
                break;
            case 4:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.WIDTH_DOUBLE;
                break;
            case 5:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.HEIGHT_WIDTH_DOUBLE;
                break;
            case 6:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.HEIGHT_TRIPLE_WIDTH_DOUBLE;
                break;
            case 7:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.WIDTH_TRIPLE;
                break;
            case 8:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.WIDTH_TRIPLE_HEIGHT_DOUBLE;
                break;
            case 9:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.HEIGHT_TRIPLE_WIDTH_TRIPLE;
                break;
            default:
                modeEnlarge = MPosPrintLine.MODE_ENLARGE.NORAML;
                break;
        }

        // Empty content queues nothing; otherwise the text is split at each CRLF pair, and every
        // piece becomes its own line with the same font, mode and offset.
        if (content.length() != 0) {
            String PostLine;
            String FirstLine;
            String restLine = content;
            do {

                // Only the two-character pair CRLF splits; a lone "\n" stays inside the line's
                // bytes.
                int indexOfRN = restLine.indexOf("\r\n");
                // With no CRLF left, the remainder is the last line and the loop ends.
                if (indexOfRN == -1) {
                    FirstLine = restLine.substring(0);
                    printLineTest = new MPosPrintLine();
                    printLineTest.font = fontId;
                    printLineTest.mode = modeEnlarge;
                    printLineTest.alignPos = MPosPrintLine.MODE_ALIGN.USERDEFIINE;
                    printLineTest.setOffset(offset);
                    printLineTest.setContent(FirstLine.getBytes(Charset
                            .forName("GB2312")));
                    printList.add(printLineTest);
                    break;
                } else {
                    // "A\r\nB" gives lines "A" and "B"; "A\r\n" gives just "A", because the
                    // remainder is empty and the loop stops; "\r\n\r\n" gives two empty lines.
                    FirstLine = restLine.substring(0, indexOfRN);
                    PostLine = restLine.substring(indexOfRN + 2,
                            restLine.length());
                    restLine = PostLine;
                    printLineTest = new MPosPrintLine();
                    printLineTest.font = fontId;
                    printLineTest.mode = modeEnlarge;
                    printLineTest.alignPos = MPosPrintLine.MODE_ALIGN.USERDEFIINE;
                    printLineTest.setOffset(offset);
                    // Line bytes are GB2312, so characters outside that set cannot be printed as
                    // given.
                    printLineTest.setContent(FirstLine.getBytes(Charset
                            .forName("GB2312")));
                    printList.add(printLineTest);
                }
            } while (restLine.length() != 0);
            // Marks that queued data is waiting; printing itself starts only when startPrint is
            // called.
            if (!isPrinting) {
                isPrinting = true;
            }
        }


    }


    /**
     * Set when lines are queued, cleared by the print result when the queue is empty or when a
     * print fails.
     */
    boolean isPrinting = false;

    /**
     * 打印二维码
     */
    public void printQrcode(int offset, int qrHeight, String content) {
        // A QR line takes its content as GB2312 bytes and is sent with half the requested height,
        // using integer division, so 200 becomes 100 and 201 also becomes 100.
        MPosPrintLine printLineTest = new MPosPrintLine();
        printLineTest.type = MPosPrintLine.DataType.QRCODE;
        printLineTest.alignPos = MPosPrintLine.MODE_ALIGN.USERDEFIINE;
        printLineTest.setOffset(offset);
        printLineTest.setHeight(qrHeight / 2);
        printLineTest.setContent(content.getBytes(Charset.forName("GB2312")));
        printList.add(printLineTest);
        // Queuing a QR code flags pending print data just as printText does.
        if (!isPrinting) {
            isPrinting = true;
        }
    }

    /**
     * 打印换行
     */
    public void printEnter() {
        // An MPosPrintLine with default settings and no content is queued; what the terminal does
        // with it depends on those defaults.
        printList.add(new MPosPrintLine());
    }

    /**
     * 清空打印缓存
     */
    public void clearPrintData() {
        // Drops every queued line, including ones not yet sent.
        printList.clear();
    }

    /**
     * Opened by startPrint when building a print request throws.
     */
    private ConditionVariable variable = new ConditionVariable();

    /**
     * 待打印的行
     **/
    private List<MPosPrintLine> printList = Collections.synchronizedList(new ArrayList<MPosPrintLine>());

    /**
     * Builds the print payload as one line-count byte followed by each line's toByteArray; the
     * count is a single byte, so 256 queued lines would be written as 0. Callers should hold the
     * printList lock so no line is added between counting and copying.
     */
    public byte[] makePrintData() {
        ByteArrayOutputStream attr8583 = new ByteArrayOutputStream();
        byte[] numLine = new byte[1];
        numLine[0] = (byte) printList.size();
        try {
            // ByteArrayOutputStream does not fail on write, but write(byte[]) declares
            // IOException, hence the catch.
            attr8583.write(numLine);
            for (int i = 0; i < printList.size(); i++) {
                MPosPrintLine printLineTest = printList.get(i);
                attr8583.write(printLineTest.toByteArray());
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return attr8583.toByteArray();
    }

    /**
     * Sends all queued lines as one type 32 job without readMessageGetter; lines queued after the
     * snapshot stay in printList and are sent by onTradeResult when this job finishes.
     */
    public void startPrint() {
        Log.i("CmbcPosController", "startPrint");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 打印操作
                try {
                    // The callback treats PRINTDATA results specially, so this must be set before
                    // the job is sent.
                    curTran = TransCode.PRINTDATA;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("32"));
                        tlvField.OPERATOR_ID.setValue("01");
                        tlvField.OPER_PASSWORD.setValue("0000");
                        // A synchronizedList locks on itself, so holding printList here keeps
                        // printText and printQrcode from adding a line between building the
                        // payload and clearing the queue, where it would be lost.
                        synchronized (printList) {
                            tlvField.PRINT_DATA.setValue(makePrintData());
                            clearPrintData();
                        }
                        if (!M35Apis.startTrans(tlvField)) {
                            listener.onTransFailed(curTran, 2,
                                    "交易发起失败"); //$NON-NLS-1$
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed build clears the busy flag and opens the condition variable before
                    // the failure is reported.
                    isPrinting = false;
                    variable.open();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }
        }).start();

    }

    /**
     * Reads terminal parameters: type FC.
     */
    public void getTermPara() {
        Log.i("CmbcPosController", "getTermPara");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    curTran = TransCode.GETTERMPARA;
                    if (check()) {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("FC")); //$NON-NLS-1$
                        tlvField.OPERATOR_ID.setValue("01"); //$NON-NLS-1$
                        tlvField.OPER_PASSWORD.setValue("0000"); //$NON-NLS-1$
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (PacketException e) {
                    e.printStackTrace();
                    listener.onTransFailed(curTran, 2,
                            "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                }
            }


        }).start();
    }

    /**
     * Firmware update in two steps: send a fixed APDU, and once onTradeResult sees it accepted
     * with APDUCMD "2", download the file at path through cb; the marker and curTran are set
     * before check() runs.
     */
    public void updateFirmware(final String path) {
        new Thread(new Runnable() {
            public void run() {
                APDUCMD = "2";
                curTran = TransCode.UPDATE;
                if (check()) {
                    // The null-path check comes after check(), so a missing device or listener is
                    // reported first.
                    if (path == null) {
                        listener.onTransFailed(curTran, 2,
                                "传入的数据不能为空"); //$NON-NLS-1$
                        return;
                    }
                    CmbcPosController.this.path = path;
                    // A new callback replaces any earlier one; it reports through the listener
                    // using curTran as it is when the download ends.
                    cb = new DownloadCallback() {

                        // Success is reported with an empty map and the device is closed
                        // afterwards, so a new openDevice is needed before further trades.
                        public void onDownloadComplete() {
                            listener.onTransSucceed(curTran,
                                    new HashMap<>());
                            closeDevice();

                        }

                        // On error the device is closed before the failure is reported, with the
                        // download's error code appended to the message.
                        public void onDownloadError(int errorcode) {
                            closeDevice();
                            listener.onTransFailed(curTran,
                                    ErrorCode.TRANSFAIL, "固件升级失败:" + errorcode); //$NON-NLS-1$

                        }

                        public void onDownloadProgress(int current, int total) {
                        }
                    };
                    try {
                        TLVField tlvField = new TLVField();
                        tlvField.TRANS_TYPE
                                .setValue(MisposUtils.hexString2Bytes("FF"));
                        tlvField.OPERATOR_ID.setValue("01");
                        tlvField.OPER_PASSWORD.setValue("0000");
                        // Like the version request, this APDU is sent with the caller's field-57
                        // data attached.
                        tlvField.APDU_CMD
                                .setValue(MisposUtils.hexString2Bytes("7EFF0F0000"));
                        if (readMessageGetter(tlvField)) {
                            if (!M35Apis.startTrans(tlvField)) {
                                listener.onTransFailed(curTran, 2,
                                        "交易发起失败"); //$NON-NLS-1$
                            }
                        }
                    } catch (PacketException e) {
                        e.printStackTrace();
                        listener.onTransFailed(curTran, 2,
                                "交易发起失败，打包请求报文出错"); //$NON-NLS-1$
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the path and cb saved by the last updateFirmware(String) call; it runs from
     * onTradeResult once the update APDU reply ends in 0x90 0x00.
     */
    private void updateFirmware() {

        AIDLUtils.getInstance().updateFirmware(path, cb);
    }

    /**
     * Preconditions in order: the application context held by MisposApplication, the listener, the
     * device connection, the Communication and the MessageGetter. The first two failures only show
     * a toast, since the listener may be absent; the later ones also call onTransFailed with code
     * 2 and curTran.
     */
    boolean check() {
        boolean ret = false;
        // This tests MisposApplication's context, not the context field set by setContext.
        if (MisposApplication.getInstance().appContext == null) {
            MisposUtils.showToast("未初始化库！");
            return ret;
        } else {
            if (listener == null) {
                MisposUtils.showToast("监听器未设置！");
                return ret;
            }
        }
        // 检查连接通道是否正常，如未连接提示设置

        if (!M35Apis.hasConnect()) {
            MisposUtils.showToast("未与设备连接！");
            listener.onTransFailed(curTran, 2, "未与设备连接！"); //$NON-NLS-1$
            return ret;
        }

        if (commnunication == null) {
            MisposUtils.showToast("网络通信未设置");
            listener.onTransFailed(curTran, 2, "网络通信未设置"); //$NON-NLS-1$
            return ret;
        }

        if (messageGetter == null) {
            MisposUtils.showToast("信息获取未设置");
            listener.onTransFailed(curTran, 2, "信息获取未设置"); //$NON-NLS-1$
            return ret;
        }
        // Runs only after every check passes, right before the caller builds its request.
        M35Apis.clearSynTransing();
        ret = true;
        return ret;
    }

    /**
     * Zero and negative amounts fail with code 2; any positive amount passes, however small.
     */
    boolean checkAmount(double amount) {
        boolean ret = false;
        if (amount <= 0) {
            listener
                    .onTransFailed(curTran, 2, "交易发起失败,金额不正确"); //$NON-NLS-1$
            return ret;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Requires exactly lenth characters by String.length; with lenth 12, "123456789012" passes,
     * while 11 or 13 characters or null fail with item named in the message.
     */
    boolean checkLenth(String item, String text, int lenth) {
        boolean ret = false;
        if (text == null || text.length() != lenth) {
            listener.onTransFailed(curTran, 2,
                    "交易发起失败," + item + "输入长度不对"); //$NON-NLS-1$
            return ret;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Adds the caller's data without a CDM phone; on failure the listener gets two onTransFailed
     * calls, one from the two-argument method carrying the exception text and then
     * "readMessageGetter失败".
     */
    boolean readMessageGetter(TLVField tlvField) {
        if (!readMessageGetter(tlvField, null))
            listener.onTransFailed(curTran, 2, "readMessageGetter失败"); //$NON-NLS-1$
        else
            return true;
        return false;
    }

    /**
     * Packs each field-57 entry as tag bytes, value bytes and a 0x7c separator into USERDEFINE1,
     * and puts the station message in USERDEFINE2 when it is not null. Both getters are asked with
     * curTran in decimal, so with curTran -1 the key is "-1".
     */
    boolean readMessageGetter(TLVField tlvField, String CDMPhone) {
        try {

            // A null map from the caller throws at the keySet call below and is reported through
            // the catch.
            HashMap<String, byte[]> field57 = messageGetter
                    .get57fieldMsg(curTran + "");
            byte[] stationInfo = messageGetter.getStationMsg(curTran + "");
            Log.i("readMessageGetter", "getStationMsg");
            ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
            for (String field57Tag : field57.keySet()) {
                byte[] value = field57.get(field57Tag);
                // With a CDMPhone, the caller's "003" entry is skipped here and the phone is
                // written as "003" after all other entries, so exactly one "003" entry is sent.
                if (CDMPhone != null && field57Tag.equalsIgnoreCase("003"))
                    continue;
                outPutStream.write(field57Tag.getBytes());
                outPutStream.write(value);
                outPutStream.write(new byte[]{0x7c});


                if (field57Tag.equalsIgnoreCase("000")) {

                }
            }

            // The phone is appended after the map entries, so its position in the packed bytes
            // does not depend on HashMap order.
            if (CDMPhone != null) {

                outPutStream.write("003".getBytes());
                outPutStream.write(CDMPhone.getBytes());
                outPutStream.write(new byte[]{0x7c});

            }

            // toByteArray is never null, so USERDEFINE1 is always set; an empty map with no phone
            // gives an empty value.
            if (outPutStream.toByteArray() != null) {
                tlvField.USERDEFINE1.setValue(outPutStream.toByteArray());
            }
            Log.i("readMessageGetter", "getStationMsg1");
            // A null station message leaves USERDEFINE2 untouched.
            if (stationInfo != null) {
                tlvField.USERDEFINE2.setValue(stationInfo);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the getters or from packing ends here, and the listener gets the
            // exception message with code 2.
            listener.onTransFailed(curTran, 2,
                    "交易发起失败," + e.getMessage()); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Internal form of the message source that readMessageGetter reads; setMessageGetter builds
     * one from the public MessageGetter.
     */
    public interface InnerMessageGetter {
        byte[] getStationMsg(String TRANCODE) throws Exception;

        HashMap<String, byte[]> get57fieldMsg(String TRANCODE) throws Exception;
    }

    /**
     * Returns null here; a subclass can override it to supply the bytes that follow the {1, 8}
     * prefix in the station message.
     */
    protected byte[] getStationMsg() throws Exception {
        return null;
    }

    public interface UpdateFirmware {
        void onUpdateProgress(int curPage, int sumPage);

        void updateFail();

        void updateSucc();
    }

}
