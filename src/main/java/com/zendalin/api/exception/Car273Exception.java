/*
 * Carries an error code and a message to show the user, taking either a server code with its
 * message or a wrapped failure whose code is fixed at 0.
 */
package com.zendalin.api.exception;

/**
 * 接口请求异常：errorCode 为 0 时表示网络或解析异常，其它值为服务端返回的 errorCode
 */
public class Car273Exception extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	private String simpleMsg;

	public Car273Exception(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.simpleMsg = message;
	}

	public Car273Exception(Throwable cause) {
		// The cause must not be null; without a message, its toString still gives text to show.
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
		this.errorCode = 0;
		this.simpleMsg = getMessage();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** 可直接展示给用户的错误信息 */
	public String getSimpleMsg() {
		return simpleMsg;
	}
}
