/*
 * Loads the available payment channels while a progress dialog shows over the given Activity.
 * onPreExecute shows the dialog only for a live activity, and doInBackground parses the reply as a
 * JSON array into a List of PayChannel. onPostExecute closes the dialog before calling the
 * OnResultCallBack with the flag and the list.
 */
package com.zendalin.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.PayChannel;
import com.zendalin.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GetPayChannelTask  extends AsyncTask<Void,  Void, Boolean>{
	
	private Activity mContext;
	private ProgressDialog progressDialog;
	private OnResultCallBack callBack;
	private List<PayChannel> payChannelList;
	

	public GetPayChannelTask(Activity context, OnResultCallBack callBack) {
		this.mContext = context;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mContext != null && !mContext.isFinishing()){
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在加载中...");
			progressDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		
		// Returning here still reaches onPostExecute, so the dialog is closed and the callback
		// gets false with a null list.
		if(!NetUtil.CheckNetworkConnection(mContext)){
			return false;
		}

		try {
			String jsonResult = ApiRequest.getOrderPayChannel(mContext);
			// An empty reply is treated as a failure rather than as an empty list.
			if(!TextUtils.isEmpty(jsonResult)){
				Type listType = new TypeToken<List<PayChannel>>(){}.getType();
				Gson gson = new Gson();
				payChannelList = gson.fromJson(jsonResult,listType);
				return true;
			}
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}


	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		// The dialog is dismissed whenever it is still showing, even if the activity is finishing.
		if(progressDialog != null && progressDialog.isShowing()){
			try {
				progressDialog.cancel();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if (callBack != null) {
			callBack.onCallBack(result, payChannelList);
		}
	}



	public interface OnResultCallBack {
		void onCallBack(boolean result, List<PayChannel> payChannelList);
	}

}
