/*
 * Stores login-related settings. The Remember, AutoLogin and DBUpdate flags live in the private
 * SharedPreferences file "Setting" and are written with commit. The last user id and the
 * car_friend, car_tao and share_user values go through ConfigHelper saveKey and loadKey. The
 * order-check flag is written through ConfigHelper.saveBooleanKey but read straight from the
 * "Setting" file, so reading it back depends on ConfigHelper storing under that file and key.
 */
package com.zendalin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginSettingUtil {
	public static final String SettingFile="Setting";
	public static void setSetting(Context context,boolean isRemember,boolean isAutoLogin) {
		SharedPreferences settings = null;
		SharedPreferences.Editor editor = null;
		// commit() writes synchronously, so the values are on disk when this returns.
		settings=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		editor=settings.edit();
		// Both flags go into one editor and one commit.
		editor.putBoolean("Remember", isRemember);
		editor.putBoolean("AutoLogin", isAutoLogin);
		editor.commit();
	}
	public static boolean getAutoLogin(Context context) {
		SharedPreferences settings = null;
		settings=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		// An unsaved AutoLogin reads as false.
		return settings.getBoolean("AutoLogin", false);
	}
	public static boolean getRemember(Context context) {
		SharedPreferences shared = null;
		shared=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		// An unsaved Remember reads as true, unlike AutoLogin and DBUpdate.
		return shared.getBoolean("Remember", true);
	}
	public static boolean getDBIsUpdate(Context context) {
		SharedPreferences shared = null;
		shared=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		return shared.getBoolean("DBUpdate", false);
	}
	public static void setDBIsUpdate(Context context,boolean isUpdate) {
		SharedPreferences settings = null;
		SharedPreferences.Editor editor = null;
		settings=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		editor=settings.edit();
		// Only DBUpdate is written, and the other flags in the file stay as they were.
		editor.putBoolean("DBUpdate", isUpdate);
		editor.commit();
	}
		
	public static String getLastUserID(Context context){
		// The user id is kept through ConfigHelper under "user_id", apart from the flags in the
		// Setting file.
		return ConfigHelper.getInstance(context).loadKey("user_id");
	}
	
	public static void setLastUserID(Context context,String userID){
		ConfigHelper.getInstance(context).saveKey("user_id", userID);
	}
	
	public static void setCar_friend(Context context,String Car_friend){
		ConfigHelper.getInstance(context).saveKey("car_friend",Car_friend);
	}
	
	public static String getCar_friend(Context context){
		return ConfigHelper.getInstance(context).loadKey("car_friend");
	}

	public static void setCar_tao(Context context,String Car_friend){
		// Stored under "car_tao", a key separate from "car_friend".
		ConfigHelper.getInstance(context).saveKey("car_tao",Car_friend);
	}

	public static String getCar_tao(Context context){
		return ConfigHelper.getInstance(context).loadKey("car_tao");
	}

	public static void setCar_shareuser(Context context,String car_shareuser){
		// Saved and read under the key "share_user".
		ConfigHelper.getInstance(context).saveKey("share_user",car_shareuser);
	}

	public static String getCar_shareuser(Context context){
		return ConfigHelper.getInstance(context).loadKey("share_user");
	}

	public static void setOrderCheckShow(Context context,boolean isShow){
		ConfigHelper.getInstance(context).saveBooleanKey("is_check_show", isShow);
	}

	public static boolean getOrderCheckShow(Context context){
		SharedPreferences shared = null;
		shared=context.getSharedPreferences(SettingFile, Context.MODE_PRIVATE);
		// Reads with a default of false when nothing is stored under "is_check_show".
		return shared.getBoolean("is_check_show", false);
	}
}
