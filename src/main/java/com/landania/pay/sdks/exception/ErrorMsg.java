/*
 * Keeps a process-wide map from error code to message, empty until callers fill it through
 * addMessageInfo. SDKException reads it to turn codes into messages. Lookups of unknown codes fall
 * back to whatever is registered under 999999.
 */
package com.landania.pay.sdks.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误代码工具类
 */
public class ErrorMsg {

    /**
     * 网络不给力哦
     */
    public static final String MESSAGE_888888 = "网络不给力哦";

    public static final String MESSAGE_888887 = "";

    public static final String MESSAGE_CODE_999999 = "999999";

    public static final String MESSAGE_CODE_999998 = "999998";

    public static final String MESSAGE_CODE_999997 = "999997";

    public static final String MESSAGE_CODE_999996 = "999996";

    private static Map<String, String> ERROR_MESSAGE_INFO = new HashMap<String, String>();

    public static String getMessageInfo(String errorCode) {
        if (ERROR_MESSAGE_INFO.containsKey(errorCode)) {
            return ERROR_MESSAGE_INFO.get(errorCode);
        }
        // Returns null if 999999 itself was never registered.
        return ERROR_MESSAGE_INFO.get(MESSAGE_CODE_999999);
    }

    /**
     * Adding an existing code replaces its message.
     */
    public static void addMessageInfo(String errorCode, String errorMsg) {
        ERROR_MESSAGE_INFO.put(errorCode, errorMsg);
    }

    public static boolean isMsgInfo(String errorCode) {
        if (ERROR_MESSAGE_INFO.containsKey(errorCode)) {
            return true;
        }
        return false;
    }
}
