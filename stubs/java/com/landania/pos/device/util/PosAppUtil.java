/*
 * Stand-in for the smart-POS (SPOS) terminal's vendor bridge, a device library that is not served.
 * Only the members the pay SDK calls. There is no SPOS terminal here (SDKTrade.isSPOS is false
 * unless the vendor app "com.landania.pos.device" is installed), so every request fails at once
 * through the caller's listener.
 */
package com.landania.pos.device.util;

import android.content.Context;

import com.landania.pay.sdks.bean.SDKMposPrintBean;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.invoke.TradeListener;

import java.util.ArrayList;
import java.util.Map;

public class PosAppUtil {

	private static final String NO_DEVICE = "未连接SPOS终端";
	private static PosAppUtil instance;

	public static synchronized PosAppUtil getInstance() {
		if (instance == null) {
			instance = new PosAppUtil();
		}
		return instance;
	}

	public void CommonHelper(Context context, Map<String, String> map, SDKTransListener listener) {
		listener.onTransFailed(-1, NO_DEVICE);
	}

	public void ScanHelper(Context context, int cameraId, SDKTransListener listener) {
		listener.onTransFailed(-1, NO_DEVICE);
	}

	public void printList(Context context, ArrayList<SDKMposPrintBean> list, TradeListener callback) {
		callback.onResult(0, NO_DEVICE, "");
	}
}
