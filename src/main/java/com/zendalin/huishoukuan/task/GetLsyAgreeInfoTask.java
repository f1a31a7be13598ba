/*
 * Loads agreement data on a background thread and returns it to a listener as an LsyAgree holding
 * a rate, a content text and an agreed value. doInBackground checks connectivity and calls the API
 * with no parameters. It copies each present field of the parsed JSON into mResult. onPostExecute
 * passes the outcome and that object to IResultListener unless the task was cancelled.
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
import com.zendalin.model.LsyAgree;

import org.json.JSONObject;

public class GetLsyAgreeInfoTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;	
	private IResultListener mResultListener = null;
	/**
	 * Non-null from construction; on failure the listener still receives it, with its fields left
	 * at their initial values.
	 */
	private LsyAgree mResult = new LsyAgree();
	private int mErrorCode;
	
	public GetLsyAgreeInfoTask(Context aContext, IResultListener aResultListener){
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
			retData = ApiRequest.hskGetAgreeInfo(mContext, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			mError = mContext.getString(R.string.networkerror);
			return false;
		}
		if ("timeout".equals(retData)) {
			mError = "网络请求超时,请重试";
			return false;
		}
		// An empty reply skips parsing and still reports true with the unfilled LsyAgree.
		if (!TextUtils.isEmpty(retData)) {
			try {
				String strContent = HttpToolkit.parseResponoseData(mContext, retData);
				JSONObject retJson = new JSONObject(strContent);		
				if(retJson.has("rate")){
					mResult.setRate(retJson.getString("rate"));
				}				
				if(retJson.has("content")){
					mResult.setContent(retJson.getString("content"));
				}				
				// agreed is read with getInt, so a value that cannot be read as an int throws and
				// lands in the parse-error branch below; rate and content are read as strings.
				if(retJson.has("agreed")){
					mResult.setAgreed(retJson.getInt("agreed"));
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
		// Set by cancel() and both onCancelled variants, so a cancelled task never calls the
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
		public void onResult(boolean aRet, String aMsg, int aErrorCode, LsyAgree result);
	}
}
