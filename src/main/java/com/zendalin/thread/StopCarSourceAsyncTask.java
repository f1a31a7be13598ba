/*
 * Takes a car listing down or puts it back on the server and reports the result to a listener.
 * isStop picks ApiRequest.stopCarSource or cancelStopCarSource with the same post parameters, and
 * isSell adds type=sale. Success means only that the call threw no Car273Exception, because the
 * response body is not read. The listener receives the flag, the exception message on failure, and
 * isStop, so one listener can tell the two operations apart.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StopCarSourceAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private String reason = "";// 终止原因
	private String type = "";// 下架类型
	private String error = "";// 返回的消息

	private String infoID = "";// 上下架的车辆id
	private String customerID = "";// 用户id

	private boolean isStop = false;// 是否是上架还是下架操作
	private boolean isSell = false;// 默认的是买车，卖车传过的参数有点不一样,type=sale

	private OnResultListener listener;

	private Context context;

	public interface OnResultListener {
		public void result(boolean flag, String errorMsg, boolean isStop);
	}

	public StopCarSourceAsyncTask(Context context, String reason, String type, String infoID, String customerID,
			OnResultListener listener, boolean isStop, boolean isSell) {
		this.reason = reason;
		this.type = type;
		this.listener = listener;
		this.infoID = infoID;
		this.customerID = customerID;
		this.context = context;
		this.isStop = isStop;
		this.isSell = isSell;
	}

	/**
	 * This overload leaves reason and type at "", so stop_type and stop_reason are posted as empty
	 * strings.
	 */
	public StopCarSourceAsyncTask(Context context, String infoID, String customerID, OnResultListener listener,
			boolean isStop, boolean isSell) {
		this.listener = listener;
		this.infoID = infoID;
		this.customerID = customerID;
		this.context = context;
		this.isStop = isStop;
		this.isSell = isSell;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		// post参数
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("info_id", infoID));
		postParams.add(new BasicNameValuePair("customer_id", customerID));
		// Both stop fields are sent for either operation.
		postParams.add(new BasicNameValuePair("stop_type", type));
		postParams.add(new BasicNameValuePair("stop_reason", reason));
		if (isSell) {
			postParams.add(new BasicNameValuePair("type", "sale"));
		}
		try {
			if (isStop) {
				ApiRequest.stopCarSource(context, postParams);
			} else {
				ApiRequest.cancelStopCarSource(context, postParams);
			}

			// Reached only when the request throws nothing, in which case error stays "".
			flag = true;
		} catch (Car273Exception e) {
			// The exception message, which may be null, becomes the text passed to the listener.
			error = e.getMessage();
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.result(result, error, isStop);
		}
		super.onPostExecute(result);
	}

}
