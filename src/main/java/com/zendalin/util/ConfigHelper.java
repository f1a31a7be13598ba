/*
 * Wraps the app-private SharedPreferences file "config" as one shared instance with typed read,
 * write and remove calls for single keys. Each save or remove opens its own editor and writes with
 * commit, so it blocks until the value is stored and needs no later flush.
 */
package com.zendalin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（SharedPreferences "config"）
 */
public class ConfigHelper {

	private static final String PREFS_NAME = "config";

	private static ConfigHelper instance;

	private final SharedPreferences prefs;

	private ConfigHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Builds a new instance when none exists or when the application context returns a different
	 * SharedPreferences object than the one held. Synchronized so two threads cannot both build
	 * one at once.
	 */
	public static synchronized ConfigHelper getInstance(Context context) {
		if (instance == null || instance.prefs != context.getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) {
			instance = new ConfigHelper(context);
		}
		return instance;
	}

	/** 服务端配置要求上传证件照时为 true（见 ConfigAchiveTask 保存的 is_responsibility_required） */
	public static boolean isEnforce(Context context) {
		// Only a stored 1 gives true; a missing key reads as 0, so it and any other number give
		// false.
		return getInstance(context).loadIntKey("is_responsibility_required", 0) == 1;
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	/** 没有保存时返回 "" */
	public String loadKey(String key) {
		return prefs.getString(key, "");
	}

	public void saveKey(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int loadIntKey(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void saveIntKey(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long loadLongKey(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void saveLongKey(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public boolean loadBooleanKey(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void saveBooleanKey(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void removeKey(String key) {
		prefs.edit().remove(key).commit();
	}
}
