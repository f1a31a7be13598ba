/*
 * Holds the byte constants for message frames and TLV data: single-byte path codes sized for the
 * one-byte PATH field of MisInterface, TLV tag values, and seven-digit transaction codes. Nothing
 * here computes anything. The constants are matched by value elsewhere, with Arrays.equals in
 * MisDataResult.getTLVValue and HashMapVerify.getEnum. Two constants holding the same bytes are
 * therefore indistinguishable to those lookups, and the meaning of such a tag depends on the
 * transaction it arrives in.
 */
package com.pax.bertlv;

public class MisConstants {
    /**
     * Codes come in request and response pairs, where the response equals the request with its
     * high bit set. For example 0x01 gives 0x81, 0x10 gives 0x90 and 0x20 gives 0xA0, so response
     * == (byte) (request | 0x80).
     */
    public static class PathCode {
        public static final byte HANDLE_REQUEST = 0x01;
        /**
         * The (byte) cast is required because 0x81 is the int 129, above Java's byte range of -128
         * to 127; the stored value reads as -127, so compare against byte values or mask with 0xFF
         * before treating it as a number.
         */
        public static final byte HANDLE_RESPONSE = (byte) 0x81;

        public static final byte TRADE_REQUEST = 0x02;
        public static final byte TRADE_RESPONSE = (byte) 0x82;

        public static final byte ONLINE_REQUEST = 0x03;
        public static final byte ONLINE_RESPONSE = (byte) 0x83;

        public static final byte ECR_TRADE_REQUEST = 0x04;
        public static final byte ECR_TRADE_RESPONSE = (byte) 0x84;

        public static final byte ECR_TRADE_REQUEST_EXTEND = 0x05;
        public static final byte ECR_TRADE_RESPONSE_EXTEND = (byte) 0x85;

        public static final byte ELECTRIC_SIGNATURE_REQUEST = 0x06;
        public static final byte ELECTRIC_SIGNATURE_RESPONSE = (byte) 0x86;

        /**
         * The TMS pair jumps to 0x10 and 0x20 instead of continuing the 0x01 to 0x06 run, but
         * still keeps the high-bit rule for responses.
         */
        public static final byte TMS_TRADE_REQUEST = 0x10;
        public static final byte TMS_TRADE_RESPONSE = (byte) 0x90;

        public static final byte TMS_ONLINE_REQUEST = 0x20;
        public static final byte TMS_ONLINE_RESPONSE = (byte) 0xA0;

    }

    /**
     * Tags are raw bytes, one or two long, following the BER-TLV rule that a first byte whose low
     * five bits are all ones announces another tag byte. 0x9F, 0xFF and 0x7F all end in 11111 and
     * are followed by a second byte, while 0x5A, 0x9A and 0x8A do not and stand alone.
     */
    public static class TAG {
        public static final byte[] SALE_TAG = new byte[]{(byte) 0xFF, (byte) 0x50};
        public static final byte[] TRAGE_DETAIL_TAG = new byte[]{(byte) 0xFF, (byte) 0x60};
        public static final byte[] Amount = new byte[]{(byte) 0x9F, (byte) 0x02};
        public static final byte[] CONSUME_REDO_TAG = new byte[]{(byte) 0xFF, (byte) 0x58};
        public static final byte[] ELECTRIC_SIGNATURE = new byte[]{(byte) 0xFF, (byte) 0x72};
        public static final byte[] ESignCode = new byte[]{(byte) 0xFF, (byte) 0x71};
        public static final byte[] ESignElement = new byte[]{(byte) 0xFF, (byte) 0x73};

        /**
         * A one-byte tag; Arrays.equals also compares lengths, so {0x8A} never matches a two-byte
         * tag that merely begins with 0x8A.
         */
        public static final byte[] REPONSE_CODE = new byte[]{(byte) 0x8A};

