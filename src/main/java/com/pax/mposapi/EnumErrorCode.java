/*
 * Pairs each transaction error with a numeric code and display text; getMessage(int) turns a code
 * back into its text.
 */
package com.pax.mposapi;

/**
 * Description:错误码枚举
 */
public enum EnumErrorCode {
    NoConnect("未与设备连接", 1),
    StartTransFailure("交易发起失败", 2),
    TransFailure("交易结果失败", 3),
    CommFailure("网络通信收发数据失败", 4),
    QueryLastTranFailure("末笔查询原交易失败", 5),
    QueryLastTranTimeOutFailure("末笔查询原交易超时", 6),
    OrderHasPay("订单已支付",7);

    private int code;
    private String message;

    EnumErrorCode(String message, int code) {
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
     * Linear search over values(); a code with no constant, such as 0 or 8, gives the fixed
     * fallback text, never null.
     */
    public static String getMessage(int errCode) {
        for (EnumErrorCode _enum : EnumErrorCode.values()) {
            if (_enum.getCode() == errCode)
                return _enum.getMessage();
        }
        return "未知类型";
    }
}
