/*
 * Stand-in for the analytics SDK's UmsAgent (com.tesla.tmd, not served): only the members the pay
 * SDK's SDKMainLayoutActivity calls. Nothing is collected or sent.
 */
package com.tesla.tmd;

import android.content.Context;

public class UmsAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void bindUserIdentifier(Context context, String identifier) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
