/*
 * Thin wrapper over android.util.Log that turns tag and message into text with String.valueOf, so
 * null prints as null; the one-argument d always uses the tag Framework.
 */
package cn._273.framework.util;

/**
 * 框架日志，标签与内容均可为任意对象
 */
public class Log {
    private static final String TAG = "Framework";

    public static void d(Object msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(Object tag, Object msg) {
        android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Object msg) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
