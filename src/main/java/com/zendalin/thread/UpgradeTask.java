/*
 * Checks for an app update in the background and hands the result to a listener. When offline,
 * doInBackground returns false at once with the network-error string. Otherwise it calls
 * LandingHttp.checkUpDate and reports success only when that call returns an UpdateModel, which is
 * kept in obj for the listener. onPostExecute skips the listener after onCancel or cancellation,
 * or after doNotShow.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.activity.R;
import com.zendalin.http.LandingHttp;
import com.zendalin.model.UpdateModel;
import com.zendalin.util.NetUtil;

public class UpgradeTask extends AsyncTask<Void, Void, Boolean> {

	public interface IResultListener {
		public void onResult(Context context, boolean isSuccess, String errorMsg, Object obj);
	}

	/**
	 * Raised by onCancel and both onCancelled overrides, and checked before delivering the result.
	 */
	private boolean mInterrupt = false;

	private Context mContext = null;

	private String mError = "";

	private IResultListener mResultListener = null;

	private Object obj;
	/**
	 * Cleared only by doNotShow. The check still runs, but its result is not delivered.
	 */
	private boolean mShow = true;

	public UpgradeTask(Context context, IResultListener l) {
		mContext = context;
		mResultListener = l;
	}

	public UpgradeTask(Context context, boolean showWaitingDlg, IResultListener l){

		mContext = context;
		mResultListener = l;
	}
	
	public void doNotShow(){

		mShow = false;
	}	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			flag = false;
			mError = mContext.getString(R.string.networkerror);
		} else {
			LandingHttp loginTask = new LandingHttp();
			// Whatever checkUpDate returns is passed on as obj, even when the result is false.
			obj = loginTask.checkUpDate(mContext);
			if (obj instanceof UpdateModel) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt && mResultListener != null && mShow) {
			mResultListener.onResult(mContext, result, mError, obj);
		}
	}

	public void onCancel() {
		mInterrupt = true;
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}

}
