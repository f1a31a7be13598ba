package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendalin.api.ApiRequest;

import org.json.JSONObject;

/**
 * Asks whether the user's inspection orders have news (message.count, field check_list) and, when
 * there is any, sends message 300 to the handler.
 */
public class HaveOrderTipTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	private Handler mHandler;

	public HaveOrderTipTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONObject json = new JSONObject(ApiRequest.getMessageCount(mContext, null));
			return json.optInt("check_list") > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			mHandler.sendEmptyMessage(300);
		}
	}
}
