/*
 * Shows text as a toast from any thread by posting the work to the main looper, reusing one toast
 * so a new message replaces the text of the current one.
 */
package com.zendalin.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 显示信息
 * 
 */
public class InfoMessage {
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One shared toast is reused. It keeps the application Context.
	 */
	private static Toast toast = null;
	private static Object synObj = new Object();
	private static int sysVersion = Integer.parseInt(Build.VERSION.SDK);

	public static void showMessage(Context act, String txt) {
		// Text messages use LENGTH_LONG, while the resource-id overload below uses LENGTH_SHORT
		// and resolves the string on the caller's thread before posting.
		showMessage(act, txt, Toast.LENGTH_LONG);
	}

	public static void showMessage(Context act, int txt) {
		showMessage(act, act.getResources().getString(txt), Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						// On API 14 and older the toast is cancelled before reuse; newer versions
						// update it in place.
						if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							toast.cancel();
						}
						toast.setText(msg);
						toast.setDuration(len);
						toast.setGravity(Gravity.BOTTOM, -1, -2);

					} else {
						toast = Toast.makeText(act.getApplicationContext(), msg, len);
						// The cast expects the default toast view to be a LinearLayout; padding is
						// in pixels.
						LinearLayout toastLayout = (LinearLayout) toast
								.getView();
						toastLayout.setPadding(5, 5, 5, 5);
						toast.setGravity(Gravity.BOTTOM, -1, -2);

					}
					toast.show();
				}
			}
		});
	}

}
