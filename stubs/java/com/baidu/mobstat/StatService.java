// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which is not served: analytics events
// are only written to the log, nothing is sent.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d("StatService", eventId + " " + label + " " + count);
	}
}
