/*
 * HashMap with string keys used as a record, with a constructor that parses delimited key-value
 * text and a lenient integer getter.
 */
package cn._273.framework.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 键值记录，列表数据与页面参数的载体
 */
public class RecordMap extends HashMap<String, Object> {

    public RecordMap() {
        super();
    }

    public RecordMap(Map<String, ?> map) {
        super(map);
    }

    /**
     * 从 "k1=v1,k2=v2" 形式的字符串解析，值为字符串；没有分隔符的片段作为空串的值
     * @param s 源字符串，可为 null
     * @param itemSeparator 条目分隔符
     * @param keySeparator 键值分隔符
     */
    public RecordMap(String s, String itemSeparator, String keySeparator) {
        super();
        if (TextUtils.isEmpty(s)) return;
        // Both separators are matched literally, so "|" or "." work; with "," and "=",
        // "a=1,b,c=x=y" gives a "1", b with no value, and c "x=y", since only the first key
        // separator splits an item.
        for (String item : s.split(java.util.regex.Pattern.quote(itemSeparator))) {
            if (item.length() == 0) continue;
            int i = item.indexOf(keySeparator);
            if (i < 0) {
                put(item.trim(), "");
            } else {
                // Keys are trimmed but values keep their spaces; a repeated key keeps its last
                // value.
                put(item.substring(0, i).trim(), item.substring(i + keySeparator.length()));
            }
        }
    }

    /**
     * 整数值：数值或可解析的字符串，否则为 defaultValue
     */
    public int getInt(String key, int defaultValue) {
        Object v = get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v != null) {
            try {
                // Strings are trimmed first: " 12 " gives 12 but "12.5" gives the default, while a
                // Double 12.5 truncates to 12.
                return Integer.parseInt(v.toString().trim());
            } catch (NumberFormatException e) {
                // 取默认值
            }
        }
        return defaultValue;
    }
}
