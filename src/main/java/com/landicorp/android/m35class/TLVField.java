/*
 * Models one transaction-data message as a set of tagged fields and converts it to and from bytes.
 * Each instance fills a map from integer tag to TLVDefine through its field initializers. Its
 * constructor then copies in any definitions added earlier with addExtendField. resolveData reads
 * incoming bytes into the definitions found in that map, toTLVByte writes them back out, and
 * printDebugMsg lists those that hold a value. The static isStanderTLV switch picks the wire
 * format for both directions: BER-style TLV through TlvUtils, or a private layout cut up by
 * splitData in which a few tags carry a two-byte length.
 */
package com.landicorp.android.m35class;

import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 交易数据协议的TLV格式定义
 */
public class TLVField {

    /**
     * Shared by all instances and filled only by addExtendField. Its entries are copied into an
     * instance's map only when that instance is constructed, so extensions added later do not
     * reach objects that already exist.
     */
    private static HashMap<Integer, TLVDefine> extendMap = new HashMap<Integer, TLVDefine>();

    /**
     * Keyed by the tag as an unsigned value from 0 to 255, and getTlv, resolveData, toTLVByte and
     * printDebugMsg find fields only through it. It must be declared above the field definitions,
     * since field initializers run in textual order and each of them passes this map in.
     */
    public HashMap<Integer, TLVDefine> map = new HashMap<Integer, TLVDefine>();
    /**
     * 收银机号
     */
    public TLVDefine CASHIER_ID = new TLVDefine("收银机号", 1, 0, map);
    /**
     * 操作员号
     */
    public TLVDefine OPERATOR_ID = new TLVDefine("操作员号", 2, 0, map);
    /**
     * 交易类型
     */
    public TLVDefine TRANS_TYPE = new TLVDefine("交易类型", 3, 1, map);
    /**
     * 交易金额
     */
    public TLVDefine AMOUNT = new TLVDefine("交易金额", 4, 6, (byte) '0', map);
    /**
     * 小费
     */
    public TLVDefine TIPS = new TLVDefine("小费金额", 5, 6, (byte) '0', map);
    /**
     * 交易日期
     */
    public TLVDefine TRANS_DATE = new TLVDefine("交易日期", 6, 6, map);
    /**
     * 交易时间
     */
    public TLVDefine TRANS_TIME = new TLVDefine("交易时间", 7, 6, map);
    /**
     * 参考号
     */
    public TLVDefine REF_NO = new TLVDefine("交易参考号", 8, 12, map);
    /**
     * 授权码
     */
    public TLVDefine AUTH_NO = new TLVDefine("授权码", 9, 6, map);
    /**
     * 分期付款期数
     */
    public TLVDefine INSTALLMENT_PERIODS = new TLVDefine("分期付款期数", 10, 1, map);

    /**
     * 响应码
     */
    public TLVDefine RESP_CODE = new TLVDefine("交易返回码", 11, 2, map);
    /**
     * 持卡人卡号
     */
    public TLVDefine CARD1_NO = new TLVDefine("卡号1(交易卡)", 12, 0, map);
    /**
     * 卡号2
     */
    public TLVDefine CARD2_NO = new TLVDefine("卡号2", 13, 0, map);

    /**
     * 有效期
     */
    public TLVDefine EXP_DATE = new TLVDefine("有效期", 14, 4, map);

    /**
     * 交易流水号
     */
    public TLVDefine VOUCHER_NO = new TLVDefine("交易流水号", 15, 6, map);
    /**
     * 商户代码
     */
    public TLVDefine MERCHANT_NO = new TLVDefine("商户代码", 16, 0, map);
    /**
     * 商户名称
     */
    public TLVDefine MERCHANT_NAME = new TLVDefine("商户名称", 17, 0, map);
    /**
     * 交易卡发卡行代码
     */
    public TLVDefine ISS_BANK_NO = new TLVDefine("发卡行代码", 18, 0, map);
    /**
     * 原交易日期
     */
    public TLVDefine OLD_TRANS_DATE = new TLVDefine("原交易日期", 19, 8, map);
    /**
     * 收单行编号
     */
    public TLVDefine ACQ_BANK_NO = new TLVDefine("收单行代码", 20, 0, map);