        public static final byte[] TERMINAL_ID = new byte[]{(byte) 0x9F, (byte) 0x1C};
        public static final byte[] MERCHANTS_ID = new byte[]{(byte) 0x9F, (byte) 0x16};
        public static final byte[] MERCHANTS_NAME = new byte[]{(byte) 0x9F, (byte) 0x4E};
        public static final byte[] OPERATOR_ID = new byte[]{(byte) 0xFF, (byte) 0x46};
        public static final byte[] TRADE_NAME = new byte[]{(byte) 0xFF, (byte) 0x51};
        public static final byte[] CardNo = new byte[]{(byte) 0x5A};
        public static final byte[] RefNO = new byte[]{(byte) 0xFF, (byte) 0x45};
        public static final byte[] TRANS_TIME = new byte[]{(byte) 0x9F, (byte) 0x21};
        public static final byte[] TRANS_DATE = new byte[]{(byte) 0x9A};
        public static final byte[] VoucherNo = new byte[]{(byte) 0xFF, (byte) 0x42};
        public static final byte[] VOUCHER_NUMBER = new byte[]{(byte) 0xFF, (byte) 0x43};
        public static final byte[] BathNo = new byte[]{(byte) 0xFF, (byte) 0x44};
        public static final byte[] ORIGINAL_REF_NUMBER = new byte[]{(byte) 0xFF, (byte) 0x5A};
        public static final byte[] ORIGINAL_BATCH_NUMBER = new byte[]{(byte) 0xFF, (byte) 0x59};
        public static final byte[] ORIGINAL_VOUCHER_NUMBER = new byte[]{(byte) 0xFF, (byte) 0x57};
        public static final byte[] ORIGINAL_AMOUNT = new byte[]{(byte) 0xFF, (byte) 0x5E};
        public static final byte[] TERMINAL_VER = new byte[]{(byte) 0xFF, (byte) 0x70};
        /**
         * Holds the same bytes, FF 71, as ESignCode and DOWNLOAD_OFFSET_TAG, so a lookup with any
         * of the three returns the first FF 71 entry in the TLV list, whichever name the caller
         * used.
         */
        public static final byte[] SIGN_FLAG = new byte[]{(byte) 0xFF, (byte) 0x71};
        public static final byte[] TerminalPara = new byte[]{(byte) 0xFF, (byte) 0x74};
        public static final byte[] TerminalSn = new byte[]{(byte) 0xFF, (byte) 0x75};
        /**
         * Same bytes, FF 76, as DOWNLOAD_TAG below; the two cannot be told apart in a TLV list.
         */
        public static final byte[] SOFT_VER = new byte[]{(byte) 0xFF, (byte) 0x76};
        public static final byte[] MONITOR_VER = new byte[]{(byte) 0xFF, (byte) 0x77};

        public static final byte[] DOWNLOAD_TAG = new byte[]{(byte) 0xFF, (byte) 0x76};
        /**
         * Same bytes, FF 61, as SettleCount, so which meaning applies depends on the transaction
         * that produced the list.
         */
        public static final byte[] DOWNLOAD_FILE_LEN = new byte[]{(byte) 0xFF, (byte) 0x61};
        public static final byte[] DOWNLOAD_OFFSET_TAG = new byte[]{(byte) 0xFF, (byte) 0x71};
        public static final byte[] DOWNLOAD_TYPE_TAG = new byte[]{(byte) 0xFF, (byte) 0x78};
        public static final byte[] PRINT_CATERING_INFO_TAG = new byte[]{(byte) 0xFF, (byte) 0x83};
        public static final byte[] MSG_TAG = new byte[]{(byte) 0xFF, (byte) 0x80};
        public static final byte[] MPOS_8553 = new byte[]{(byte) 0xFF, (byte) 0x84};
        public static final byte[] MPOS_SIGNMSG = new byte[]{(byte) 0xFF, (byte) 0x85};
        public static final byte[] MPOS_FIELD57_TAG = new byte[]{(byte) 0xFF, (byte) 0x79};
        public static final byte[] MPOS_TRADE_CODE_TAG = new byte[]{(byte) 0xFF, (byte) 0x91};
        public static final byte[] MPOS_TRADE_PROGRESS_TAG = new byte[]{(byte) 0xFF, (byte) 0x92};
        public static final byte[] MPOS_TRADE_ERRCODE_TAG = new byte[]{(byte) 0xFF, (byte) 0x93};

        public static final byte[] IssueBankNo = new byte[]{(byte) 0xFF, (byte) 0x87};
        public static final byte[] ClearDate = new byte[]{(byte) 0xFF, (byte) 0x88};

        /**
         * SettleCount to RemainMoney run FF 61 to FF 64 in order; the uppercase 0X prefix is the
         * same hex literal as 0x.
         */
        public static final byte[] SettleCount = new byte[]{(byte) 0xFF, (byte) 0x61};
        public static final byte[] SettleMoney = new byte[]{(byte) 0xFF, (byte) 0x62};
        public static final byte[] RemainCount = new byte[]{(byte) 0XFF, (byte) 0x63};
        public static final byte[] RemainMoney = new byte[]{(byte) 0XFF, (byte) 0x64};

