package com.pax.bertlv;

/**
 * A decoded TLV: its tag, the field name of MisTLVValueConvert's table and the value as text.
 */
public class MisTLVValue {
    private byte[] tag;
    private String tagInfo;
    private String value;

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] tag) {
        this.tag = tag;
    }

    public String getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(String tagInfo) {
        this.tagInfo = tagInfo;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
