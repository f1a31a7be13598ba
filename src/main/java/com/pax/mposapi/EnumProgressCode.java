/*
 * Package-private list of transaction progress steps, each with a code from 1 to 5 and display
 * text.
 */
package com.pax.mposapi;

/**
 * Description: 交易进度码枚举
 */
enum EnumProgressCode {
    WaitConfirm("等待用户确认", 1),
    WaitSwipeCard("等待用户刷卡", 2),
    WaitPin("等待用户输入密码", 3),
    WaitRePin("请重新输入密码", 4),
    WaitNet("正在与后台通讯", 5);

    private int code;
    private String message;

    EnumProgressCode(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 1 to 5 give the fixed fallback text rather than null.
     */
    public static String getMessage(int errCode) {
        for (EnumProgressCode _enum : EnumProgressCode.values()) {
            if (_enum.getCode() == errCode)
                return _enum.getMessage();
        }
        return "未知类型";
    }
}
