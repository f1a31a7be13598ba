/*
 * Declares the success-map and failure-code callback used for terminal transactions.
 */
package com.landania.pay.sdks.invoke;

import java.util.Map;

/**
 * <p>
 * 报文交易回调
 * </p>
 */
public interface SDKTransListener {
	void onTransSucceed(Map<String, String> map);

	void onTransFailed(int errorCode, String errorInfo);
}