    /**
     * 交易说明
     */
    public TLVDefine TRANS_RESULT_DESC = new TLVDefine("交易说明", 21, 0, map);

    /**
     * 终端号
     */
    public TLVDefine TERMINAL_ID = new TLVDefine("终端号", 22, 0, map);
    /**
     * 中文交易名
     */
    public TLVDefine TRANS_NAME_CN = new TLVDefine("中文交易名称", 23, 0, map);

    /**
     * 卡类别
     */
    public TLVDefine CARD_TYPE = new TLVDefine("卡类别", 24, 0, map);

    /**
     * 备注
     */
    public TLVDefine REMARK = new TLVDefine("备注信息", 25, 0, map);
    /**
     * 交易介质
     */
    public TLVDefine TRANS_MEDIA = new TLVDefine("交易介质", 26, 1, map);

    /**
     * 操作员密码
     */
    public TLVDefine OPER_PASSWORD = new TLVDefine("操作员密码", 27, 4, map);
    /**
     * APDU指令
     */
    public TLVDefine APDU_CMD = new TLVDefine("APDU指令", 28, 0, map);

    /**
     * 批次号
     */
    public TLVDefine BATCH_NO = new TLVDefine("批次号", 29, 6, map);

    /**
     * 硬件序列号
     */
    public TLVDefine SN = new TLVDefine("硬件序列号", 30, 8, map);

    public TLVDefine TPDU = new TLVDefine("TPDU", 31, 0, map);
    /**
     * 交易处理码
     */
    public TLVDefine TRANS_PROC_CODE = new TLVDefine("交易处理码", 32, 6, map);
    /**
     * 消息类型
     */
    public TLVDefine MESSAGE_TYPE = new TLVDefine("消息类型", 33, 4, map);
    /**
     * 交易类型码
     */
    public TLVDefine TRANS_TYPE_CODE = new TLVDefine("交易类型码", 34, 2, map);
    /**
     * 网络管理码
     */
    public TLVDefine NETWORK_MANAGEMENT_CODE = new TLVDefine("网络管理码", 35, 3, map);
    /**
     * 电子现金余额
     */
    public TLVDefine ELETRONICAMOUNT = new TLVDefine("电子现金余额", 36, 3, map);
    /**
     * ISO8583 设置域
     */
    public TLVDefine TRANS_8583_FIELDS = new TLVDefine("8583设置域", 51, 0, map);
    /**
     * 打印数据
     */
    public TLVDefine PRINT_DATA = new TLVDefine("打印数据", 57, 0, map);
    /**
     * 打印结果
     */
    public TLVDefine PRINT_RESULT = new TLVDefine("打印结果", 58, 1, map);
    /**
     * 原交易商户号
     */
    public TLVDefine OLD_MERCHANT_NO = new TLVDefine("原交易商户号", 160, 15, map);
    /**
     * 原交易终端号
     */
    public TLVDefine OLD_TERMINAL_ID = new TLVDefine("原交易终端号", 166, 8, map);

    public TLVDefine OLD_REF_NO = new TLVDefine("原交易参考号", 168, 12, map);

    public TLVDefine OLD_BATCH_NO = new TLVDefine("原交易批次号", 174, 6, map);

    public TLVDefine OLD_VOUCHER_NO = new TLVDefine("原交易流水", 175, 6, map);
    /**
     * IC卡数据域
     */
    public TLVDefine IC_CARD_DATA_FILED = new TLVDefine("IC卡数据域", 176, 0, map);
    /**
     * 签名数据
     */
    public TLVDefine SINGDATA = new TLVDefine("签名数据", 177, 0, map);
    /**
     * 特征码
     */
    public TLVDefine SPECIALCODE = new TLVDefine("特征码", 178, 0, map);
    /**
     * 打印
     */
    public TLVDefine PRINTER = new TLVDefine("打印", 240, 1, map);
    /**
     * 冲正标志
     */
    public TLVDefine FLUSHES = new TLVDefine("冲正标志", 241, 1, map);
    /**
     * 结算数据
     */
    public TLVDefine SETTLE = new TLVDefine("结算数据", 242, 0, map);
    /**
     * 主密钥
     */
    public TLVDefine MASTKEY = new TLVDefine("主密钥", 243, 0, map);
    /**
     * 证书密码
     */
    public TLVDefine CENKEY = new TLVDefine("证书密码", 244, 0, map);

