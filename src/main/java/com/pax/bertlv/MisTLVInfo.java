package com.pax.bertlv;

/**
 * One row of MisTLVValueConvert's table: tag, field name, data format, length and value type.
 */
public class MisTLVInfo {
    /** ans: GBK text; cn: BCD digits padded with F; n: BCD number, read by its type. */
    public enum MisTLVDataFormat {
        ans, cn, n
    }

    public enum MisTLVDataTYPE {
        STR, DEC, INT, BOOLEAN, Money
    }

    private byte[] tag;
    private String tagInfo;
    private MisTLVDataFormat format;
    private int length;
    private MisTLVDataTYPE type;

    public MisTLVInfo(byte[] tag, String tagInfo, MisTLVDataFormat format, int length, MisTLVDataTYPE type) {
        this.tag = tag;
        this.tagInfo = tagInfo;
        this.format = format;
        this.length = length;
        this.type = type;
    }

    public byte[] getTag() {
        return tag;
    }

    public String getTagInfo() {
        return tagInfo;
    }

    public MisTLVDataFormat getFormat() {
        return format;
    }

    public int getLength() {
        return length;
    }

    public MisTLVDataTYPE getType() {
        return type;
    }
}
