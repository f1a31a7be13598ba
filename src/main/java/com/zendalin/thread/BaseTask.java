/*
 * Small task runner. execute() calls onPreExecute on the caller's thread and runs doInBackground
 * on a new thread. It then posts FINISH to a main-looper handler, so onPostExecute runs on the
 * main thread.
 */
package com.zendalin.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
public abstract class BaseTask {

	private final int FINISH = 100;

	protected abstract void onPreExecute();

	protected abstract void doInBackground();

	protected abstract void onPostExecute();

	public void execute() {
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == FINISH){
					onPostExecute();
				}
			}

		};

		new Thread() {
			@Override
			public void run() {
				doInBackground();
				handler.sendEmptyMessage(FINISH);
			}
		}.start();

	}

	

}
