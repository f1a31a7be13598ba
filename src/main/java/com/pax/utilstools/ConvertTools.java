package com.pax.utilstools;

/**
 * Conversions between digit strings and packed BCD bytes.
 */
public class ConvertTools {

    /**
     * Packs two digits a byte, "1250" giving 12 50; hex digits (the F padding) pack as their value.
     * An odd-length string gets a leading 0.
     */
    public static byte[] decimalStringToBCD(String str) {
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] bcd = new byte[str.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4)
                    | Character.digit(str.charAt(2 * i + 1), 16));
        }
        return bcd;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