        /**
         * The KEY_3xx tags run 7F 01 to 7F 04 and then 7F 06 and 7F 07; the number in each name
         * does not match its second byte, so take the tag from the constant rather than deriving
         * it from the name.
         */
        public static final byte[] KEY_312 = new byte[]{(byte) 0xFF, (byte) 0x30};
        public static final byte[] PAYMODE_WLT = new byte[]{(byte) 0xFF, (byte) 0x31};
        public static final byte[] ACCOUNTNO_WLT = new byte[]{(byte) 0xFF, (byte) 0x32};
        public static final byte[] PASSWORD_WLT = new byte[]{(byte) 0xFF, (byte) 0x33};
        public static final byte[] CONSUME_TYPE_WLT = new byte[]{(byte) 0xFF, (byte) 0x34};
        public static final byte[] LISTINFO1_WLT = new byte[]{(byte) 0xFF, (byte) 0x35};
        public static final byte[] KEY_300 = new byte[]{(byte) 0x7F, (byte) 0x01};
        public static final byte[] KEY_301 = new byte[]{(byte) 0x7F, (byte) 0x02};
        public static final byte[] KEY_302 = new byte[]{(byte) 0x7F, (byte) 0x03};
        public static final byte[] KEY_303 = new byte[]{(byte) 0x7F, (byte) 0x04};
        public static final byte[] KEY_307 = new byte[]{(byte) 0x7F, (byte) 0x06};
        public static final byte[] KEY_308 = new byte[]{(byte) 0x7F, (byte) 0x07};
        /**
         * These tags run FF 21 to FF 26 in one consecutive block, apart from the FF 30 to FF 35
         * block above.
         */
        public static final byte[] ORDERNO_WLT = new byte[]{(byte) 0xFF, (byte) 0x21};
        public static final byte[] HUOKUAN_WLT = new byte[]{(byte) 0xFF, (byte) 0x22};
        public static final byte[] YUNFEI_WLT = new byte[]{(byte) 0xFF, (byte) 0x23};
        public static final byte[] REFUND_CONT_WLT = new byte[]{(byte) 0xFF, (byte) 0x24};
        public static final byte[] REFUND_AMOUNT_WLT = new byte[]{(byte) 0xFF, (byte) 0x25};
        public static final byte[] REF_WLT = new byte[]{(byte) 0xFF, (byte) 0x26};

    }

    /**
     * Each code is a seven-character digit string turned into bytes with String.getBytes() in the
     * platform default charset; for ASCII digits that is one byte per digit, e.g. "0121110"
     * becomes 0x30 0x31 0x32 0x31 0x31 0x31 0x30. Lookups compare these arrays with Arrays.equals,
     * so a caller must pass the same seven bytes, not a String.
     */
    public static class TransactionCode {
        public static final byte[] CONSUME = "0121110".getBytes();
        public static final byte[] CONSUME_CANCLE = "0132110".getBytes();
        public static final byte[] BALANCE = "0113110".getBytes();
        public static final byte[] ACCOUNT = "0153110".getBytes();
        public static final byte[] COUNTRYSIDE_WITHDRAWING = "0121120".getBytes();
        public static final byte[] PRE_AUTHOR = "0122110".getBytes();
        public static final byte[] PRE_AUTHOR_ADDITIONAL = "0122310".getBytes();
        public static final byte[] PRE_AUTHOR_CANCLE = "0132210".getBytes();
        public static final byte[] PRE_AUTHOR_CANCLE_COMPLETE = "0132310".getBytes();
        public static final byte[] ECASH_BALANCE = "0113120".getBytes();
        public static final byte[] EARMARK = "0161110".getBytes();
        public static final byte[] SIGN_IN = "0083130".getBytes();
        public static final byte[] DOWNLOAD_PARA = "0183120".getBytes();
        public static final byte[] DOWNLOAD_MAINKEY = "0183151".getBytes();
        public static final byte[] RETAIN_GOODS = "0132111".getBytes();
        public static final byte[] TRANS_PAYMENT = "0121140".getBytes();
        public static final byte[] ECASH_PAYMENT = "0121130".getBytes();
        public static final byte[] VERTIFY = "0121131".getBytes();
        public static final byte[] OFFLINE_TRADE_COMMIT = "0153120".getBytes();
        public static final byte[] READ_TRADE_DETAILS = "0183160".getBytes();
        public static final byte[] READ_FAILURE_TRADE_DETAILS = "0183170".getBytes();
        public static final byte[] CLEAR_TRADE_DETAILS = "0183180".getBytes();
        public static final byte[] ELECTRIC_SIGNATURE = "0190000".getBytes();
        public static final byte[] ELECTRIC_SIGNATURE_UPLOAD = "0154110".getBytes();
        public static final byte[] GET_TRADE_SPEC_LOG = "0180120".getBytes();
        public static final byte[] TERMINAL_INFO = "0190010".getBytes();
        public static final byte[] DOWNLOAD_SOFT_REQUEST = "0200010".getBytes();
        public static final byte[] DOWNLOAD_SOFT = "0200020".getBytes();
        public static final byte[] DOWNLOAD_SOFT_COMPLETE = "0200030".getBytes();
        public static final byte[] GET_TERMINAL_SOFT_INFO = "0200040".getBytes();
        public static final byte[] PRINT_CATERING_INFO = "0180140".getBytes();
        public static final byte[] PRINT_STATUS_INFO = "0200050".getBytes();
        public static final byte[] FUKUAN = "0121150".getBytes();
        public static final byte[] RUZHANG = "0132120".getBytes();
        public static final byte[] SET_TERM_PARA = "0300010".getBytes();
        public static final byte[] GET_TERM_PARA = "0300020".getBytes();

        /**
         * This last group shares the prefix "0500" and runs 010 to 050 in steps of ten.
         */
        public static final byte[] ORDER_CONFIRM_WLT = "0500010".getBytes();
        public static final byte[] QUERY_LAST_WLT = "0500020".getBytes();
        public static final byte[] LOGIN_WLT = "0500030".getBytes();
        public static final byte[] CONSUME_WLT = "0500040".getBytes();
        public static final byte[] LOGINOUT_WLT = "0500050".getBytes();

    }

}
