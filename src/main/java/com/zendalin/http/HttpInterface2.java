/*
 * A variant of the request-helper contract in which building parameters and parsing replies take a
 * Context instead of an event code, and refreshing a car source returns a String.
 */
package com.zendalin.http;

import android.app.Activity;
import android.content.Context;

import com.zendalin.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface HttpInterface2 {

	/**
	 * No event code is passed, so an implementation cannot switch request shapes on it.
	 */
	ArrayList<NameValuePair> toNameValuePair(Context context, Object obj);

	Object toObject(String data, Context context);

	Object addNewRequest(Object mObject, Context context);

	Object updateOldRequest(Object mObject, Context context);

	Object searchCarInfoRequest(UserInfoModel userInfo, String carlevel, Activity context, int mPageSize, int mPaggerIndex, Map<String, String> param);
	
	String refreshCarSource(Object car);
}
