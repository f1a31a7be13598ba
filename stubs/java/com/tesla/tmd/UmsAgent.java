// Stand-in for the UMS analytics agent (com.tesla.tmd), which is not served: calls are only
// written to the log, nothing is sent.
package com.tesla.tmd;

import android.content.Context;
import android.util.Log;

public class UmsAgent {

	private static final String TAG = "UmsAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}

	public static void bindUserIdentifier(Context context, String userId) {
		Log.d(TAG, "bindUserIdentifier " + userId);
	}

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
