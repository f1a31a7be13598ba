/*
 * Builds a RecordMap from alternating keys and values; keys go through String.valueOf, and a final
 * key with no value after it is dropped.
 */
package cn._273.framework.util;

/**
 * 快速构造对象的工具
 */
public class Obj {

    /**
     * 由交替的键和值构造记录，例如 r("id", "0", "text", "不限")
     */
    public static RecordMap r(Object... keysAndValues) {
        RecordMap map = new RecordMap();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
