/*
 * Submits a name, an id card number and a price on a background thread and returns the order
 * number from the reply in a JoinOrder. doInBackground rejects a missing connection or any empty
 * input. It sends the three values as form pairs and reads order_no from the parsed reply into
 * both mOrderId and mResult. onPostExecute reports to IResultListener unless the task was
 * cancelled.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetJoinOrderNumTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	private JoinOrder mResult = new JoinOrder();
	/**
	 * Filled from order_no in the reply; empty until then.
	 */
	private String mOrderId = "";
	
	private String username = "";
	private String idcardnum = "";
	private String carPrice = "";
	
	/**
	 * 0 unless parsing throws Car273Exception.
	 */
	private int mErrorCode;
	
	public GetJoinOrderNumTask(Context aContext, String username, String idcardnum, String carPrice, IResultListener aResultListener){
		super();
		mContext = aContext;
		mResultListener = aResultListener;
		mInterrupt = false;
		
		this.username = username;
		this.idcardnum = idcardnum;
		this.carPrice = carPrice;
	}
	
	// 这里的Result对应doInBackground()的返回值类型
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		// All three values are required; any one empty or null fails with the params error, but
		// only after the network check passes.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(idcardnum) 
				|| TextUtils.isEmpty(carPrice)){
			mError = mContext.getString(R.string.params_error);
			return false;
		}else{
			mError = "";
		}
		// The keys sent to the API are name, card_id and fee, taken from the constructor arguments
		// in that order.
		List<NameValuePair> kv = new ArrayList<NameValuePair>();
		kv.add(new BasicNameValuePair("name", this.username));
		kv.add(new BasicNameValuePair("card_id", this.idcardnum));
		kv.add(new BasicNameValuePair("fee", this.carPrice));
		
		
		String retData = "";
		try {
			retData = ApiRequest.orderBuildGetJoinOrderInfo(mContext, kv);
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
		// An empty reply skips parsing and returns true, so a successful result can arrive with no
		// order number set.
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);			
				
				// order_no is the only field read from the reply; other keys are ignored.
				if(retJson.has("order_no")){
					mOrderId = retJson.getString("order_no");
					mResult.setOrder_no(mOrderId);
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
		public void onResult(boolean aRet, String aMsg, int aErrorCode, JoinOrder result);
	}
}
