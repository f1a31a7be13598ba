/*
 * Turns a two-character status code into a Chinese prompt string, using a static table filled once
 * when the class loads.
 */
package com.landicorp.android.mispos;

import java.util.HashMap;

class ProgressTips {
	private static final String DEVICE_CONNECTED 	= "01";
	private static final String WAITTING_CARD 			= "C0";
	private static final String WAITTING_REINPUT_PASSWORD = "E1";
	private static final String WAITTING_USER_INPUT_PASSWORD= "E0";
	private static final String WAITTING_USER_CONFIRM 		= "CF";
	private static final String WAITTING_USER_INPUT		= "E3";
	private static final String NOTHING 				= "00";
	
	private static HashMap<String,String> tipsDesc = new HashMap<String,String>();
	static {
		//设备插入
		tipsDesc.put(DEVICE_CONNECTED, "设备插入……");
		//等待用户出示卡片
		tipsDesc.put(WAITTING_CARD, "等待用户出示卡片……");
		//等待用户确认
		tipsDesc.put(WAITTING_USER_CONFIRM, "等待用户确认……");
		//等待用户输入密码
		tipsDesc.put(WAITTING_USER_INPUT_PASSWORD, "等待用户输入密码……");
		//密码错误，请重新输入
		tipsDesc.put(WAITTING_REINPUT_PASSWORD, "密码错误，请重新输入……");
		//等待用户输入
		tipsDesc.put(WAITTING_USER_INPUT, "等待用户输入……");
		
		// The null key holds the empty fallback; HashMap permits a null key.
		tipsDesc.put(null, "");
	}
	public static String getTipsDesc(String errCode){
		// Any code not in the table yields "": this covers null, unknown codes and NOTHING ("00"),
		// which is never stored. For example, "C0" yields the waiting-for-card prompt.
		if (tipsDesc.containsKey(errCode))
			return tipsDesc.get(errCode);
		else
			return tipsDesc.get(null);
	}
}
