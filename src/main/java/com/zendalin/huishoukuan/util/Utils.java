package com.zendalin.huishoukuan.util;

import android.content.Context;
import android.os.Vibrator;

import com.zendalin.util.NetUtil;

/**
 * Helpers of the collection (huishoukuan) screens: the network check and key feedback.
 */
public class Utils {

	public static boolean CheckNetworkConnection(Context context) {
		return NetUtil.CheckNetworkConnection(context);
	}

	/** Vibrates for the given milliseconds, as feedback of a key press. */
	public static void vibration(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
