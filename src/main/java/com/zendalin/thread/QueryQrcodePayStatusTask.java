/*
 * Polls the server in a loop for the payment status of one QR code order and reports the outcome
 * once to a callback on the UI thread. doInBackground keeps calling
 * ApiRequest.queryQrcodePayStatus until a response echoes the same merchant sequence with trade
 * status "S", or until the volatile mInterrupt flag is raised by setInterrupt, onCancel or either
 * onCancelled override. The result is true only for a confirmed payment, and an interrupt yields
 * false.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryQrcodePayStatusTask extends AsyncTask<Void, Void, Boolean> {

	public static interface OnResultCallBack {
		public void onCallBack(boolean query);
	}

	private Context mContext;
	private String qrcodeInfo;

	/**
	 * Volatile because it is written on the UI thread and read by the polling loop on the worker
	 * thread; besides a confirmed payment, it is the loop's only exit.
	 */
	private volatile boolean mInterrupt;

	private OnResultCallBack callBack;

	public QueryQrcodePayStatusTask(Context context, String info, OnResultCallBack callBack) {
		mContext = context;
		qrcodeInfo = info;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		// poll until the payment succeeds or the task is interrupted
		while (true) {
			if (mInterrupt) {
				flag = false;
				break;
			}
			try {
				String strRet = ApiRequest.queryQrcodePayStatus(mContext, qrcodeInfo);

				JSONObject object = new JSONObject(strRet);
				int errCode = object.getInt("errorCode");
				if (errCode == 0) {
					JSONObject data = object.getJSONObject("data");
					String merchantSeq = data.getString("merchantSeq");
					String tradeStatus = data.getString("tradeStatus");
					// A successful response for a different order sequence is ignored, and polling
					// goes on.
					if (qrcodeInfo.equals(merchantSeq)) {
						if ("S".equalsIgnoreCase(tradeStatus)) {
							mInterrupt = true;
							flag = true;
							break;
						}
					}
				}
			} catch (JSONException e) {
				// Parse and request errors are swallowed, so one bad response does not end the
				// polling.
				e.printStackTrace();
			} catch (Car273Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// AsyncTask calls onCancelled instead of this method after cancel, so a cancelled poll
		// never reaches the callback.
		if (callBack != null) {
			callBack.onCallBack(result);
		}
	}

	public boolean isInterrupt() {
		return mInterrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.mInterrupt = interrupt;
	}

	public void onCancel() {
		mInterrupt = true;
		// The loop checks only mInterrupt and not the thread's interrupted status, so the flag
		// must be set for cancel(true) to stop it.
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}

	public boolean isCancel() {
		return mInterrupt;
	}

}
