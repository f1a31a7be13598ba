/*
 * Asks the server whether a car number is a repeat. Only when it is does it send message 200,
 * carrying the server's text, to the given handler.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCarNumberTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private String carNumber;
	private Handler handler;
	private String msg;

	public CheckCarNumberTask(Context context, String carNumber,
			Handler handler) {
		super();
		this.context = context;
		this.carNumber = carNumber;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("car_number", carNumber));
		try {
			String result = ApiRequest.getCheckCarNumber(context, postParams);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("is_repeat")) {
				msg = jsonObject.getString("msg");
				return true;
			}
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Nothing is sent on false, so the handler hears only about repeats, with what 200 and msg
		// as obj.
		if (result) {
			handler.obtainMessage(200, msg).sendToTarget();
		}
	}
}
