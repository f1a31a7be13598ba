/*
 * Maps device status codes to user prompt text, and four of them to the numeric progress constants
 * used in progress callbacks.
 */
package com.landicorp.newminsheng;

import java.util.HashMap;

public class progressCode {
	private static HashMap<String, String>  tipsDesc = new HashMap<String, String>();
	private static final String CF = "CF";
	private static final String C0 = "C0";
	private static final String E0 = "E0";
	private static final String E1="E1";
	private static final String E3="E3";
	private static final String _01="01";
	public static int WATINGACCEPT = 1;
	public static int WATINGSWIPE = 2;
	public static int WATINGPWD = 3;
	public static int WATINGREPWD = 4;
	public static int COMNUNICATION = 5;
	static {	
		tipsDesc.put(_01,"设备插入……");
		tipsDesc.put(C0,"等待用户出示卡片……");
		tipsDesc.put(CF,"等待用户确认……");
		tipsDesc.put(E0,"等待用户输入密码……");
		tipsDesc.put(E1,"密码错误，请重新输入……");
		tipsDesc.put(E3,"等待用户输入……");
		tipsDesc.put(null,"");
	}
	/**
	 * Unknown codes, and null, fall back to the entry stored under the null key, which HashMap
	 * allows, giving an empty string.
	 */
	public static String getTipsDesc(String errCode){
		return tipsDesc.containsKey(errCode)? tipsDesc.get(errCode):tipsDesc.get(null);
	}
	/**
	 * Matching ignores case and returns 1-4, equal to WATINGACCEPT through WATINGREPWD, or -1 for
	 * any other code. The code must not be null.
	 */
	public static int getProgressCode(String code){
		return code.equalsIgnoreCase(CF)?1:code.equalsIgnoreCase(C0)?2:code.equalsIgnoreCase(E0)?3:code.equalsIgnoreCase(E1)?4:-1;
	}
}
