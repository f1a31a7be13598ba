/*
 * Fetches the current user's unread personal message count on a worker thread, sending the user ID
 * held in GlobalData. When the reply's error_code is 0, the task stores data.num through
 * ConfigHelper and broadcasts an intent with an action string from the app resources. A non-zero
 * error_code saves nothing and sends no broadcast, yet the task still returns true. False comes
 * only from being offline or from an exception.
 */
package com.zendalin.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.NetUtil;

import org.json.JSONObject;

/**
 * <pre>
 * 获取个人消息数
 * 返回：
 *	 -- data.num:未读消息
 * </pre>
 */
public class GetUCheDaoCountTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	
	public GetUCheDaoCountTask(Context context) {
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
			// getUserInfo must return a user. If it throws or returns null, the catch block turns
			// that into false.
			UserInfoModel userInfoModel = GlobalData.getUserInfo(mContext);
			String responseStr = ApiRequest.getUCheDaoUnread(mContext,userInfoModel.userID);
			JSONObject jsonObject = new JSONObject(responseStr);
			int err = jsonObject.getInt("error_code");
			// Only code 0 leads to storing the count and broadcasting; any other code skips both
			// without reporting failure.
			if(err == 0){
				JSONObject dataObject = jsonObject.getJSONObject("data");
				// getString also accepts a numeric num and yields its text, so 5 is stored as "5".
				String number = dataObject.getString("num");
				ConfigHelper helper = ConfigHelper.getInstance(mContext);
				helper.saveKey("uchedao_msg_count", number);
				helper.saveKey("uchedao_msg_count_time", number);
				
				Intent intent_count = new Intent(mContext.getResources().getString(
						R.string.action_uchedao_message_count));
				mContext.sendBroadcast(intent_count);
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
