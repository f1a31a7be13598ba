/*
 * Fetches server configuration on a background thread at most once a day unless forced. It stores
 * the reply's is_disclaimer_required value under the local key is_responsibility_required.
 */
package com.zendalin.thread;

import android.content.Context;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAchiveTask extends BaseTask {

	/**
	 * 24*60*60*1000 = 86,400,000 ms, one day.
	 */
	private static final long CONFIG_OUT_OF_DATE = 24 * 60 * 60 * 1000;
	private static final int ENFORCE = 1;
	private static final int UNENFORCE = 0;
	
	private static final String IS_FORCE = "is_force";
	
	private Context context;
	
	private boolean isForceToUpdate = false;
	
	
	public ConfigAchiveTask(Context context) {
		this.context = context;
	}
	
	public ConfigAchiveTask(Context context, boolean isForceToUpdate) {
		this.context = context;
		this.isForceToUpdate = isForceToUpdate;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void doInBackground() {
		// Without force, a fetch happens only once at least one day has passed since
		// config_last_update_time. With the default of 0, the difference is the whole current
		// time, so the fetch goes ahead.
		if (!isForceToUpdate) {
			long lastUpdateTime = ConfigHelper.getInstance(context).loadLongKey("config_last_update_time", 0);
			
			long timeNow = System.currentTimeMillis();
			if( (timeNow - lastUpdateTime) < CONFIG_OUT_OF_DATE){
				return;
			}
		}
		try {
			String data = ApiRequest.getConfig(context, new ArrayList<NameValuePair>());
			JSONObject obj = new JSONObject(data);
			// The key is optional in the reply; if it is absent, the stored value stays unchanged.
			// Request and JSON errors are only printed.
			if (obj.has("is_disclaimer_required")) {
				ConfigHelper.getInstance(context).saveIntKey("is_responsibility_required",
				obj.getInt("is_disclaimer_required"));
			}
		} catch(Car273Exception e){
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute() {
	}

}