    /**
     * 随机数
     */
    public TLVDefine RANDOM = new TLVDefine("随机数", 245, 16, map);
    /**
     * 签名上传失败打印
     */
    public TLVDefine SIGNUPDATEFAILPRINT = new TLVDefine("签名上传失败打印", 248, 0, map);
    /**
     * 交易同步数据
     */
    public TLVDefine ASYTRANSDATA = new TLVDefine("交易同步数据", 249, 0, map);
    /**
     * 用户自定义域
     */
    public TLVDefine USERDEFINE1 = new TLVDefine("用户自定义域1", 250, 0, map);

    public TLVDefine USERDEFINE2 = new TLVDefine("用户自定义域2", 251, 0, map);

    public TLVDefine USERDEFINE3 = new TLVDefine("用户自定义域3", 252, 0, map);

    public TLVDefine USERDEFINE4 = new TLVDefine("用户自定义域4", 253, 0, map);

    public TLVDefine LONGUSERDEFINE1 = new TLVDefine("用户自定义长域1", 254, 0, map);

    public TLVDefine LONGUSERDEFINE2 = new TLVDefine("用户自定义长域2", 255, 0, map);


    /**
     * Field initializers have already run when this body starts, so the built-in definitions are
     * present before any extension is copied in.
     */
    public TLVField() {

        Iterator<Integer> extendMapTags = extendMap.keySet().iterator();
        while (extendMapTags.hasNext()) {
            TLVDefine extendTLV = extendMap.get(extendMapTags.next());
            // An extension whose tag matches a built-in field is logged, and the built-in entry is
            // removed from the map before the extension's definition is built. Map lookups for
            // that tag then go to the new definition.
            if (map.containsKey(extendTLV.tag)) {
                DebugHelper.fwh("已包含" + extendTLV.tag + "TAG;" + extendTLV.name);
                map.remove(extendTLV.tag);
            }
            // A fresh definition is built from the stored name, tag and length, so this instance
            // does not hold the object kept in extendMap.
            new TLVDefine(extendTLV.name, extendTLV.tag, extendTLV.lenth, map);
        }
    }

    /**
     * True for a null definition, a null value or a zero-length value; printDebugMsg applies the
     * same non-empty test inline.
     */
    public static boolean isEmpty(TLVDefine t) {
        if (t == null || t.getValue() == null || t.getValue().length <= 0)
            return true;
        else
            return false;
    }

    /**
     * Returns null for a tag with no definition in this instance, including extension tags added
     * after construction.
     */
    public TLVDefine getTlv(int tag) {
        return map.get(tag);
    }

    /**
     * 增加扩展的tlv域，自定义
     *
     * @param name
     * @param tag
     * @param lenth
     */
    public static void addExtendField(String name, int tag, int lenth) {
        // Only records the definition in the shared extendMap; it takes effect for TLVField
        // objects created afterwards.
        new TLVDefine(name, tag, lenth, extendMap);

    }

    /**
     * 解析TLV原始数据，并将各TAG的值写入对应的域
     *
     * @param data TLV原始数据
     * @throws PacketException
     */

