/*
 * Fetches the details of one order by its id on a background thread and returns them to a listener
 * as a JoinOrder. doInBackground checks connectivity and a non-empty id, then calls the API. It
 * copies each field present in the parsed JSON into mResult. onPostExecute passes the outcome,
 * message, error code and that object to IResultListener unless the task was cancelled.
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
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;

import org.json.JSONObject;

public class GetJoinOrderInfoTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	/**
	 * Created up front, so the listener always receives a non-null object; fields absent from the
	 * reply, or all of them on failure, keep their initial values.
	 */
	private JoinOrder mResult = new JoinOrder();
	private String mOrderId = "";
	
	private int mErrorCode;
	
	public GetJoinOrderInfoTask(Context aContext, String orderId, IResultListener aResultListener){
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
		// Checked after the network test, so with no connection the message is the network error
		// even when the id is also empty.
		if(TextUtils.isEmpty(mOrderId)){
			mError = mContext.getString(R.string.params_error);
			return false;
		}else{
			mError = "";
		}
		String retData = "";
		try {
			retData = ApiRequest.hskGetJoinOrderInfo(mContext, mOrderId);
		} catch (Exception e1) {
			e1.printStackTrace();
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		// A reply equal to the string timeout fails with its own message before any parsing.
		if ("timeout".equals(retData)) {
			mError = "网络请求超时,请重试";
			return false;
		}
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);				
				// Each key is optional: a missing key leaves that field unset and does not fail
				// the call.
				if(retJson.has("name")){
					mResult.setName(retJson.getString("name"));
				}
				if(retJson.has("order_no")){
					mResult.setOrder_no(retJson.getString("order_no"));
				}
				if(retJson.has("unreceived_fee")){
					mResult.setUnreceived_fee(retJson.getString("unreceived_fee"));
				}
				if(retJson.has("received_fee")){
					mResult.setReceived_free(retJson.getString("received_fee"));
				}
				if(retJson.has("fee")){
					mResult.setFee(retJson.getString("fee"));
				}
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
		// onCancelled also sets this flag, so a cancelled task never calls the listener.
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
		public void onResult(boolean aRet, String aMsg, int aErrorCode, JoinOrder result);
	}
}
