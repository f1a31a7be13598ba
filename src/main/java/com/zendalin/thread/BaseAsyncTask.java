/*
 * Generic background request. The listener fetches a raw string with onPostData off the main
 * thread, and that string is parsed as a JSON object and passed to parseData. Whatever parseData
 * returns goes to the listener's onPostExecute on the main thread.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.exception.Car273Exception;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAsyncTask extends AsyncTask<Void, Object, Object> {
	
	protected Context context = null;
	protected int errorCode = 0;
	protected String errorMessge = null;
	protected String rowData = null;
	protected IEventListener listener = null;
	
	public BaseAsyncTask(Context context, IEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public interface IEventListener {
		public String onPostData() throws Car273Exception;
		public Object parseData(JSONObject result) throws JSONException;
		public void onPostExecute(Object result);
	} 
	
	@Override
	protected Object doInBackground(Void... params) {
		Object resultData = null;
		// Any exception from fetching, parsing or mapping is printed and swallowed, so the
		// listener receives null and cannot tell which step failed.
		try {
			String result = listener.onPostData();
			JSONObject obj = new JSONObject(result);
			resultData = listener.parseData(obj);
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Car273Exception ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return resultData;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		listener.onPostExecute(result);
	}

}
