/*
 * Wrappers around org.json reads that never throw: each getter catches any exception from the
 * lookup, logs it through showLog with the key and a method label, and returns a default of 0, "",
 * false or null. A missing key, a wrong type and a null jsonObj all end the same way, so callers
 * cannot tell a stored default from a failure.
 */
package com.zendalin.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public final static int DEFAULT_INT = 0;
	public final static String DEFAULT_STRING = "";
	public final static String NULL_STRING = "[]";
	private static final Boolean DEFAULT_BOOLEAN = false;
	private static final JSONArray DEFAULT_JSON_ARRAY = null;
	private static final JSONObject DEFAULT_JSON_OBJECT = null;
	private static final String JSON_TAG = "Json.err";
	/**
	 * When true, failures print a stack trace; otherwise one Log.e line under JSON_TAG gives the
	 * key, label and message.
	 */
	public static boolean IS_USE_SYSTEM_PRINT = false;

	private static void showLog(Exception e,String key,String methodName) {
		if(IS_USE_SYSTEM_PRINT){
			e.printStackTrace();
		}else{
			Log.e(JSON_TAG, key + " " + "(" +methodName + ") : " + e.getMessage());
		}
	}

	public static String getString(JSONObject jsonObj, String key) {
		String value = DEFAULT_STRING;
		try {
			value = jsonObj.getString(key);
		} catch (Exception e) {
			showLog(e, key, "getString");
		}
		return value;
	}

	public static int getInt(JSONObject jsonObj, String key) {
		int value = DEFAULT_INT;
		try {
			value = jsonObj.getInt(key);
		} catch (Exception e) {
			showLog(e, key, "getInt");
		}
		return value;
	}
	public static int getIntFromString(JSONObject jsonObj, String key) {
		int value = DEFAULT_INT;
		try {
			// The value is read as a string and parsed, so "42" gives 42, while "4.5" or "" make
			// parseInt throw and yield 0.
			value = Integer.parseInt(jsonObj.getString(key));
		} catch (Exception e) {
			showLog(e, key, "getIntFromString");
		}
		return value;
	}

	public static boolean getBoolean(JSONObject jsonObj, String key) {
		return getBoolean(jsonObj, key, DEFAULT_BOOLEAN);
	}
	/**
	 * On failure the caller's default is returned; the two-argument overload passes false.
	 */
	public static boolean getBoolean(JSONObject jsonObj, String key,Boolean defalutValue) {
		boolean value;
		try {
			value = jsonObj.getBoolean(key);
		} catch (Exception e) {
			showLog(e, key, "getInt");
			value = defalutValue;
		}
		return value;
	}
	public static boolean getBooleanFromString(JSONObject jsonObj, String key) {
		boolean value = DEFAULT_BOOLEAN;
		try {
			// Only the exact string "1" is true; "true", "0" or a missing key give false.
			value = "1".equals(jsonObj.getString(key));
		} catch (Exception e) {
			showLog(e, key, "getBoolean");
		}
		return value;
	}
	public static void put(JSONObject obj, String key, Object status)  {
		try{
			// A JSONException here is logged and not rethrown, so the caller gets no signal that
			// the value was not stored.
			obj.put(key, status);
		}catch(JSONException e){
			showLog(e, key, "getBoolean");
		}
	}

	public static JSONArray getJSONArray(JSONObject jsonObj, String key) {
		// Null on any failure, so callers must check before use.
		JSONArray value = DEFAULT_JSON_ARRAY;
		try {
			value = jsonObj.getJSONArray(key);
		} catch (Exception e) {
			showLog(e, key, "getJSONArray");
		}
		return value;
	}

	public static JSONObject getJSONObject(JSONObject jsonObj, String key) {
		JSONObject value = DEFAULT_JSON_OBJECT;
		try {
			value = jsonObj.getJSONObject(key);
		} catch (Exception e) {
			showLog(e, key, "getJSONObject");
		}
		return value;
	}

}
