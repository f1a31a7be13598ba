/*
 * Builds and parses BER-style TLV byte data. Parsing reads one element at a time from a
 * ByteArrayInputStream with getNextTLV, which calls readTag for a single tag byte and readLength
 * for a short- or long-form length, then checks that the value fits in what remains. parseTLV and
 * parseArrayTLV repeat this until the input is used up. makeLength produces the matching length
 * encoding, and makeTlvHex joins elements back into one array.
 */
package com.landicorp.android.m35class;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 提供了 TLV 数据构造、解析的工具方法。
 *
 */
public class TlvUtils {


    private static final String DEBUG_TAG = "TLVUtils";

    /**
     * 传入一个整数， 将返回一个 byte[]， 里面装着所给整数的 TLV 格式的 LENGTH。
     *
     * @param length
     * @return
     */
    public static byte[] makeLength(int length) {
        byte[] lengthBytes = null;
        // Values below 128 fit in one byte. Larger ones use a prefix byte of 0x80 plus the count
        // of big-endian length bytes that follow: for 300 the hex string "12c" is padded to
        // "012c", which gives 0x82 0x01 0x2C.
        if (length < 128) {
            lengthBytes = new byte[1];
            lengthBytes[0] = (byte) length;
        } else {
            String lengthHexStr = Integer.toHexString(length);
            // The pad makes the hex digits pair up into whole bytes, putting the leading zero in
            // the top byte.
            if (lengthHexStr.length() % 2 != 0) {
                lengthHexStr = "0" + lengthHexStr;
            }

            byte[] valueBytes = ByteUtils.hexString2ByteArray(lengthHexStr);

            lengthBytes = new byte[valueBytes.length + 1];
            lengthBytes[0] = (byte) (0x80 | (byte) valueBytes.length);

            System.arraycopy(valueBytes, 0, lengthBytes, 1, valueBytes.length);
        }
        return lengthBytes;
    }

    /**
     * 从输入流 TLVStream 中读出一个 LENGTH ，并将所解析出来的 LENGTH 的数值作为方法返回值返回。
     *
     * @param tlvStream
     * @return
     * @throws TLVParseException
     */
    public static int readLength(ByteArrayInputStream tlvStream) throws TLVParseException {
        int ret = 0;
        int length;
        int tmpLength;
        int numberOfLengthOctets;
        int nextLengthOctet;

        tmpLength = tlvStream.read();
        // read returns -1 only at the end of the stream, so an empty stream is reported here.
        if (-1 == tmpLength) {
            throw new TLVParseException("Error parsing LENGTH." + " Available bytes < 1 ."
                    + " Length=" + tlvStream.available());
        }

        // 单字节长度
        if (tmpLength <= 127) {
            ret = tmpLength;
        } else {
            // A first byte of exactly 0x80 is followed by no length bytes and is returned as the
            // length 128 itself.
            if (tmpLength == 128) {
                ret = tmpLength;
            } else { // 低7位为后续长度字节数
                // The low seven bits give the number of length bytes. For 0x82 0x01 0x2C, two
                // bytes are read and combined as (0x01 << 8) | 0x2C = 300.
                numberOfLengthOctets = tmpLength & 127;
                length = 0;
                for (int i = 0; i < numberOfLengthOctets; i++) {
                    nextLengthOctet = tlvStream.read();
                    if (-1 == nextLengthOctet) {
                        throw new TLVParseException("Error parsing LENGTH."
                                + " LENGTH is incomplete.");
                    }
                    // Enough long-form bytes can make the int negative, and getNextTLV rejects a
                    // negative length.
                    length = length << 8 | nextLengthOctet;
                }
                ret = length;
            }
        }
        return ret;
    }

    /**
     * 从输入流 TLVStream 中读出一个字节的 TAG ，并将读出的 TAG 的字节信息作为方法返回值返回。
     *
     * @param tlvStream
     * @return
     * @throws TLVParseException
     */
    public static byte[] readTag(ByteArrayInputStream tlvStream) throws TLVParseException {
        byte tagFirstOctet;
        ByteArrayOutputStream tagBAOS = new ByteArrayOutputStream();

        if (tlvStream.available() < 1) {
            throw new TLVParseException("Error parsing TAG." + " Available bytes < 1 ."
                    + " Length=" + tlvStream.available());
        }

        // Exactly one byte is taken as the tag whatever its value, so every tag parsed here is one
        // byte long.
        tagFirstOctet = (byte) tlvStream.read();
        tagBAOS.write(tagFirstOctet);

        return tagBAOS.toByteArray();
    }

