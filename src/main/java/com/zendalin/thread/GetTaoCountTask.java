/*
 * Fetches an unread message count on a worker thread, stores it through ConfigHelper, then
 * broadcasts an intent whose action string comes from the app resources. Receivers can then read
 * the stored count. The task returns false when offline or when the request, parsing or broadcast
 * throws; nothing uses the result afterwards.
 */
package com.zendalin.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.NetUtil;

import org.json.JSONObject;

/**
 * <pre>
 * 获取淘车信息消息数
 * 返回：
 *	 -- number:未读消息
 * </pre>
 */
public class GetTaoCountTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	
	public GetTaoCountTask(Context context) {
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
			String responseStr = ApiRequest.getNewAllCount(mContext, null);
			JSONObject jsonObject = new JSONObject(responseStr);
			// A missing or non-numeric "number" field throws here and the catch returns false
			// before anything is saved.
			String number = "" + jsonObject.getInt("number");
			ConfigHelper helper = ConfigHelper.getInstance(mContext);
			helper.saveKey("tao_msg_count", number);
			helper.saveKey("tao_msg_count_time", number);
			
			Intent intent_count = new Intent(mContext.getResources().getString(
					R.string.action_tao_message_count));
			// Sent only after both keys are saved, so receivers read the new value.
			mContext.sendBroadcast(intent_count);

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
