/*
 * Retrieves an order's contract details by order number and passes them to an OnResultCallBack.
 * doInBackground posts order_no and maps the JSON reply straight into an OrderDetails with Gson;
 * onPostExecute reports the flag and the object. mInterrupt is raised by onCancel and by both
 * onCancelled hooks, and isCancel and isInterrupt read it.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.OrderDetails;
import com.zendalin.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOrderDetailsTask extends AsyncTask<Void,  Void, Boolean> {

	private Context mContext;
	private String orderId;
	private OnResultCallBack callBack;
	private OrderDetails orderDetails;
	private boolean mInterrupt;

	public GetOrderDetailsTask(Context context, String orderId,OnResultCallBack callBack) {
		this.mContext = context;
		this.orderId = orderId;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// With no network the callback later receives false and a null OrderDetails.
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			return false;
		}

		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("order_no", orderId));
			String jsonResult = ApiRequest.getContractByOrderNo(mContext, postParams);
			Gson gson = new Gson();
			orderDetails = gson.fromJson(jsonResult, OrderDetails.class);
		} catch (Car273Exception e) {
			e.printStackTrace();
			return false;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (callBack != null) {
			callBack.onCallBack(result, orderDetails);
		}
	}

	public boolean isInterrupt() {
		return mInterrupt;
	}

	public void setInterrupt(boolean interrupt) {
		mInterrupt = interrupt;
	}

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

	public boolean isCancel(){
		return mInterrupt;
	}

	public interface OnResultCallBack {
		void onCallBack(boolean result, OrderDetails orderDetails);
	}
}
