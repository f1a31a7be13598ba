package com.zendalin.huishoukuan.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.landania.pay.sdks.ui.SDKMainLayoutActivity;

/**
 * The pay plugin: the payment SDK (com.landania.pay.sdks) that is built into the app; its cashier
 * screen is SDKMainLayoutActivity.
 */
public class PluginManager {

	private static PluginManager sInstance;

	private Context mContext;

	private PluginManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PluginManager(context);
		}
		return sInstance;
	}

	/** Whether the SDK's cashier screen is declared in this app. */
	public boolean hasPlugin() {
		return !mContext.getPackageManager()
				.queryIntentActivities(new Intent(mContext, SDKMainLayoutActivity.class), 0).isEmpty();
	}

	/** The SDK comes with the app, so there is nothing to download; tells whether it can be used. */
	public void installPlugin() {
		Toast.makeText(mContext, hasPlugin() ? "支付插件已安装" : "支付插件不可用", Toast.LENGTH_SHORT).show();
	}
}
