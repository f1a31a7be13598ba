/*
 * Submits a vehicle's plate, fee and brand, series and model data from an OrderBuild on a
 * background thread. It returns the order number from the reply in an OrderInfo. doInBackground
 * checks connectivity and the required fields, sends eight form pairs, and stores order_no in
 * mOrderId and mResult. onPostExecute reports the outcome, message, error code and OrderInfo to
 * IResultListener unless the task was cancelled.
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
import com.zendalin.model.OrderBuild;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetOrderNumTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	private OrderInfo mResult = new OrderInfo();
	/**
	 * Supplies every request value and must be non-null when the task runs.
	 */
	private OrderBuild orderBuild;
	private String mOrderId;
	
	private int mErrorCode;
	
	public GetOrderNumTask(Context aContext, OrderBuild orderBuild, IResultListener aResultListener){
		super();
		mContext = aContext;
		this.orderBuild = orderBuild;
		mResultListener = aResultListener;
		mInterrupt = false;		
	}
	
	// 这里的Result对应doInBackground()的返回值类型
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}		
		// Plate and fee are the only required values: for example, a set plate with fee 0 fails
		// with the params error, while empty brand, series or model names pass.
		if(TextUtils.isEmpty(orderBuild.getCarNumber()) || 0==orderBuild.getFee()){
			mError = mContext.getString(R.string.params_error);
			return false;
		}else{
			mError = "";
		}
		// Numeric values are turned into text with +"", so an id of 12 is sent as "12"; the names
		// are sent as their getters return them.
		List<NameValuePair> kv = new ArrayList<NameValuePair>();
		kv.add(new BasicNameValuePair("car_number", orderBuild.getCarNumber()));
		kv.add(new BasicNameValuePair("fee", orderBuild.getFee()+""));
		kv.add(new BasicNameValuePair("vehicle_brand_id", orderBuild.getBrandId()+""));
		kv.add(new BasicNameValuePair("vehicle_brand", orderBuild.getBrandName()));
		kv.add(new BasicNameValuePair("vehicle_series_id", orderBuild.getSeriesId()+""));
		kv.add(new BasicNameValuePair("vehicle_series", orderBuild.getSeriesName()));
		kv.add(new BasicNameValuePair("vehicle_model_id", orderBuild.getModelId()+""));
		kv.add(new BasicNameValuePair("vehicle_model", orderBuild.getModelName()));
		
		String retData = "";
		try {
			retData = ApiRequest.orderBuildGetOrderInfo(mContext, kv);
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
		// An empty reply skips parsing and returns true with no order id set.
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);				
				
				if(retJson.has("order_no")){
					mOrderId = retJson.getString("order_no");
					mResult.setOrderId(mOrderId);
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
