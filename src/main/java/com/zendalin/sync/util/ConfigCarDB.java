/*
 * Wraps the "config_car_db" SharedPreferences to keep long values such as cache save times.
 * getInstance builds a new wrapper on each call, and all of them read and write the same file.
 */
package com.zendalin.sync.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 车型库缓存的配置: 各缓存文件的保存时间, 存在 SharedPreferences 里
 */
public class ConfigCarDB {

	private static final String PREFS_NAME = "config_car_db";

	private final SharedPreferences mPrefs;

	private ConfigCarDB(Context context) {
		// The application context keeps the wrapper from holding on to an activity.
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static ConfigCarDB getInstance(Context context) {
		return new ConfigCarDB(context);
	}

	public long loadLongKey(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void saveLongKey(String key, long value) {
		// commit writes before returning, so a load right after sees the value.
		mPrefs.edit().putLong(key, value).commit();
	}
}
