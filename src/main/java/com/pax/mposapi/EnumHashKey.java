/*
 * Links a string key to a tag byte array so a tag read from data can be mapped back to its
 * constant through getEnum; each constant supplies getValue to turn that tag's value bytes into a
 * map.
 */
package com.pax.mposapi;

import com.pax.bertlv.MisConstants;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Description:返回哈希表的KEY
 */
public enum
EnumHashKey {
    amount("amount", MisConstants.TAG.Amount) {
        @Override
        public HashMap<String, String> getValue(byte[] value) {
            return null;
        }
    };

    private String key;
    private byte[] tag; // byte数组不能用switch比较，只能用Arrays.equals(byte[] ,byte[]),因此,用Enum方式

    EnumHashKey(String key, byte[] bs) {
        this.key = key;
        this.tag = bs;
    }

    public abstract HashMap<String, String> getValue(byte[] value); // KEY ARRAY, DATAMAP

    public String getKey() {
        return key;
    }

    public byte[] getTag() {
        return tag;
    }

    /**
     * Compares array contents with Arrays.equals, not references; null when no constant has the
     * tag.
     */
    public static EnumHashKey getEnum(byte[] tag) {
        for (EnumHashKey _enum : EnumHashKey.values()) {
            if (Arrays.equals(_enum.tag, tag))
                return _enum;
        }
        return null;
    }
}
