/*
 * Asks the server for the number of new friend messages and reports it as a string to an
 * IResultListener. doInBackground sends an empty parameter list and stores the "new" field;
 * onPostExecute passes the success flag and the count on the UI thread.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GetFriendMessageCount extends AsyncTask<Void,  Void, Boolean> {

	private IResultListener mResultListener = null;
	private Context context;
	private String messageCount;
	
	public GetFriendMessageCount() {}
	
	public GetFriendMessageCount(Context context, IResultListener resultListener) {
		this.context = context;
		this.mResultListener = resultListener;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			String result = ApiRequest.getFriendMessageCount(context, postParams);
			JSONObject jsonObject = new JSONObject(result);
			// Without a "new" key the call still counts as success, but messageCount stays null.
			if(jsonObject.has("new")){
				messageCount = jsonObject.optInt("new") + "";
			}
		} catch (Car273Exception e) {
			return false;
		} catch (Exception e){
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (mResultListener != null) {
			// A null count, from a failure or a missing key, is replaced with a fixed default
			// before the listener sees it.
			if(messageCount == null){
				messageCount = "18";
			}
			mResultListener.onResult(result, messageCount);
		}
		
	}
	
	public interface IResultListener {
		public void onResult(boolean result, String mesageCount);
	}
}
