/*
 * Looks up one order by its order number on a background thread and returns an OrderInfo to a
 * listener. doInBackground requires a connection and a non-empty id, and sends the id as the form
 * pair order_no. It maps reply fields onto OrderInfo: car_number to the plate, amount to the
 * unpaid value, pay_amt to the paid value and total_amt to the sum, plus order_no and status.
 * onPostExecute reports the outcome unless the task was cancelled.
 */
package com.zendalin.huishoukuan.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.huishoukuan.entities.OrderInfo;
import com.zendalin.huishoukuan.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetOrderInfoTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	/**
	 * Always passed to the listener, even on failure, with fields the reply lacked left at their
	 * initial values.
	 */
	private OrderInfo mResult = new OrderInfo();
	private String mOrderId = "";
	
	private int mErrorCode;
	
	public GetOrderInfoTask(Context aContext, String orderId, IResultListener aResultListener){
		super();
		mContext = aContext;
		mResultListener = aResultListener;
		mOrderId = orderId;
		mInterrupt = false;		
	}
	
	// 这里的Result对应doInBackground()的返回值类型
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		// TextUtils.isEmpty is true for both null and empty, so either fails with the params
		// error.
		if(TextUtils.isEmpty(mOrderId)){
			mError = mContext.getString(R.string.params_error);
			return false;
		}else{
			mError = "";
		}
		// The order number is sent under the key order_no.
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		kvs.add(new BasicNameValuePair("order_no", this.mOrderId));
		String retData = "";
		try {
			retData = ApiRequest.hskGetOrderInfo(mContext, kvs);
		} catch (Exception e1) {
			e1.printStackTrace();
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		if ("timeout".equals(retData)) {
			mError = "网络请求超时,请重试";
			return false;
		}
		// An empty reply skips parsing and reports true with an unfilled OrderInfo.
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);				
				//car_number
				if(retJson.has("car_number")){
					mResult.setCarPlate(retJson.getString("car_number"));
				}
				//order_no
				if(retJson.has("order_no")){
					mResult.setOrderId(retJson.getString("order_no"));
				}
				//amount
				if(retJson.has("amount")){
					// The amount key feeds setOrderNotPay, not a total; the total comes only from
					// total_amt.
					mResult.setOrderNotPay(retJson.getString("amount"));
				}
				//pay_amt
				if(retJson.has("pay_amt")){
					mResult.setOrderPay(retJson.getString("pay_amt"));
				}
				//total_amt
				if(retJson.has("total_amt")){
					mResult.setOrderSum(retJson.getString("total_amt"));
				}
				//status
				if(retJson.has("status")){
					mResult.setStatus(retJson.getString("status"));
				}
			} catch (Car273Exception e) {
				e.printStackTrace();
				mError = e.getSimpleMsg();
				mErrorCode = e.getErrorCode();
				return false;
			} catch (Exception e) {
				mError = mContext.getString(R.string.parse_json_error);
				return false;
			}
		}
		return true;
	}
	
	// 这里的Result对应doInBackground()的返回值类型
	@Override
	protected void onPostExecute(Boolean result) {
		// Set by cancel() and both onCancelled variants, so a cancelled task never reaches the
		// listener.
		if(mInterrupt){
			return;
		}
		if(null != mResultListener){
			mResultListener.onResult(result, mError, mErrorCode, mResult);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}
	
	public void cancel(){
		mInterrupt = true;
		this.cancel(true);
	}

	public interface IResultListener {
		public void onResult(boolean aRet, String aMsg, int aErrorCode, OrderInfo result);
	}
}
