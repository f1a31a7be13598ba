/*
 * Declares the three-part result callback shared by this SDK's entry points.
 */
package com.landania.pay.sdks.invoke;

/**
 * <p>
 * 交易回调
 * </p>
 */
public interface TradeListener {

	public void onResult(int resultCode, String resultInfo, String extend);
}