    /**
     * 从输入流 TLVStream 中读取第一个 TLV 对象并返回其 BERTLV 类型的结果。
     *
     * @param tlvStream
     * @return
     * @throws TLVParseException
     */
    public static BERTLV getNextTLV(ByteArrayInputStream tlvStream) throws TLVParseException {

        byte[] tagBytes;
        byte[] lengthBytes;
        byte[] valueBytes;

        BERTLV ret;

        int posBefore;
        int posAfter;
        int length;

        // Two bytes cover a tag and a one-byte length, and a zero-length value needs nothing more.
        if (tlvStream.available() < 2) {
            throw new TLVParseException("Error parsing TLV." + " Available bytes < 2 ."
                    + " Length=" + tlvStream.available());
        }

        // TAG
        tagBytes = readTag(tlvStream);

        // LENGTH
        tlvStream.mark(0);
        // The stream is marked just before the length. Comparing the available bytes before and
        // after readLength gives how many bytes the length used, and reset rewinds so those raw
        // bytes can be copied into lengthBytes. ByteArrayInputStream ignores the mark limit, so
        // mark(0) still allows this rewind.
        posBefore = tlvStream.available();
        length = readLength(tlvStream);
        posAfter = tlvStream.available();
        tlvStream.reset();
        lengthBytes = new byte[posBefore - posAfter];

        tlvStream.read(lengthBytes, 0, lengthBytes.length);

        // VALUE
        if (length < 0 || length > tlvStream.available()) {
            throw new TLVParseException("Error parsing VALUE." + " Length=" + length
                    + " Available bytes=" + tlvStream.available());
        }
        // The check above guarantees that the stream holds length more bytes, so this array is
        // filled completely.
        valueBytes = new byte[length];
        tlvStream.read(valueBytes, 0, length);

        ret = new BERTLV(tagBytes, length, lengthBytes, valueBytes);

        return ret;
    }

    /**
     * 解析 TLV 数据。将它们构造成 BERTLV 实体对象，并将这些对象放进 hashtable 中，键为 TAG 的 hex 字符串。
     *
     * @param tlvHex BERTLV 格式的数据
     * @return
     */
    public static Hashtable<String, BERTLV> parseTLV(byte[] tlvHex) {
        // Keys are the upper-case hex of the tag, so a repeated tag keeps only its last element.
        // Null input gives an empty table.
        Hashtable<String, BERTLV> ret = new Hashtable<String, BERTLV>();
        BERTLV tlvObj = null;

        if (tlvHex != null) {
            ByteArrayInputStream tlvStream = new ByteArrayInputStream(tlvHex);
            try {
                while (tlvStream.available() != 0) {
                    tlvObj = getNextTLV(tlvStream);
                    ret.put(ByteUtils.byteArray2HexString(tlvObj.getTagBytes()).toUpperCase(),
                            tlvObj);
                }
            } catch (TLVParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Runs the same loop as parseTLV but keeps every element in input order, duplicates included,
     * and also returns a partial list on a parse error.
     */
    public static ArrayList<BERTLV> parseArrayTLV(byte[] tlvHex) {
        ArrayList<BERTLV> ret = new ArrayList<BERTLV>();
        BERTLV tlvObj = null;

        if (tlvHex != null) {
            ByteArrayInputStream tlvStream = new ByteArrayInputStream(tlvHex);
            try {
                while (tlvStream.available() != 0) {
                    tlvObj = getNextTLV(tlvStream);
                    ret.add(tlvObj);
                }
            } catch (TLVParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 将 TLV 实体对象变为 byte 格式的 TLV 数据
     *
     * @param tlvArray
     * @return
     */
    public static byte[] makeTlvHex(ArrayList<BERTLV> tlvArray) {
        // Elements are joined in list order; an element whose write raises IOException is printed
        // and left out while the rest continue.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (BERTLV tlvObj : tlvArray) {
            try {
                baos.write(tlvObj.toBERTLVByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

    /**
     * Checked exception thrown by the read methods here; parseTLV and parseArrayTLV catch it
     * themselves.
     */
    public static class TLVParseException extends Exception {

        private static final long serialVersionUID = -5338216933203693041L;

        public TLVParseException(String msg) {
            super(msg);
        }

        public TLVParseException(String msg, Throwable tr) {
            super(msg, tr);
        }

        public TLVParseException(Throwable tr) {
            super(tr);
        }
    }


}
