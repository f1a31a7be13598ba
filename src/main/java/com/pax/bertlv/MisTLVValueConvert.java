/*
 * Converts between MIS TLV tag values and display strings, using a fixed table that gives each tag
 * a name, a data format and a value type. getMisTLVValueName decodes: it finds an incoming TLV's
 * entry by tag bytes and turns its raw data into a string. getKeyData encodes: it finds an entry
 * by name and turns a string into a tag and value byte pair. Both directions go through the same
 * format-then-type switch, built from paired overloads: ans is GBK text, cn is BCD padded with
 * 'F', and n is BCD digits read according to the type. The table is static and the shown code only
 * reads it.
 */
package com.pax.bertlv;

import android.util.Log;

import com.pax.bertlv.MisTLVInfo.MisTLVDataFormat;
import com.pax.bertlv.MisTLVInfo.MisTLVDataTYPE;
import com.pax.utilstools.ConvertTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MisTLVValueConvert {

    /**
     * Both lookups scan this table in order and stop at the first match. Two entries share the
     * name "amount" (Amount and ORIGINAL_AMOUNT), so a name lookup for "amount" always resolves to
     * the Amount tag. For ans entries the type column is never consulted, so batchNo and
     * voucherNo, marked INT, are still handled as GBK text.
     */
    private static MisTLVInfo[] mTlvInfoArray = new MisTLVInfo[] {
            // 1
            new MisTLVInfo(MisConstants.TAG.Amount, "amount",MisTLVDataFormat.n, 6, MisTLVDataTYPE.Money),
            // 2
            new MisTLVInfo(MisConstants.TAG.TRANS_DATE,"transDate", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            // 3
            new MisTLVInfo(MisConstants.TAG.TRANS_TIME, "transTime", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            // 4
            new MisTLVInfo(MisConstants.TAG.CardNo,"cardNo", MisTLVDataFormat.ans, 19, MisTLVDataTYPE.STR),
            // 5
            new MisTLVInfo(MisConstants.TAG.BathNo,"batchNo", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.INT),
            // 6
            new MisTLVInfo(MisConstants.TAG.RefNO,"refNo", MisTLVDataFormat.ans, 12, MisTLVDataTYPE.STR),
            // 7
            new MisTLVInfo(MisConstants.TAG.VoucherNo,"voucherNo", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.INT),
            // 8
            new MisTLVInfo(MisConstants.TAG.IssueBankNo,"issBankNo", MisTLVDataFormat.ans, 12,MisTLVDataTYPE.STR),
            // 9
            new MisTLVInfo(MisConstants.TAG.ClearDate,"clearDate", MisTLVDataFormat.ans, 12,MisTLVDataTYPE.STR),
            //10
            new MisTLVInfo(MisConstants.TAG.ESignElement,"signElement",MisTLVDataFormat.n, 12, MisTLVDataTYPE.DEC),
            //11
            new MisTLVInfo(MisConstants.TAG.ESignCode,"specialCode", MisTLVDataFormat.n, 12, MisTLVDataTYPE.DEC),
            //12
            new MisTLVInfo(MisConstants.TAG.TerminalPara,"pinpadSerial",MisTLVDataFormat.ans, 12, MisTLVDataTYPE.STR),
            //13
            new MisTLVInfo(MisConstants.TAG.SOFT_VER,"terminalVersion", MisTLVDataFormat.ans, 12, MisTLVDataTYPE.STR),
            //14
            new MisTLVInfo(MisConstants.TAG.MERCHANTS_ID,"merchantNo",MisTLVDataFormat.ans, 15, MisTLVDataTYPE.STR),
            //15
            new MisTLVInfo(MisConstants.TAG.TERMINAL_ID, "termNo",MisTLVDataFormat.ans, 40, MisTLVDataTYPE.STR),
            // 16
            new MisTLVInfo(MisConstants.TAG.SettleCount,"settleCount", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            // 17
            new MisTLVInfo(MisConstants.TAG.SettleMoney,"settleMoney",MisTLVDataFormat.n, 6, MisTLVDataTYPE.Money),
            // 18
            new MisTLVInfo(MisConstants.TAG.RemainCount,"remainCount", MisTLVDataFormat.ans, 6,MisTLVDataTYPE.STR),
            // 19
            new MisTLVInfo(MisConstants.TAG.RemainMoney,"remainMoney", MisTLVDataFormat.n, 6,MisTLVDataTYPE.Money),

            //20
            new MisTLVInfo(MisConstants.TAG.ORDERNO_WLT, "orderNo",MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //21
            new MisTLVInfo(MisConstants.TAG.HUOKUAN_WLT, "huokuan",MisTLVDataFormat.n, 6, MisTLVDataTYPE.Money),
            //22
            new MisTLVInfo(MisConstants.TAG.YUNFEI_WLT, "yunfei",  MisTLVDataFormat.n, 6, MisTLVDataTYPE.Money),
            //23
            new MisTLVInfo(MisConstants.TAG.REFUND_CONT_WLT,   "refundCount", MisTLVDataFormat.ans, 6,MisTLVDataTYPE.STR),
            //24
            new MisTLVInfo(MisConstants.TAG.REFUND_AMOUNT_WLT, "refundAmount", MisTLVDataFormat.n, 6,MisTLVDataTYPE.Money),
            //25
            new MisTLVInfo(MisConstants.TAG.REF_WLT, "ref",MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),

            //26
            new MisTLVInfo(MisConstants.TAG.KEY_300, "logisticsNetworkNo",MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //27
            new MisTLVInfo(MisConstants.TAG.KEY_301, "301", 	MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //28
            new MisTLVInfo(MisConstants.TAG.KEY_302, "logisticsEmployeeNo",MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //29
            new MisTLVInfo(MisConstants.TAG.KEY_303, "303", 	MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //30
            new MisTLVInfo(MisConstants.TAG.KEY_307, "logisticsAddr",MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //31
            new MisTLVInfo(MisConstants.TAG.KEY_308, "logisticsNetworkName", MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),
            //32
            new MisTLVInfo(MisConstants.TAG.KEY_312, "batchOrderNo",	MisTLVDataFormat.ans, 6, MisTLVDataTYPE.STR),

            //33
            new MisTLVInfo(MisConstants.TAG.ORIGINAL_AMOUNT, "amount",MisTLVDataFormat.n, 6, MisTLVDataTYPE.Money)
    };

    /**
     * Arrays.equals compares the tag bytes by content, not by array identity. The method returns
     * null when no table entry has the TLV's tag, so callers must check for null. On a match the
     * raw data goes through the byte[] overload of getTlvValueString.
     */
    public static MisTLVValue getMisTLVValueName(MisTLV misTLV) {
        MisTLVValue misTlvValue = null;
        int nIndex = -1;
        for (int i = 0; i < mTlvInfoArray.length; i++) {
            if (Arrays.equals(mTlvInfoArray[i].getTag(), misTLV.getTag())) {
                nIndex = i;
                break;
            }
        }
        if (nIndex >= 0) {
            misTlvValue = new MisTLVValue();
            misTlvValue.setTag(mTlvInfoArray[nIndex].getTag());
            misTlvValue.setTagInfo(mTlvInfoArray[nIndex].getTagInfo());
            misTlvValue.setValue(getTlvValueString(mTlvInfoArray[nIndex],
                    misTLV.getData()));
        }
        return misTlvValue;
    }

    /**
     * The name match uses String.equals, so it is case-sensitive, and the break means later
     * entries with the same name are never reached. The result is null if no name matches or if
     * encoding gives null. Otherwise it is a two-element array whose first element is the tag and
     * second is the encoded value.
     */
    public static byte[][] getKeyData(String key, String data) {
        byte[][] byteData=null;

        for (int i = 0; i < mTlvInfoArray.length; i++) {
            if(mTlvInfoArray[i].getTagInfo().equals(key))
            {

                // This overload takes a String and returns bytes, the reverse of the one used when
                // decoding.
                byte[] keyData=getTlvValueString(mTlvInfoArray[i], data);

                if(keyData!=null)
                    byteData=new byte[][]{mTlvInfoArray[i].getTag(), keyData};

                break;
            }
        }



        return byteData;
    }

    /**
     * The encode direction returns null for any format other than ans, cn or n, and for an n type
     * not handled below.
     */
    private static byte[] getTlvValueString(MisTLVInfo misTlvInfo,
                                            String strData) {
        byte[] data=null;
        switch (misTlvInfo.getFormat()) {
            case ans:

                data= getANSValue(strData);
                break;
            case cn:

                data= getCNValue(strData);
                break;
            case n:
                // For n the format fixes the BCD encoding, and the type decides how digits are
                // padded, or whether the value is a boolean or an amount.
                switch (misTlvInfo.getType()) {
                    case STR:

                        data=getIntSTRValue(strData);
                        break;
                    case DEC:

                        data=getIntDECValue(strData);
                        break;
                    case INT:

                        data=getIntValue(strData);
                        break;
                    case BOOLEAN:

                        data=getBooleanValue(strData);
                        break;
                    case Money:

                        data=getMoneyValue(misTlvInfo,strData);
                        break;

                    default:
                        data=null;
                        break;
                }
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * The decode direction returns an empty string for unhandled formats and a fixed placeholder
     * text for unhandled n types. It does not return null for either of these.
     */
    private static String getTlvValueString(MisTLVInfo misTlvInfo,
                                            byte[] byteValue) {
        String strValue = "";
        switch (misTlvInfo.getFormat()) {
            case ans:
                strValue = getANSValue(byteValue);
                break;
            case cn:
                strValue = getCNValue(byteValue);
                break;
            case n:
                switch (misTlvInfo.getType()) {
                    case STR:
                        strValue = getIntSTRValue(byteValue);
                        break;
                    case DEC:
                        strValue = getIntDECValue(byteValue);
                        break;
                    case INT:

                        strValue = getIntValue(byteValue);
                        break;
                    case BOOLEAN:

                        strValue = getBooleanValue(byteValue);
                        break;
                    case Money:

                        strValue = getMoneyValue(byteValue);
                        break;

                    default:
                        strValue = "未定义类型";
                        break;
                }
                break;
            default:
                break;
        }
        return strValue;
    }

    /**
     * If GBK is unsupported, the error is logged and an empty string is returned instead of null.
     */
    private static String getANSValue(byte[] byteData) {
        String s=null;
        try {
            s=new String(byteData,"GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("转gbk","转GBK错误");
            s="";
        }
        return s;
    }

    /**
     * Unlike the decoder, a GBK failure here leaves null, which makes getKeyData return null.
     */
    private static byte[] getANSValue(String strData) {
        byte[] data=null;
        try {
            data = strData.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("转gbk","转GBK错误");
        }
        return data;
    }

    /**
     * Each byte becomes two uppercase hex digits, then every 'F' is removed wherever it appears,
     * not just at the end. For example, bytes 0x12 0x3F give "123F" and then "123".
     */
    private static String getCNValue(byte[] byteData) {
        String strValue = "";
        String strTempValue = "";

        for (int i = 0; i < byteData.length; i++) {
            strTempValue += String.format("%02X", byteData[i]);
        }
        // drop the 'F' padding nibbles
        for (int i = 0; i < strTempValue.length(); i++) {

            if (strTempValue.charAt(i) != 'F') {
                strValue = strValue + strTempValue.charAt(i);
            }
        }
        return strValue;
    }

    /**
     * An odd-length digit string gets a trailing 'F' so it packs into whole bytes. For example,
     * "123" becomes "123F" and then 0x12 0x3F, which the byte[] overload turns back into "123".
     */
    private static byte[] getCNValue(String strData) {
        if (strData.length() % 2 != 0) {
            strData = strData + "F";
        }
        return ConvertTools.decimalStringToBCD(strData);
    }

    /**
     * Leading zero bytes are skipped, but a zero nibble inside the first nonzero byte stays. For
     * example, 0x00 0x01 0x23 gives "0123". An empty or all-zero array gives "".
     */
    private static String getIntDECValue(byte[] byteData) {
        String strValue = "";

        boolean isCount = false;

        // skip leading zero bytes
        for (int i = 0; i < byteData.length; i++) {
            if (byteData[i] != 0) {
                isCount = true;
            }
            if (isCount) {
                strValue += String.format("%02X", byteData[i]);
            }
        }
        return strValue;
    }

    /**
     * Odd lengths get a leading '0' so the value is unchanged. For example, "123" becomes "0123"
     * and then 0x01 0x23.
     */
    private static byte[] getIntDECValue(String strData) {
        if (strData.length() % 2 != 0) {
            strData = "0" + strData;
        }
        return ConvertTools.decimalStringToBCD(strData);
    }

    /**
     * Every byte, zeros included, becomes two hex digits. For example, 0x00 0x12 gives "0012".
     */
    private static String getIntSTRValue(byte[] byteData) {

        String strValue = "";
        for (int i = 0; i < byteData.length; i++) {
            strValue += String.format("%02X", byteData[i]);
        }

        return strValue;
    }

    private static byte[] getIntSTRValue(String strData) {
        if (strData.length() % 2 != 0) {
            strData = "0" + strData;
        }
        return ConvertTools.decimalStringToBCD(strData);
    }

    /**
     * This gives the same output as getIntSTRValue. The digits are never parsed as a number, so
     * leading zero bytes stay in the string.
     */
    private static String getIntValue(byte[] byteData) {

        String strValue = "";
        for (int i = 0; i < byteData.length; i++) {
            strValue += String.format("%02X", byteData[i]);
        }

        return strValue;
    }

    private static byte[] getIntValue(String strData) {
        if (strData.length() % 2 != 0) {
            strData = "0" + strData;
        }
        return ConvertTools.decimalStringToBCD(strData);
    }


    /**
     * Only the first byte is read: zero means "否" and any other value means "是". An empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String getBooleanValue(byte[] byteData) {
        String strValue="";

        if (byteData[0] == 0x00) {
            strValue="否";
        } else {
            strValue="是";
        }

        return strValue;

    }
    /**
     * Only the exact string "否" encodes to 0x00. Every other string, including the empty string,
     * encodes to 0x01.
     */
    private static byte[] getBooleanValue(String strData) {
        byte[] data=new byte[1];
        if(strData.equals("否"))
            data[0]=0x00;
        else
            data[0]=0x01;


        return data;
    }

    /**
     * The BCD bytes are read as a decimal count of cents and split into yuan and a two-digit cents
     * part. For example, 00 00 00 01 23 45 gives "000000012345", then 12345, then "123.45". A
     * nibble above 9 makes Long.valueOf throw NumberFormatException.
     */
    private static String getMoneyValue(byte[] byteData)
    {
        String strValue
                = ConvertTools.byteToHexString(byteData);

        // BCD amount in cents -> "yuan.cents"
        strValue= String.valueOf(Long.valueOf(strValue)/100)+"."+String.format("%02d", Long.valueOf(strValue)%100);

        return strValue;

    }
    /**
     * strData is a yuan amount as decimal text, and non-numeric text makes Double.valueOf throw
     * NumberFormatException. %012 only sets a minimum width, so an amount of ten billion yuan or
     * more yields more than twelve digits.
     */
    private static byte[] getMoneyValue(MisTLVInfo misTlvInfo,String strData)
    {
        // Double keeps about fifteen significant digits, enough for twelve-digit amounts. %012.0f
        // rounds rather than truncates, so "123.45" gives 12345 and then "000000012345", which is
        // six BCD bytes.
        byte[] data=ConvertTools.decimalStringToBCD(String.format("%012.0f", (Double.valueOf(strData)*100)));

        return data;
    }

}
