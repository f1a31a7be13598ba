/*
 * Reads device facts for the app: density-based pixel sizes, a device id, the OS release, screen
 * size, version name and the text of an asset file. The id, version and asset lookups return an
 * empty string instead of throwing.
 */
package com.zendalin.util;


import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 手机信息
 */
public class MobileUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 设备号：IMEI，无权限或无电话功能时为 ANDROID_ID */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, such as a missing phone-state permission, is swallowed and leads
			// to the ANDROID_ID fallback; the result is never null.
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			// 无 READ_PHONE_STATE 权限
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** 系统版本号 */
	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/** 屏幕分辨率，如 "1080*1920" */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** 客户端版本名 */
	public static String getClientVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 读取 assets 下的文本文件（UTF-8），失败时为 "" */
	public static String getFileContentFormAssets(Context context, String fileName) {
		try {
			return NetUtil.readText(context.getAssets().open(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
