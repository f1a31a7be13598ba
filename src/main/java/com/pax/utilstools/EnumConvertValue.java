/*
 * Chooses a conversion by a type's simple class name and turns a value of that type into what gets
 * stored. Boxed primitives and strings become a String, an ArrayList is passed through, and a byte
 * array becomes null. getEnum does the lookup and each constant overrides getValue for the
 * conversion.
 */
package com.pax.utilstools;

import java.util.ArrayList;

/**
 * Description: 根据不同类型返回值
 */
public enum EnumConvertValue {
    /**
     * char型
     */
    CharacterType("Character") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * 字符串型
     */
    StringType("String") {
        @Override
        public String getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * int型
     */
    IntegerType("Integer") {
        @Override
        public String getValue(Object value) {
            // Casts to Integer, so a value of any other type throws ClassCastException.
            return String.valueOf((Integer) value);
        }
    },
    /**
     * long型
     */
    LongType("Long") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * short型
     */
    ShortType("Short") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * byte型
     */
    ByteType("Byte") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * 字节数组
     */
    ByteArray("byte[]") {
        @Override
        public Object getValue(Object value) {
            return null;
        }
    },
    /**
     * 浮点型
     */
    FloatType("Float") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * 双精度型
     */
    DoubleType("Double") {
        @Override
        public Object getValue(Object value) {
            return value.toString();
        }
    },
    /**
     * 布尔型
     */
    BooleanType("Boolean") {
        @Override
        public Object getValue(Object value) {
            // Unboxes the value, so any non-Boolean throws ClassCastException.
            return (Boolean) value ? "true" : "false";
        }
    },
    /**
     * 列表
     */
    ArrayListType("ArrayList") {
        @Override
        public ArrayList<?> getValue(Object value) {
            // The list is returned as is, so its elements stay objects, not strings.
            return (ArrayList<?>) value;
        }
    };

    private String strType;

    EnumConvertValue(String strType) {
        this.strType = strType;
    }

    /**
     * Exact, case-sensitive match on the simple name, e.g. "Integer" or "byte[]"; names such as
     * "int" or "HashMap" have no constant and give null.
     */
    public static EnumConvertValue getEnum(String strType) {
        for (EnumConvertValue _enum : EnumConvertValue.values()) {
            if (_enum.strType.equals(strType))
                return _enum;
        }
        return null;
    }

    public abstract Object getValue(Object value);
}
