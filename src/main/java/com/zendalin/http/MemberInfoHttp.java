/*
 * Loads the salespeople of the current user's department and caches their usernames and real names
 * on the global user info. getMemberInfo returns true at once when the cached ID list is
 * non-empty. Otherwise it builds the request from the stored passport and dept ID, calls the
 * member-list API and parses the reply with toObject. The add, update and refresh methods return
 * null.
 */
package com.zendalin.http;

import android.app.Activity;
import android.content.Context;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoHttp {
	public MemberInfoHttp() {

	}

	/**
	 * 获得组织人员信息列表的请求参数
	 * 
	 * @param context
	 *            上下文对象
	 * @return params
	 */

	public ArrayList<NameValuePair> toNameValuePair(Context context) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("_api_passport", GlobalData.getUserInfo(context).passport));
		params.add(new BasicNameValuePair("_api_app", "bc"));
		params.add(new BasicNameValuePair("dept_id", GlobalData.getUserInfo(context).deptID));
		return params;
	}

	/**
	 * Returns true only when the reply holds a non-empty data array and every entry has username
	 * and real_name. The two lists are parallel: index i in each comes from the same entry. The
	 * global lists are replaced only after the whole loop succeeds, so a failing entry leaves the
	 * old lists in place.
	 */
	public boolean toObject(Context context, String data) {

		boolean isSuccess = false;

		if (data != null) {
			JSONObject demoJson = null;
			try {
				demoJson = new JSONObject(data);
			} catch (JSONException e) {
				return isSuccess;
			}

			try {
				JSONArray JSONDATA = demoJson.getJSONArray("data");
				int len = JSONDATA.length();

				if (len != 0) {
					ArrayList<String> salersIDList = new ArrayList<String>();
					ArrayList<String> salersNameList = new ArrayList<String>();

					for (int i = 0; i < len; i++) {
						salersIDList.add(JSONDATA.getJSONObject(i).getString("username"));
						salersNameList.add(JSONDATA.getJSONObject(i).getString("real_name"));
					}

					GlobalData.getUserInfo(context).salersIDList = salersIDList;

					GlobalData.getUserInfo(context).salersNameList = salersNameList;

					isSuccess = true;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	public Object addNewRequest(Object addCarObject, Activity context) {

		return null;
	}

	public Object updateOldRequest(Activity context) {

		return null;
	}

	public boolean getMemberInfo(Context context) {
		boolean isSccess = false;
		// A cached, non-empty ID list counts as success without a network call. The name list is
		// not checked.
		if (GlobalData.getUserInfo(context).salersIDList != null && GlobalData.getUserInfo(context).salersIDList.size() > 0) {
			isSccess = true;
		} else {
			String memberReturn = null;
			ArrayList<String> salersIDList = new ArrayList<String>();
			ArrayList<NameValuePair> params = toNameValuePair(context);
			try {
				memberReturn = ApiRequest.getMemberList(context, params);
			} catch (Car273Exception e) {
				e.printStackTrace();
				// The exception message goes to toObject, where non-JSON text simply yields false.
				memberReturn = e.getMessage();
			}

			isSccess = toObject(context, memberReturn);

		}
		return isSccess;
	}

	public String refreshCarSource(Object car) {
		return null;
	}
}