    public void resolveData(byte[] data) throws PacketException {
        // A null array leaves every field unchanged. Otherwise values are written into the
        // existing definitions, so fields absent from data keep whatever they held before.
        if (data != null) {
            if (isStanderTLV) {
                // parseTLV stops quietly at the first malformed element and returns what it had
                // read, and its Hashtable keeps only the last element for a repeated tag, so
                // neither case raises an exception here.
                Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(data);
                Iterator<String> keys = tlvs.keySet().iterator();
                TLVDefine template;
                BERTLV temp;
                while (keys.hasNext()) {
                    temp = tlvs.get(keys.next());
                    // The map is keyed by single-byte tags, so any other tag width is rejected
                    // with error code 2 and the rest of the data is not applied.
                    if (temp.getTagBytes().length != 1) {
                        throw new PacketException(2, "TAG：的字节数不为1 " + temp.getTagBytes());
                    }
                    // Masking with 0xff turns a signed byte such as 0xF0 (-16) into 240, which
                    // matches the unsigned keys used in the declarations.
                    template = map.get(temp.getTagBytes()[0] & 0xff);
                    if (template != null)
                        template.setValue(temp.getValueBytes());
                    else {
                        // Unknown tags are only logged in this format, whereas the split format
                        // below throws.
                        DebugHelper.fwh("解析TLV数据,没有" + (temp.getTagBytes()[0] & 0xff) + "TAC");
                    }
                }
            } else {

                // Each chunk starts with its tag byte and still holds its length bytes, so setTLV
                // receives the whole element rather than just the value.
                ArrayList<byte[]> alltlv = splitData(data);
                for (int i = 0; i < alltlv.size(); i++) {
                    if (alltlv.get(i) != null) {
                        TLVDefine temp = map.get(alltlv.get(i)[0] & 0xff);
                        if (temp == null) {
                            throw new PacketException(2, "不存在此TAG：" + (alltlv.get(i)[0] & 0xff));
                        }
                        temp.setTLV(alltlv.get(i));
                    }
                }
            }
        }
    }

    /**
     * 将各域转换为TLV字节数据
     *
     * @return
     */

    public byte[] toTLVByte() {
        // In the split format, result stays null until mergeByte first combines it with a field's
        // bytes.
        byte[] result = null;
        if (TLVField.isStanderTLV) {
            ArrayList<BERTLV> tlvs = new ArrayList<BERTLV>();
            // Fields are visited in HashMap iteration order, so elements are not emitted in the
            // order of the declarations above.
            Iterator<Integer> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                TLVDefine tlvDefine = map.get(keys.next());
                // Each definition is handed the shared list to add to, and makeTlvHex then
                // concatenates the list in the order it was filled.
                tlvDefine.addTlv(tlvs);
            }

            result = TlvUtils.makeTlvHex(tlvs);
        } else {

            Iterator<Integer> keys = map.keySet().iterator();
            while (keys.hasNext()) {
                TLVDefine tlvDefine = map.get(keys.next());
                // Each field's own encoding is appended to the running result in map iteration
                // order.
                result = MisposUtils.mergeByte(result, tlvDefine.toTLVbyte());
            }

        }

