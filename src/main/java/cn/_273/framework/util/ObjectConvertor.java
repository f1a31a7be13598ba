/*
 * Converts loosely typed values: a lenient boolean reading, plus RecordMap or ArrayList trees
 * built from HTTP name-value pairs or org.json values. mapFromJsonObject and listFromJsonArray
 * call each other through fromJson, so nested objects and arrays become nested maps and lists at
 * any depth.
 */
package cn._273.framework.util;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 各类对象之间的转换
 */
public class ObjectConvertor {

    /**
     * "1"、"true"、"yes" 及非零数值为真
     */
    public static boolean booleanValue(Object o) {
        if (o == null) return false;
        if (o instanceof Boolean) return (Boolean) o;
        // Compared as a double, so 0.5 counts as true.
        if (o instanceof Number) return ((Number) o).doubleValue() != 0;
        String s = o.toString().trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")) return true;
        try {
            // Other text is read as a number: "2" and "1.5" are true, "0.0" is false, and text
            // that does not parse, such as "no", is false.
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static RecordMap mapFromPairs(List<? extends NameValuePair> pairs) {
        RecordMap map = new RecordMap();
        if (pairs != null) {
            for (NameValuePair p : pairs) {
                // A repeated name keeps its last value.
                map.put(p.getName(), p.getValue());
            }
        }
        return map;
    }

    /**
     * JSON 对象转为 RecordMap，嵌套的对象与数组一并转换
     */
    public static RecordMap mapFromJsonObject(JSONObject json) {
        RecordMap map = new RecordMap();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    public static ArrayList<Object> listFromJsonArray(JSONArray array) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.opt(i)));
        }
        return list;
    }

    private static Object fromJson(Object o) {
        if (o instanceof JSONObject) return mapFromJsonObject((JSONObject) o);
        if (o instanceof JSONArray) return listFromJsonArray((JSONArray) o);
        // JSON null becomes Java null; strings, numbers and booleans pass through unchanged.
        if (o == JSONObject.NULL) return null;
        return o;
    }
}
