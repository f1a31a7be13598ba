/*
 * Checks the network, builds a query for the first page, and pulls it synchronously through
 * GetBusinessListHttpModel in the background. onPostExecute then gives the listener success, error
 * text and the list. onCancel sets a flag that keeps the listener from being called for a
 * cancelled load.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import cn._273.framework.model.DataResponse;
import cn._273.framework.util.RecordMap;

import com.zendalin.activity.R;
import com.zendalin.httpmodel.GetBusinessListHttpModel;
import com.zendalin.model.Business;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

/**
 * Loads one page of business checks ("unverified_business" or "verified_business") through
 * GetBusinessListHttpModel, with the given read status, after the given create time.
 */
public class GetBusinessListTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mType = null;
	private boolean mInterrupt = false;
	private String mError = "";
	private ArrayList<Business> mBusinessList = null;
	/**
	 * Overwritten by the constructor.
	 */
	private int mStatus = 2;
	private long mStartTime = 0;
	private IResultListener mResultListener = null;
	private GetBusinessListHttpModel mHttpModel = null;

	public GetBusinessListTask(Context context, String type, int status, long startTime,
			IResultListener l) {
		mContext = context;
		mType = type;
		mResultListener = l;
		mStatus = status;
		mStartTime = startTime;
		mHttpModel = new GetBusinessListHttpModel(context, type, status, startTime);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.net_noconnect);
			return false;
		}
		RecordMap query = new RecordMap();
		// Only "verified_business" maps to status 1; every other type queries status 0.
		query.put("status", "verified_business".equals(mType) ? "1" : "0");
		query.put("is_read", "" + mStatus);
		query.put("page_num", "" + GetBusinessListHttpModel.PAGE_COUNT);
		// Always the first page; page size comes from GetBusinessListHttpModel.PAGE_COUNT.
		query.put("start", 1);
		// A start time of 0 or less sends no time filter.
		if (mStartTime > 0) {
			query.put("start_time", mStartTime);
		}
		DataResponse response = mHttpModel.pullDataSync(query);
		if (response == null || response.errorCode != 0) {
			// A null response fails with an empty error text.
			mError = response == null ? "" : response.errorMessage;
			return false;
		}
		// response.data must hold a list of Business; otherwise the cast fails.
		mBusinessList = (ArrayList<Business>) response.data;
		return true;
	}

	public void onCancel() {
		// cancel(true) also interrupts the background thread if it is running.
		mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With the flag set, the listener is not called, even if a result arrives.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mBusinessList);
		}
	}

	public interface IResultListener {
		void onResult(boolean result, String error, ArrayList<Business> businessList);
	}
}