        return result;
    }

    /**
     * 打印调试信息，返回所有非空域的内容
     */

    public String printDebugMsg() {
        StringBuffer sbBuffer = new StringBuffer();
        int count = 0;

        Iterator<Integer> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            int key = keys.next();
            TLVDefine ff = map.get(key);
            // Only fields holding a non-empty value are printed and counted.
            if (ff.getValue() != null && ff.getValue().length > 0) {
                // The transaction-type field is shown with a name that TransType looks up from its
                // hex string, while every other field's raw bytes are decoded as GB2312 text.
                if (ff.tag == TRANS_TYPE.tag) {
                    sbBuffer.append(ff.name + "(" + ff.tag + ")" + "  "
                            + MisposUtils.bytes2HexString(ff.value) + "    " + "中文:"
                            + TransType.getTransTypeName(ff.getHexString()) + "\n");
                    DebugHelper.d(ff.name + "(" + ff.tag + ")",
                            "" + MisposUtils.bytes2HexString(ff.value) + "    " + "中文:"
                                    + TransType.getTransTypeName(ff.getHexString()));
                } else {
                    sbBuffer.append(ff.name + "(" + ff.tag + ")" + "  "
                            + MisposUtils.bytes2HexString(ff.value) + "    " + "中文:"
                            + new String(ff.value, Charset.forName("GB2312")) + "\n");
                    DebugHelper.d(ff.name + "(" + ff.tag + ")",
                            "" + MisposUtils.bytes2HexString(ff.value) + "    " + "中文:"
                                    + new String(ff.value, Charset.forName("GB2312")));
                }
                count++;
            }

        }
        // The count is logged only when at least one field was printed, and the returned string is
        // empty when none was.
        if (count > 0)
            DebugHelper.d("TLV count = ", "" + count);
        return sbBuffer.toString();
    }

    /**
     * One numbered field and its raw value, used as input to getField8583sTobyte.
     */
    public static class Field8583 {
        public int fieldNum;
        public byte[] fieldValue;

        public Field8583(int fieldNum, byte[] fieldValue) {
            this.fieldNum = fieldNum;
            this.fieldValue = fieldValue;
        }
    }

    /**
     * Output is one count byte followed by the bytes makeTlvHex produces for the entries in list
     * order, so a list of two entries starts with 0x02. Returns null for a null list.
     */
    public static byte[] getField8583sTobyte(ArrayList<Field8583> field8583s) {
        if (field8583s != null) {
            ArrayList<BERTLV> tlvs = new ArrayList<BERTLV>();
            BERTLV bertlv;
            for (int i = 0; i < field8583s.size(); i++) {
                // The cast keeps only the low eight bits, so field numbers must lie between 0 and
                // 255; 256 would become tag 0x00.
                bertlv = new BERTLV(new byte[]{(byte) field8583s.get(i).fieldNum}, field8583s.get(i).fieldValue);
                tlvs.add(bertlv);
            }
            // The IOException handled below comes only from the write signature declared by
            // OutputStream, since this stream writes into memory.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // The count is one byte as well, so a list of 256 entries would be written as 0.
                outputStream.write(new byte[]{(byte) field8583s.size()});
                outputStream.write(TlvUtils.makeTlvHex(tlvs));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return outputStream.toByteArray();
        } else {
            return null;
        }

    }

    /**
     * 将非标准TLV数据按TAG拆分
     *
     * @param data
     * @return
     */
    ArrayList<byte[]> splitData(byte[] data) {

        // Returns an empty list for null input or input of two bytes or fewer. The length check
        // also keeps data[start + 2] in range for the first call to specialTag.
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        if (data != null && data.length > 2) {
            int start = 0;
            // end is the offset just past the element at start. For tag 0x03 with length byte
            // 0x01, end = 0 + 1 + 2 = 3.
            int end = specialTag(start, data);
            // Only elements that end before the last byte are added inside the loop; an element
            // ending exactly at the last byte is added below.
            while (end < data.length) {
                list.add(Arrays.copyOfRange(data, start, end));
                start = end;
                // A trailing fragment too short to hold its length bytes is dropped.
                if (start + (isSepcialTag(data[start]) ? 2 : 1) >= data.length)
                    break;
                end = specialTag(start, data);
            }
            // An element that reaches exactly to the end of data is kept. One whose declared
            // length runs past the end leaves end beyond data.length and is dropped, as is the
            // fragment left by the break above.
            if (end == data.length)
                list.add(Arrays.copyOfRange(data, start, end));

        }
        return list;
    }

    /**
     * Shared by all instances and read by resolveData and toTLVByte on each call, so changing it
     * switches the format for every TLVField at once.
     */
    public static boolean isStanderTLV = true;

    /**
     * The tags whose length takes two bytes; isSepcialTag compares them as signed bytes.
     */
    static byte[] sepecialTag = new byte[]{(byte) 0x39, (byte) 0xb1, (byte) 0xf8, (byte) 0xf9, (byte) 0xfe,
            (byte) 0xff};

    /**
     * A linear search comparing the raw signed byte, so callers pass data bytes unmasked.
     */
    static boolean isSepcialTag(byte t) {

        for (int i = 0; i < sepecialTag.length; i++) {
            if (t == sepecialTag[i]) {
                return true;
            }
        }
        return false;
    }

    // 写死以上6个特殊的TAG,长度用两个字节来表示
    int specialTag(int start, byte[] data) {
        // Returns the offset one past the element at start, covering its tag byte, length bytes
        // and value. Callers must make sure that start + 1, or start + 2 for a two-byte length,
        // lies inside data.
        int end;
        if (isSepcialTag(data[start])) {
            // A big-endian two-byte length plus three header bytes. For tag 0x39 followed by 0x01
            // 0x02 at offset 0, end = 0 + 1 * 256 + 2 + 3 = 261.
            end = start + (data[start + 1] & 0xff) * 256 + (data[start + 2] & 0xff) + 3;
        } else {
            // A one-byte length plus two header bytes, for example tag 0x03 with length 0x05 at
            // offset 3 gives end = 3 + 5 + 2 = 10.
            end = start + (data[start + 1] & 0xff) + 2;
        }
        return end;
    }

}
