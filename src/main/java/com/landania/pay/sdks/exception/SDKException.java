/*
 * Checked exception that carries an error code and a message resolved from the ErrorMsg registry
 * at construction.
 */
package com.landania.pay.sdks.exception;

public class SDKException extends Exception {
    private static final long serialVersionUID = -2456395501390401727L;
    /**
     * 错误码
     */
    private String errorCode;
    /**
     * 错误信息
     */
    private String errorMsg;

    /**
     * get方法 返回错误码
     *
     * @return 错误码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * get方法返回错误信息
     *
     * @return 错误信息
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public SDKException(String errorCode) {
        // The message is fixed when the exception is built, so codes registered later do not
        // change it. For example, an unregistered code 123 yields the message 123.
        super(getErrorMsg(errorCode));
        this.errorCode = errorCode;
        this.errorMsg = getMessage();
    }

    // 未登记的错误码直接作为错误信息
    private static String getErrorMsg(String errorCode) {
        String message = errorCode;
        if (ErrorMsg.isMsgInfo(errorCode)) {
            message = ErrorMsg.getMessageInfo(errorCode);
        }

        return message;
    }
}
