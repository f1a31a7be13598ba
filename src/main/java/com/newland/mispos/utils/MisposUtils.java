/*
 * Low-level helpers for building terminal messages. They convert between ints and big-endian bytes
 * and turn decimal amounts into whole hundredths. They also encode the phone's cell and GPS
 * position as byte blocks. getCellLocation relies on intToByte for its fixed two-byte fields.
 */
package com.newland.mispos.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class MisposUtils {
    /**
     * Reads the bytes as a big-endian unsigned number, so {0x01, 0x02} gives 258. With more than
     * four bytes, Java reduces the shift distance modulo 32, so the high bytes wrap around.
     */
    public static int byteToInt(byte[] b) {
        int mask = 0xff;
        int res = 0;

        for (int i = 0; i < b.length; i++) {
            res += (b[i] & mask) << (b.length - i - 1) * 8;
        }

        return res;
    }

    /**
     * Multiplies by 100 and rounds half up to a whole number, so "12.345" becomes "1235". Text
     * that is not a number throws NumberFormatException.
     */
    public static String doubleStringToString(String amount) {
        BigDecimal bigDecimal = new BigDecimal(amount);
        bigDecimal = bigDecimal.multiply(new BigDecimal(100));
        return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String doubleToString(double d){
        return doubleStringToString(d+"");
    }

    /**
     * Keeps the low `length` bytes of a in big-endian order and drops the higher ones. For
     * example, -1 with length 2 gives 0xFF 0xFF.
     */
    public static byte[] intToByte(int a, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < b.length; i++) {
            b[b.length - i - 1] = (byte) (a >> i*8 & 0xff);
        }
        return b;
    }

    /**
     * Returns a 10-byte block: 0x01, 0x08, then MCC, MNC, cell id and LAC as two bytes each. If
     * any step throws, the fallback {0x01, 0x00} is returned instead. That happens when the
     * location is not a GsmCellLocation or is null.
     */
    public static byte[] getCellLocation(Context context) {
        byte[] re = new byte[]{0x01, 0x00};
        try {
            TelephonyManager mTelNet = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = mTelNet.getNetworkOperator();
            int mcc = -1;
            int mnc = -1;
            // 获取移动国家码和移动网络码
            if (operator != null && operator.length() >= 5) {
                mcc = Integer.valueOf(operator.substring(0, 3)).intValue();
                mnc = Integer.valueOf(operator.substring(3, 5)).intValue();

            }
            CellLocation location = mTelNet.getCellLocation();
            GsmCellLocation gsm = (GsmCellLocation) location;
            // 获取当前位置区域码
            int lac = gsm.getLac();
            // 获取当前位置小区码
            int cellId = gsm.getCid();
            // This array and its first two bytes are replaced by the stream result below, which
            // writes the same header itself.
            re = new byte[10];

            re[0] = (byte) 0x01;
            re[1] = (byte) 0x08;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write((byte) 0x01);
            baos.write((byte) 0x08);
            baos.write(intToByte(mcc, 2));
            baos.write(intToByte(mnc, 2));
            baos.write(intToByte(cellId, 2));
            baos.write(intToByte(lac, 2));
            re = baos.toByteArray();
            return re;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Returns the last GPS fix as text of the form "latitude,longitude" in the platform default
     * charset. If there is no fix, it returns an empty array.
     */
    public static byte[] getGpsLocation(Context context) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        LocationManager lMG = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location last_location = lMG.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last_location != null) {
            double lng = last_location.getLongitude();
            String slat = "" + last_location.getLatitude() + "," + lng;
            try {
                baos.write(slat.getBytes());
            } catch (Exception e) {
            }
        }
        return baos.toByteArray();
    }
}
