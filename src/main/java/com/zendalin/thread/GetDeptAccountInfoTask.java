/*
 * Fetches the current department account info in the background and delivers it to an
 * OnCallBackResult on the UI thread. The reply must carry errorCode 0; its "data" object is then
 * mapped by Gson into a DeptAccountInfo, which onPostExecute passes on together with the success
 * flag.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.model.DeptAccountInfo;
import com.zendalin.util.NetUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GetDeptAccountInfoTask extends AsyncTask<Void,  Void, Boolean> {

	private Context mContext = null;
	private OnCallBackResult  onCallBackResult = null;

	// 返回字段
	private DeptAccountInfo deptAccountInfo = null;

	public GetDeptAccountInfoTask(Context context, OnCallBackResult onCallBackResult){
		this.mContext = context;
		this.onCallBackResult = onCallBackResult;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// With no network the request is skipped and the callback later gets false with a null
		// info object.
		if(!NetUtil.CheckNetworkConnection(mContext)){
			return  false;
		}

		try {
			String jsonResult = ApiRequest.getDeptAccountInfo(mContext);
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (jsonObject.getInt("errorCode") == 0) {
				JSONObject dataJson = jsonObject.getJSONObject("data");
				Gson gson = new Gson();
				deptAccountInfo = gson.fromJson(dataJson.toString(),DeptAccountInfo.class);
				return  true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void onCancel() {
		cancel(true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(onCallBackResult != null){
			onCallBackResult.onCallBack(result,deptAccountInfo);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * 回调函数
	 */
	public interface OnCallBackResult {
		public void onCallBack(Boolean result, DeptAccountInfo credentialInfo);
	}

}
