/*
 * Finishes the activity after five minutes with no call to onActivity: each call cancels the
 * pending finish and schedules a new one, and the constructor schedules the first. shutdown
 * cancels it, and until then the posted Runnable holds a reference to the activity.
 */
package com.landania.pay.sdks.wechat.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作5分钟后自动关闭
 */
public final class InactivityTimer {

	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
