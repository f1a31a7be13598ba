/*
 * Declares the contract for request helpers that turn a model into form parameters, send add,
 * update or search requests, and parse response text back into a model.
 */
package com.zendalin.http;

import android.app.Activity;
import android.content.Context;

import com.zendalin.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

public interface HttpInterface {

	/**
	 * The event code tells an implementation which request shape to build or parse; each
	 * implementation defines its own values.
	 */
	public ArrayList<NameValuePair> toNameValuePair(Object object, int event);

	public Object toObject(String data, int event);

	public Object addNewRequest(Object mObject, Context context);

	public Object updateOldRequest(Object mObject, Context context);

	public Object searchCarInfoRequest(UserInfoModel userInfo, String carlevel, Activity context, int mPageSize, int mPaggerIndex, Map<String, String> param);
	
	public Object refreshCarSource(Object car);
}
