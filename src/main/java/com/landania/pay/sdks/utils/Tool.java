/*
 * Click debouncing shared across the process, plus a phone-number format check.
 */
package com.landania.pay.sdks.utils;

import android.os.SystemClock;

import java.util.regex.Pattern;

public class Tool {

	private static final long FAST_CLICK_INTERVAL = 800;
	private static long lastClickTime;
	/**
	 * Exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 防止重复点击：距上次调用不足800毫秒时返回true
	 */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.uptimeMillis();
		// The very first call is never fast, and every call, fast or not, resets the time: taps at
		// 1000 and 1500 ms make the second fast.
		boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	/**
	 * 手机号格式校验
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
