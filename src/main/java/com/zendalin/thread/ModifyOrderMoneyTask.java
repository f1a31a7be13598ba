/*
 * Posts a new fee for one order, identified by order_no, and reports success and a message to
 * OnResultCallBack on the main thread. A reply with errorCode 0 means success; otherwise the
 * server's errorMessage is passed on. Cancelling sets mInterrupt, which isInterrupt and isCancel
 * read, and AsyncTask then skips the callback.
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

public class ModifyOrderMoneyTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	private String fee;

	private String orderId;

	private String errorMessage;

	private OnResultCallBack callBack;

	private boolean mInterrupt;

	public boolean isInterrupt() {
		return mInterrupt;
	}

	public void setInterrupt(boolean mInterrupt) {
		this.mInterrupt = mInterrupt;
	}

	public ModifyOrderMoneyTask(Context context, String orderId,
			String fee, OnResultCallBack callBack) {
		this.mContext = context;
		this.orderId = orderId;
		this.fee = fee;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Offline returns false with errorMessage null.
		if (!NetUtil.CheckNetworkConnection(mContext))
			return false;

		try {

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("order_no", orderId));
			
			// fee is posted exactly as given.
			postParams.add(new BasicNameValuePair("fee", fee));
			String respone = ApiRequest.modifyOrderMoneyById(mContext, postParams);

			JSONObject jsonObject = new JSONObject(respone);

			// For example, {"errorCode":3,"errorMessage":"x"} yields false with "x". A reply
			// lacking errorCode throws, and the catch sets the parse-error text.
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != 0) {
				errorMessage = jsonObject.getString("errorMessage");
				return false;
			} else {
				errorMessage = "修改成功!";
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = "数据解析错误,请稍后再试!";
		} catch (Car273Exception e) {
			e.printStackTrace();
			errorMessage = "修改失败,请稍后再试!";
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callBack != null) {
			callBack.onCallBack(result, errorMessage);
		}
	}

	/**
	 * cancel(true) may interrupt the request; onCancelled then runs instead of onPostExecute.
	 */
	public void onCancel() {
		mInterrupt = true;
		cancel(true);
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

	public interface OnResultCallBack {

		public void onCallBack(boolean success, String message);
	}
}
