/*
 * Fetches three unread counters in one request and hands them to an IResultListener.
 * doInBackground stores check_list, check_message and visit_message. onPostExecute delivers them
 * with the success flag and then sends the "action_message_count_update" broadcast through
 * Car273Util.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;

import org.json.JSONObject;

public class GetMessageCountTask extends AsyncTask<Void,  Void, Boolean> {

	private String mError = "";
	private Context mContext = null;
	private boolean mInterrupt = false;

	private int mCheckListCount = 0;
	private int mCheckMsgCount = 0;
	private int mVisitMsgCount = 0;

	private IResultListener mResultListener = null;

	public GetMessageCountTask(Context context, IResultListener l) {
		mContext = context;
		mResultListener = l;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		if(!NetUtil.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.net_noconnect);
			return false;
		}

		try {
			String jsonResult = ApiRequest.getMessageCount(mContext, null);
			JSONObject jsonObject = new JSONObject(jsonResult);
			// optInt yields 0 for any missing or non-numeric key, so a partial reply still
			// succeeds with zeros in its place.
			mCheckListCount = jsonObject.optInt("check_list");
			mCheckMsgCount = jsonObject.optInt("check_message");
			mVisitMsgCount = jsonObject.optInt("visit_message");
		} catch (Exception e) {
			e.printStackTrace();
			// Only a Car273Exception supplies a message; other failures return false with mError
			// left as the empty string.
			if (e instanceof Car273Exception) {
				mError = e.getMessage();
			}
			return false;
		}

		return true;
	}

	public void onCancel() {
		mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The broadcast goes out only together with the listener call, so a cancelled task or a
		// null listener suppresses it as well.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mCheckListCount, mCheckMsgCount, mVisitMsgCount);
			Car273Util.sendBroadcast(mContext,"action_message_count_update");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public interface IResultListener {
		public void onResult(boolean result, String error, int checkListCount, int checkMsgCount, int visitMsgCount);
	}

}
