/*
 * Sends one agreement request on a background thread and reports only success or failure to a
 * listener. doInBackground checks connectivity, calls the API, and treats both a thrown exception
 * and a timeout reply as failures. A non-empty reply then goes through the response parser.
 * onPostExecute hands the boolean, mError and mErrorCode to IResultListener unless the task was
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

import org.json.JSONObject;

public class AgreeLsyTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	/**
	 * Set by cancel() and both onCancelled variants; onPostExecute returns early when it is true,
	 * so a cancelled task never calls the listener.
	 */
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	
	/**
	 * Stays 0 unless the parser throws Car273Exception, which supplies the code.
	 */
	private int mErrorCode;
	
	public AgreeLsyTask(Context aContext, IResultListener aResultListener){
		super();
		mContext = aContext;
		mResultListener = aResultListener;
		mInterrupt = false;		
	}
	
	// 这里的Result对应doInBackground()的返回值类型
	@Override
	protected Boolean doInBackground(Void... arg0) {
		
		if(!Utils.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.networkerror);
			return false;
		}else{
			mError = "";
		}
		String retData = "";
		try {
			retData = ApiRequest.AgreeLsy(mContext, null);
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
		// An empty reply skips parsing and still yields true with mError empty.
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);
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
		if(mInterrupt){
			return;
		}
		if(null != mResultListener){
			mResultListener.onResult(result, mError, mErrorCode);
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
		public void onResult(boolean aRet, String aMsg, int aErrorCode);
	}
}
