/*
 * Writes error-level log lines to the Android log, with the tag prefixed, only while SDKTrade's
 * show-log switch is on.
 */
package com.landania.pay.sdks.log;

import android.util.Log;

import com.landania.pay.sdks.invoke.SDKTrade;

/**
 * 日志输出工具类
 */
public class LogUtil {
	/**
	 * 仅在开启日志显示时输出
	 * tag:打印TAG
	 * msg:打印输出
	 */
	public static void e(String tag, String msg) {
		if (SDKTrade.getInstance().isShowLog()) {
			Log.e("sdk log : " + tag, msg);
		}
	}
}
