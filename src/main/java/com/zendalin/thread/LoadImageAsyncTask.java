/*
 * Runs a listener's doInBackground on AsyncTask's worker thread, then its onResult on the main
 * thread, so callers supply both halves without subclassing.
 */
package com.zendalin.thread;

import android.os.AsyncTask;

public class LoadImageAsyncTask extends AsyncTask<Void, Void, Void> {

	private OnEventListener mListener = null;

	public LoadImageAsyncTask(OnEventListener listener) {
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mListener.doInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onResult();
	}

	public interface OnEventListener {

		public void doInBackground();

		public void onResult();
	}

}
