package com.landicorp.android.m35class;

/**
 * Hex text and byte array conversions for the TLV classes.
 */
public class ByteUtils {

    /** "9F02" gives {0x9F, 0x02}; an odd-length text gets a leading 0. */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
