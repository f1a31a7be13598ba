/*
 * Sends the order id to ApiRequest.deleteOrder in the background and turns the JSON reply into a
 * boolean plus a Chinese message. doInBackground sets message on every path before returning, and
 * onPostExecute hands both to the callback on the UI thread.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one order by its id and reports success plus a user-facing message through the callback.
 */
public class DeleteOrderTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	private String orderId;

	private String message;

	private OnResultCallBack callBack;

	public DeleteOrderTask(Context context, String orderId, OnResultCallBack callBack) {
		this.mContext = context;
		this.orderId = orderId;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Without a connection no request is sent.
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			message = "网络连接失败,请稍后再试!";
			return false;
		}
		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("id", orderId));
			JSONObject jsonObject = new JSONObject(ApiRequest.deleteOrder(mContext, postParams));
			// Any errorCode other than 0 is a failure, with the server's errorMessage shown.
			if (jsonObject.getInt("errorCode") != 0) {
				message = jsonObject.getString("errorMessage");
				return false;
			}
			message = "删除成功!";
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			message = "数据解析错误,请稍后再试!";
		} catch (Car273Exception e) {
			e.printStackTrace();
			message = "删除失败,请稍后再试!";
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// With a null callback the result is dropped.
		if (callBack != null) {
			callBack.onCallBack(result, message);
		}
	}

	public interface OnResultCallBack {

		public void onCallBack(boolean result, String message);
	}
}
