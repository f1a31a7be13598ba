/*
 * Posts a service promise text to the server behind a progress dialog and hands success plus any
 * server message to a callback. onPreExecute shows the dialog only while the activity is not
 * finishing. doInBackground checks connectivity, sends service_promise through
 * ApiRequest.postServicePromise and, when errorCode is 0, takes the boolean data field as the
 * result. onPostExecute closes the dialog and invokes the callback.
 */
package com.zendalin.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendServicePromiseTask extends AsyncTask<Void, Void, Boolean> {

	public static interface OnResultCallBack {
		public void onCallBack(boolean isSuccess, String msg);
	}

	private Activity mContext;

	private OnResultCallBack callBack;

	private String mServicePromise;
	/**
	 * Filled only when the server returns a non-zero errorCode. It stays null when there is no
	 * network or an exception occurs, so the callback can receive false with a null message.
	 */
	private String mErrorMsg;

	private ProgressDialog progressDialog;

	public SendServicePromiseTask(Activity context, String servicePromise, OnResultCallBack callBack) {
		mContext = context;
		mServicePromise = servicePromise;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mContext != null && !mContext.isFinishing()) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在处理中...");
			progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;

		// With no connection, no request is made and the result is false.
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			flag = false;
		} else {

			try {
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("service_promise", mServicePromise));
				String jsonResult = ApiRequest.postServicePromise(mContext, postParams);

				JSONObject jsonObject = new JSONObject(jsonResult);

				if (jsonObject.getInt("errorCode") != 0) {
					mErrorMsg = jsonObject.getString("errorMessge");
				} else {
					if (jsonObject.getInt("errorCode") == 0) {
						// errorCode 0 alone is not success; the server's data boolean decides.
						flag = jsonObject.getBoolean("data");
					}
				}

			} catch (JSONException e) {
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
		if (!mContext.isFinishing()) {
			progressDialog.cancel();
		}
		if (callBack != null) {
			callBack.onCallBack(result, mErrorMsg);
		}

	}
}
