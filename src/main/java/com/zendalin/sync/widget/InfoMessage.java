/*
 * Shows toast messages from any thread by posting the work to the main looper. Both methods share
 * one static Toast guarded by synObj. The first call creates it, and each later call changes its
 * view, text and duration and shows it again instead of building a new toast.
 */
package com.zendalin.sync.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.activity.R;

public class InfoMessage {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();
	/**
	 * 系统版本
	 */
	private static int sysVersion = Build.VERSION.SDK_INT;

	public static void showMessage(Context act, String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * msg is a string resource id resolved through the caller's resources; the short duration is
	 * used.
	 */
	public static void showMessage(Context act, int msg) {
		showMessage(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						// On API levels up to 14 the current toast is cancelled before it is
						// reused; later levels skip this step.
						if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							toast.cancel();
						}
						// The view comes from a fresh default toast, so it holds the standard
						// message text that the next setText updates.
						toast.setView(Toast.makeText(act.getApplicationContext(), msg, len).getView());
						toast.setText(msg);
						toast.setDuration(len);
					}else {
						// The shared toast keeps the application Context and is reused by all
						// later calls.
						toast = Toast.makeText(act.getApplicationContext(), msg, len);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
					}
					toast.show();
				}
			}
		});
	}

	public static void showMessageCenter(final Context act, final String msg, final int len) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						if (sysVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							toast.cancel();
						}
						LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Custom layout: the text goes into its toast_msg view rather than through
						// setText, and the toast is centred.
						View toastRoot = mInflater.inflate(R.layout.custom_toast, null);

						TextView tv = (TextView) toastRoot.findViewById(R.id.toast_msg);
						tv.setText(msg);

						toast.setView(toastRoot);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(len);

					} else {
						LayoutInflater mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View toastRoot = mInflater.inflate(R.layout.custom_toast, null);
						TextView tv = (TextView) toastRoot.findViewById(R.id.toast_msg);
						tv.setText(msg);
						// makeText only creates the Toast object here; its default view is
						// replaced at once by the inflated layout.
						toast = Toast.makeText(act, msg, len);
						toast.setView(toastRoot);
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
				}
			}
		});
	}

}
