/*
 * Fetches the status list from the server on a worker thread, adds a "num" field of "0" to every
 * entry, and caches the result as one JSON array string through ConfigHelper with the save time in
 * milliseconds. doInBackground returns false when offline or on any exception, otherwise true.
 * onPostExecute ignores the result, so the cache is the only output.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取状态列表，每项补上 num 字段后缓存到本地
 */
public class GetStatusListTask extends AsyncTask<Void, Void, Boolean> {

	public static String VALUE = "value";
	public static String TEXT = "text";
	/**
	 * Key added to every cached entry; its value is always the string "0" here.
	 */
	public static String NUM = "num";
	
	private Context mContext = null;
	
	public GetStatusListTask(Context context) {
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		if (!NetUtil.CheckNetworkConnection(mContext))
			return false;

		try {
			String responseStr = ApiRequest.getStatusList(mContext, null);
			ConfigHelper helper = ConfigHelper.getInstance(mContext);
			JSONArray jsonArray = new JSONArray(responseStr);
			// An empty response array leaves the earlier cache and timestamp untouched, yet the
			// task still returns true.
			if(null != jsonArray && 0 != jsonArray.length()){
				JSONObject jObject ;
				JSONArray jsonArraytemp = new JSONArray();
				for(int i = 0; i<jsonArray.length(); i++){
					jObject = jsonArray.getJSONObject(i);
					jObject.put(NUM, "0");
					jsonArraytemp.put(jObject);
				}
				helper.saveKey("status_list", jsonArraytemp.toString());
				// The timestamp is stored as a decimal string, e.g. "1700000000000", because
				// saveKey takes strings.
				helper.saveKey("status_list_up_time", "" + System.currentTimeMillis());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
	}
	
	public void onCancel() {
		cancel(true);
	}

}
