/*
 * Encodes and decodes BER-TLV items: getEncoder writes tag, length and value into one array,
 * decoderTLV walks a byte array item by item into a list, and getTLVFromList finds the first item
 * whose tag bytes match by content.
 */
package com.pax.bertlv;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One BER-TLV item: tag bytes as given, length in short form (below 0x80) or long form
 * (0x81 n, 0x82 nn), then the value. A null value encodes with length 0.
 */
public class MisTLV implements Serializable {
    private static final long serialVersionUID = 1L;
    private byte[] tag;
    private byte[] data;

    public MisTLV(byte[] tag, byte[] data) {
        this.tag = tag;
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getTag() {
        return tag;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getEncoder() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag, 0, tag.length);
        int len = data.length;
        // Example: 5 value bytes give length 05, 200 give 81 C8, and 300 give 82 01 2C.
        if (len < 0x80) {
            out.write(len);
        } else if (len <= 0xFF) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len);
        }
        out.write(data, 0, len);
        return out.toByteArray();
    }

    /**
     * Splits the bytes into TLV items; null when the bytes are null or do not parse.
     */
    public static ArrayList<MisTLV> decoderTLV(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ArrayList<MisTLV> list = new ArrayList<MisTLV>();
        int i = 0;
        try {
            while (i < bytes.length) {
                int start = i;
                // When the low five bits are all set, the tag has more bytes: following bytes are
                // taken while their top bit is set, and the first one without it ends the tag. For
                // example, 9F 02 is a two-byte tag and 5A is a one-byte tag.
                if ((bytes[i++] & 0x1F) == 0x1F) {
                    while ((bytes[i++] & 0x80) != 0) {
                    }
                }
                byte[] tag = Arrays.copyOfRange(bytes, start, i);
                int len = bytes[i++] & 0xFF;
                // A first length byte above 0x80 gives, in its low seven bits, how many big-endian
                // length bytes follow, so 82 01 2C reads as 300.
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = 0;
                    while (n-- > 0) {
                        len = (len << 8) | (bytes[i++] & 0xFF);
                    }
                }
                // A value that runs past the end makes the whole parse return null rather than the
                // items read so far.
                if (i + len > bytes.length) {
                    return null;
                }
                list.add(new MisTLV(tag, Arrays.copyOfRange(bytes, i, i + len)));
                i += len;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return list;
    }

    public static MisTLV getTLVFromList(byte[] tag, ArrayList<MisTLV> list) {
        if (list != null) {
            for (MisTLV tlv : list) {
                if (Arrays.equals(tlv.getTag(), tag)) {
                    return tlv;
                }
            }
        }
        return null;
    }
}
