/*
 * Implements TradeListener with an onResult callback that discards the error code, message and
 * remark it receives.
 */
package com.landania.pay.sdks.test;

import com.landania.pay.sdks.invoke.TradeListener;

public class MyTradeListener implements TradeListener {

	@Override
	public void onResult(int errorCode, String errorMsg, String remark) {
	}

}
