/*
 * Fetches share info for all platforms from ApiRequest.getUserShareInfo in the background and
 * passes it to a callback. doInBackground returns false without a request when there is no network
 * connection. Otherwise it sends share_app=all and parses a non-empty reply with Gson as a list of
 * PlatformShareInfo. onPostExecute hands the result and the list to the callback; the list is null
 * whenever no parse took place.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.PlatformShareInfo;
import com.zendalin.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取用户分享信息异步任务
 * 
 */
public class GetShareInfoTask extends AsyncTask<Void, Void, Boolean> {

	// 上下文
	private Context mContext;

	// 是否被中断
	private boolean mInterrupt;

	// 回调接口
	private OnResultCallBack callBack;

	// 错误信息
	private String mErrorMsg;

	private ArrayList<PlatformShareInfo> platformShareInfoList;

	// 构造方法
	public GetShareInfoTask(Context context, OnResultCallBack callBack) {
		mContext = context;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			return false;
		}

		try {
			ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
			// get params
			getParams.add(new BasicNameValuePair("share_app", "all"));
			String jsonResult = ApiRequest.getUserShareInfo(mContext, getParams);
			// An empty reply counts as failure; request and parse errors also end in the false
			// below.
			if(!("".equals(jsonResult))){
				Type type = new TypeToken<List<PlatformShareInfo>>(){}.getType();
				platformShareInfoList = new Gson().fromJson(jsonResult, type);
				return true;
			}
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Marks the task as finished, so isCancel also returns true after a normal completion.
		mInterrupt = true;
		if(callBack != null){
			callBack.onCallBack(result, platformShareInfoList);
		}
	}

	/**
	 * 设置中断标记
	 * 
	 * @param mInterrupt
	 */
	public void setInterrupt(boolean mInterrupt) {
		this.mInterrupt = mInterrupt;
	}

	/**
	 * Cancels the task.
	 */
	public void onCancel() {
		// Sets the flag before cancel(true) so isCancel reads true right away.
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

	/**
	 * True after cancellation, after completion, or after setInterrupt(true), so it is not only a
	 * cancellation flag.
	 */
	public boolean isCancel() {
		return mInterrupt;
	}

	/**
	 * 回调接口
	 * 
	 * 
	 */
	public interface OnResultCallBack {
		public abstract void onCallBack(boolean result,
				ArrayList<PlatformShareInfo> platformShareInfoList);
	}

}
