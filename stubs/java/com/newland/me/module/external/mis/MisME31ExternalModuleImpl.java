// Stand-in for the Newland reader SDK (not served): simulates the ME31 terminal's side of a
// transfer. The request data is "tag value ^" GBK text. A card trade (types below 0x3900, the
// offline and e-signature uploads) shows the card and PIN prompts (progress 2 and 3), waits while
// the PIN is typed, then asks to go online: the 8583 part is a 2-byte length and "NNNvalue^" text
// with the 8583 field numbers (card 002, processing code 003: 31 for the balance type 0x3033,
// amount 004, trace 011), followed by a 20-byte MAC (its SHA-1). The host's reply, sent back as
// the process bytes, ends the trade: its first two characters are the response code, "00" giving
// SUCCESS with the request's fields, the card number (911), its bank (905), the batch (903) and
// trace (011), and the host's reference (037), date (013, yyyyMMdd), time (012) and balance
// (054 -> amount 004), any other code FAILD. The version request (23109) answers the
// terminal's version, the parameter query (17201) its pinpad serial (967); other requests succeed
// with their own fields. Quit and cancel end a trade.
package com.newland.me.module.external.mis;

import com.newland.me.MESeriesDevice;
import com.newland.mispos.MsgType;
import com.newland.mispos.TransferEvent;
import com.newland.mispos.TransferState;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.AbstractProcessDeviceEvent.ProcessState;
import com.newland.mtype.event.DeviceEventListener;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MisME31ExternalModuleImpl implements MisME31ExternalModule {
    static final String VERSION = "CMBC-D-V20160601";
    static final String CARD_NO = "6222020200000000018";
    static final String SERIAL = "NL3100000001";
    private static final String BANK_NO = "03050000";
    private static final String BATCH_NO = "000001";
    private static final long PIN_ENTRY_MS = 300;
    private int trace;
    private static final Charset GBK = Charset.forName("GBK");
    private final MESeriesDevice device;
    private int pendingType = -1;
    private byte[] pendingData;
    private DeviceEventListener<TransferEvent> pendingListener;

    public MisME31ExternalModuleImpl(MESeriesDevice device) {
        this.device = device;
    }

    @Override
    public void a(int transType, MsgType msgType, byte[] process, byte[] data, int timeout, TimeUnit unit,
                  DeviceEventListener<TransferEvent> listener) {
        transfer(transType, msgType, process, data, timeout, unit, listener);
    }

    @Override
    public void transfer(int transType, MsgType msgType, byte[] process, byte[] data, int timeout, TimeUnit unit,
                         DeviceEventListener<TransferEvent> listener) {
        if (!device.isAlive()) {
            throw new DeviceOutofLineException("device is not alive!");
        }
        if (msgType != MsgType.REQUEST) {
            pendingType = -1;
            listener.onEvent(new TransferEvent(msgType == MsgType.CANCELANDEXIT
                    ? ProcessState.USER_CANCELED : ProcessState.FAILED, null, null), null);
            return;
        }
        if (transType == pendingType && data == null && process != null) {
            finish(process);
            return;
        }
        byte[] fields = data == null ? new byte[0] : data;
        if (transType < 0x3900 || transType == 23094 || transType == 23108) {
            pendingType = transType;
            pendingData = fields;
            pendingListener = listener;
            listener.onEvent(prompt("2", "请刷卡或插卡"), null);
            listener.onEvent(prompt("3", "请输入密码"), null);
            try {
                Thread.sleep(PIN_ENTRY_MS); // the cardholder types the PIN
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            trace = trace % 999999 + 1;
            String amount = field(new String(fields, GBK), "004");
            byte[] iso = ("002" + CARD_NO + "^003" + (transType == 0x3033 ? "310000" : "000000") + "^004"
                    + (amount == null ? "0" : amount) + "^011" + String.format("%06d", trace) + "^").getBytes(GBK);
            iso = concat(new byte[]{(byte) (iso.length >> 8), (byte) iso.length}, iso);
            TransferEvent online = new TransferEvent(ProcessState.SUCCESS, TransferState.PROCESSING, null);
            online.setP8583(concat(iso, mac(iso)));
            listener.onEvent(online, null);
        } else {
            TransferEvent done = new TransferEvent(ProcessState.SUCCESS, TransferState.SUCCESS, null);
            done.setRespCode("00");
            done.setTv(fields);
            if (transType == 23109) {
                done.setPosVer(VERSION);
            } else if (transType == 17201) {
                done.setTv(concat(fields, ("967" + SERIAL + "^").getBytes(GBK)));
            }
            listener.onEvent(done, null);
        }
    }

    private void finish(byte[] reply) {
        String text = new String(reply, GBK);
        String code = reply.length >= 2 ? text.substring(0, 2) : "";
        DeviceEventListener<TransferEvent> listener = pendingListener;
        byte[] fields = pendingData;
        pendingType = -1;
        TransferEvent end;
        if ("00".equals(code)) {
            end = new TransferEvent(ProcessState.SUCCESS, TransferState.SUCCESS, null);
            // the card, its bank, batch and trace from the reader; reference, date, time and balance from the host
            StringBuilder tv = new StringBuilder("911" + CARD_NO + "^905" + BANK_NO + "^903" + BATCH_NO + "^011" + String.format("%06d", trace) + "^");
            String[][] hostFields = {{"037", "037"}, {"013", "013"}, {"012", "012"}, {"054", "004"}};
            for (String[] f : hostFields) {
                String value = field(text.substring(2), f[0]);
                if (value != null) {
                    tv.append(f[1]).append("013".equals(f[0]) ? new SimpleDateFormat("yyyy").format(new Date()) + value : value).append('^');
                }
            }
            end.setTv(concat(fields, tv.toString().getBytes(GBK)));
        } else {
            end = new TransferEvent(ProcessState.SUCCESS, TransferState.FAILD, null);
            end.setRespDesc("交易被拒绝" + code);
        }
        end.setRespCode(code);
        listener.onEvent(end, null);
    }

    /** value of a field "NNNvalue^" in the text, or null */
    private static String field(String text, String number) {
        for (String f : text.split("\\^")) {
            if (f.startsWith(number)) {
                return f.substring(3);
            }
        }
        return null;
    }

    private static TransferEvent prompt(String progress, String text) {
        TransferEvent e = new TransferEvent(ProcessState.SUCCESS, TransferState.INFORMATION, null);
        e.setProgressCode(progress);
        e.setRespDesc(text);
        return e;
    }

    public void cancel() {
        pendingType = -1;
    }

    @Override
    public void quit(int transType, String reason) {
        pendingType = -1;
    }

    @Override
    public void quitWithListener(int transType, String reason, DeviceEventListener<TransferEvent> listener) {
        pendingType = -1;
        TransferEvent end = new TransferEvent(ProcessState.SUCCESS, TransferState.FAILD, null);
        end.setRespCode("XX");
        end.setRespDesc(reason);
        listener.onEvent(end, null);
    }

    private static byte[] mac(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            return new byte[20];
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
