/*
 * Downloads the department list in the background and reports it to an IResultListener.
 * doInBackground checks the network, posts the user's passport with the app tag "bc", and parses
 * the JSON array through a GroupParser wrapping DepartmentParser into mDeptList. Failures leave a
 * user-facing message in mError. onCancel marks the task interrupted so that onPostExecute stays
 * silent.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.Department;
import com.zendalin.parser.json.DepartmentParser;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class GetDeptListTask extends AsyncTask<Void,  Void, Boolean> {

	private String mError = "";
	private Context mContext = null;
	private boolean mInterrupt = false;
	private ArrayList<Department> mDeptList = null;

	private IResultListener mResultListener = null;

	public GetDeptListTask(Context context, IResultListener l) {
		mContext = context;
		mResultListener = l;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		if(!NetUtil.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.net_noconnect);
			return false;
		}

		// A list already held counts as success and skips the request.
		if (mDeptList != null) {
			return true;
		}

		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("_api_passport",	GlobalData.getUserInfo(mContext).passport));
			postParams.add(new BasicNameValuePair("_api_app",	"bc"));
			String jsonResult = ApiRequest.getDeptList(mContext, postParams);
			JSONArray jsonArray = new JSONArray(jsonResult);
			GroupParser<Department> groupParser = new GroupParser<Department>(new DepartmentParser(mContext));
			mDeptList = groupParser.parse(jsonArray);
		} catch (Exception e) {
			// A Car273Exception keeps its own message; every other error, including a JSON or
			// parse failure, gets the generic list-error string.
			if (e instanceof Car273Exception) {
				mError = e.getMessage();
			} else {
				mError = mContext.getString(R.string.get_dept_list_error);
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
		// After onCancel the listener is never called, even if a result has arrived.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mDeptList);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public interface IResultListener {
		public void onResult(boolean result, String error, ArrayList<Department> deptList);
	}

}
