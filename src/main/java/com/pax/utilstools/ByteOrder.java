/*
 * Reverses the byte order of byte arrays and of int, long and short values, switching a number
 * between big-endian and little-endian form. Each numeric overload splits the value into bytes
 * lowest first, then rebuilds it with those bytes in the opposite places.
 */
package com.pax.utilstools;

/**
 * Description: 大小端模式类，包含着各种数据结构的大小端模式转换
 */
class ByteOrder {

    /**
     * Swaps in place from both ends toward the middle; an odd-length array keeps its middle byte,
     * and a length below 2 is left unchanged.
     */
    public static void reverse(byte[] bytesToConvert)
    {
        int numberOfBytes = bytesToConvert.length;

        int numberOfBytesHalf = numberOfBytes / 2;

        for(int b = 0; b < numberOfBytesHalf; b++)
        {
            byte byteFromStart = bytesToConvert[b];
            bytesToConvert[b] = bytesToConvert[numberOfBytes-1-b];
            bytesToConvert[numberOfBytes-1-b] = byteFromStart;
        }
    }

    /**
     * E.g. 0x12345678 becomes 0x78563412; each byte is masked with 0xff before shifting so a
     * negative byte does not sign-extend into the higher bytes.
     */
    public static int reverse(int intToReverse)
    {
        byte[] intAsBytes = new byte[]{
                (byte)(intToReverse & 0x000000ff),
                (byte)((intToReverse >> 8) & 0x000000ff),
                (byte)((intToReverse >> 16) & 0x000000ff),
                (byte)((intToReverse >> 24) & 0x000000ff),
        };

        int returnValue = (intAsBytes[3] & 0x000000ff);

        returnValue += ((intAsBytes[2] & 0x000000ff) << 8);
        returnValue += ((intAsBytes[1] & 0x000000ff) << 16);
        returnValue += ((intAsBytes[0] & 0x000000ff) << 24);

        return returnValue;
    }

    /**
     * Same scheme over eight bytes with long masks, so shifts of 32 and more are done at long
     * width instead of wrapping as int shifts would.
     */
    public static long reverse(long valueToReverse)
    {
        byte[] valueAsBytes = new byte[]{
                (byte)(valueToReverse & 0x00000000000000ffL),
                (byte)((valueToReverse >> 8) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 16) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 24) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 32) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 40) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 48) & 0x00000000000000ffL),
                (byte)((valueToReverse >> 56) & 0x00000000000000ffL),
        };

        long returnValue = (valueAsBytes[7] & 0x00000000000000ffL);

        returnValue += ((valueAsBytes[6] & 0x00000000000000ffL) << 8);
        returnValue += ((valueAsBytes[5] & 0x00000000000000ffL) << 16);
        returnValue += ((valueAsBytes[4] & 0x00000000000000ffL) << 24);
        returnValue += ((valueAsBytes[3] & 0x00000000000000ffL) << 32);
        returnValue += ((valueAsBytes[2] & 0x00000000000000ffL) << 40);
        returnValue += ((valueAsBytes[1] & 0x00000000000000ffL) << 48);
        returnValue += ((valueAsBytes[0] & 0x00000000000000ffL) << 56);

        return returnValue;
    }

    public static short reverse(short valueToReverse)
    {
        byte[] valueAsBytes = new byte[]{
                (byte)(valueToReverse & 0x00ff),
                (byte)((valueToReverse  >> 8) & 0x00ff),
        };

        // E.g. 0x1234 gives 0x3412; the compound += narrows back to short, so 0x0080 gives 0x8000,
        // read as -32768.
        short returnValue = (short) (valueAsBytes[1] & 0x00ff);

        returnValue += ((valueAsBytes[0] & 0x00ff) << 8);

        return returnValue;
    }

}
