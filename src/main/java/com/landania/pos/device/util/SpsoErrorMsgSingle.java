/*
 * Keeps one shared instance, created on the first getInstance call while holding the class lock.
 * Its three error strings are filled by setters, read back for display, and all reset to null by
 * clear, so each getter returns null until it is set and again after clear.
 */
package com.landania.pos.device.util;

/**
 * 保存最近一次网关返回的错误（错误码、错误信息、商户流水号），供SPOS交易失败时显示
 */
public class SpsoErrorMsgSingle {

	private static SpsoErrorMsgSingle instance;
	private String errorCode;
	private String errorMessage;
	private String merchantSeq;

	public static synchronized SpsoErrorMsgSingle getInstance() {
		if (instance == null) {
			instance = new SpsoErrorMsgSingle();
		}
		return instance;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getMerchantSeq() {
		return merchantSeq;
	}

	public void setMerchantSeq(String merchantSeq) {
		this.merchantSeq = merchantSeq;
	}

	public void clear() {
		errorCode = null;
		errorMessage = null;
		merchantSeq = null;
	}
}
