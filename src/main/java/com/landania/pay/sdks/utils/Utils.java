/*
 * Static helpers for the SDK screens: slide and show or hide FrameLayout panels, show or hide the
 * soft keyboard, check scanned strings against fixed formats, convert between certificate-type
 * labels and ZR codes, and turn hex text into bytes. No state is kept between calls. Each panel
 * helper posts its visibility change to a Handler created on the calling thread, so those methods
 * need a thread with a Looper, normally the UI thread.
 */
package com.landania.pay.sdks.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class Utils {
	/**
	 * Slides the panel up from one full height below into place over 500 ms. After the same 500 ms
	 * it sets the panel VISIBLE and raises it above its siblings, so the change lands as the
	 * animation ends.
	 */
	public static void animation_out(final FrameLayout frameLayout) {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		frameLayout.startAnimation(mHiddenAction);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				frameLayout.setVisibility(View.VISIBLE);
				frameLayout.bringToFront();
			}
		};
		handler.postDelayed(runnable, 500);
	}

	/**
	 * Reverse of animation_out: slides the panel down by its own height and only then sets it
	 * INVISIBLE, which keeps its layout space, unlike goneMask.
	 */
	public static void animation_gone(final FrameLayout frameLayout) {
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1f);
		mHiddenAction.setDuration(500);
		frameLayout.startAnimation(mHiddenAction);
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				frameLayout.setVisibility(View.INVISIBLE);
			}
		};
		handler.postDelayed(runnable, 500);
	}

	/**
	 * Shows and raises the panel with no animation. The zero delay still defers the change until
	 * the current message on the queue has finished.
	 */
	public static void outMask(final FrameLayout frameLayout) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				frameLayout.setVisibility(View.VISIBLE);
				frameLayout.bringToFront();
			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * GONE also frees the panel's layout space; the change is deferred through the queue as in
	 * outMask.
	 */
	public static void goneMask(final FrameLayout frameLayout) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				frameLayout.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * 被点击的EditText获得焦点，并显示软键盘
	 *
	 * @param context
	 * @param editText
	 */
	public static void showSoftInput(Context context, EditText editText) {
		// Focus must be on the field first, because the input method manager shows the keyboard
		// for the focused view; flag 0 asks for an ordinary, non-forced show.
		editText.setFocusable(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * Hide the keyboard.
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity context) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = context.getCurrentFocus();
		// With nothing focused there is no window token to hide against, so the call does nothing.
		if (focus == null) {
			return;
		}
		inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Each comma-separated item must be exactly one of 0 to 4: "1,3,0" gives true, while "1,5" and
	 * "1, 2" give false. String.split drops trailing empty items, so "1,2," gives true; a leading
	 * comma leaves an empty first item and gives false, as does an empty string.
	 */
	public static boolean isNumberFormat(String str) {
		boolean isNumber = true;
		String[] nums = str.split(",");
		if (nums != null && nums.length >= 1) {
			for (int i = 0; i < nums.length; i++) {
				if (!(nums[i].equals("0") || nums[i].equals("1") || nums[i].equals("2") || nums[i].equals("3") || nums[i].equals("4"))) {
					isNumber = false;
					break;
				}
			}
		} else {
			isNumber = false;
		}
		return isNumber;
	}

	// 判断以":"分隔的二维码内容前缀是否为10030002
	public static  boolean isNumberFormatPay(String str){
		// Only the text before the first colon is compared, so "10030002:abc" gives true. Input
		// without a colon gives false without splitting, and ":" alone splits to an empty array,
		// which the length check turns into false.
		String[] nums = null;
		boolean isPay = false;
		if(str.contains(":")){
			nums = str.split(":");
			if(nums!=null && nums.length>=1){
				isPay = nums[0].equals("10030002")?true:false;
			}
		}
		return isPay;
	}


	/**
	 * Exact-match lookup from label to code ZR01 to ZR22, with returnString as its inverse, so a
	 * new type must be added to both. Unknown labels return the empty string, and a null label
	 * throws at the first equals.
	 */
	public static String returnCode(String certType) {
		String code = "";
		if (certType.equals("身份证")) {
			code = "ZR01";
		} else if (certType.equals("临时身份证")) {
			code = "ZR02";
		} else if (certType.equals("户口簿")) {
			code = "ZR03";
		} else if (certType.equals("军官证")) {
			code = "ZR04";
		} else if (certType.equals("武警证")) {
			code = "ZR05";
		} else if (certType.equals("士兵证")) {
			code = "ZR06";
		} else if (certType.equals("文职干部证")) {
			code = "ZR07";
		} else if (certType.equals("外国护照")) {
			code = "ZR08";
		} else if (certType.equals("香港通行证")) {
			code = "ZR09";
		} else if (certType.equals("澳门通行证")) {
			code = "ZR10";
		} else if (certType.equals("台湾通行证或有效旅行证件")) {
			code = "ZR11";
		} else if (certType.equals("军官退休证")) {
			code = "ZR12";
		} else if (certType.equals("中国护照")) {
			code = "ZR13";
		} else if (certType.equals("外国人永久居留证")) {
			code = "ZR14";
		} else if (certType.equals("军事学员证")) {
			code = "ZR15";
		} else if (certType.equals("离休干部荣誉证")) {
			code = "ZR16";
		} else if (certType.equals("边民出入境通行证")) {
			code = "ZR17";
		} else if (certType.equals("村民委员会证明")) {
			code = "ZR18";
		} else if (certType.equals("学生证")) {
			code = "ZR19";
		} else if (certType.equals("其它")) {
			code = "ZR20";
		} else if (certType.equals("护照")) {
			code = "ZR21";
		} else if (certType.equals("港澳台同胞回乡证")) {
			code = "ZR22";
		}
		return code;
	}

	/**
	 * Unknown codes, including lowercase ones such as "zr01", yield the empty string.
	 */
	public static String returnString(String code) {
		String ret = "";
		if (code.equals("ZR01")) {
			ret = "身份证";
		} else if (code.equals("ZR02")) {
			ret = "临时身份证";
		} else if (code.equals("ZR03")) {
			ret = "户口簿";
		} else if (code.equals("ZR04")) {
			ret = "军官证";
		} else if (code.equals("ZR05")) {
			ret = "武警证";
		} else if (code.equals("ZR06")) {
			ret = "士兵证";
		} else if (code.equals("ZR07")) {
			ret = "文职干部证";
		} else if (code.equals("ZR08")) {
			ret = "外国护照";
		} else if (code.equals("ZR09")) {
			ret = "香港通行证";
		} else if (code.equals("ZR10")) {
			ret = "澳门通行证";
		} else if (code.equals("ZR11")) {
			ret = "台湾通行证或有效旅行证件";
		} else if (code.equals("ZR12")) {
			ret = "军官退休证";
		} else if (code.equals("ZR13")) {
			ret = "中国护照";
		} else if (code.equals("ZR14")) {
			ret = "外国人永久居留证";
		} else if (code.equals("ZR15")) {
			ret = "军事学员证";
		} else if (code.equals("ZR16")) {
			ret = "离休干部荣誉证";
		} else if (code.equals("ZR17")) {
			ret = "边民出入境通行证";
		} else if (code.equals("ZR18")) {
			ret = "村民委员会证明";
		} else if (code.equals("ZR19")) {
			ret = "学生证";
		} else if (code.equals("ZR20")) {
			ret = "其它";
		} else if (code.equals("ZR21")) {
			ret = "护照";
		} else if (code.equals("ZR22")) {
			ret = "港澳台同胞回乡证";
		}
		return ret;
	}

	/**
	 * 十六进制字符串转换为字节数组
	 *
	 * @param hex hex string
	 * @return bytes
	 */
	public static byte[] hexStringToBytes(String hex) {
		// Null or empty input gives null rather than an empty array.
		if (hex == null || hex.equals("")) {
			return null;
		}
		// charToByte only knows upper-case digits, so "0a1B" becomes "0A1B" and converts to the
		// bytes 0x0A and 0x1B.
		hex = hex.toUpperCase();
		// Integer division pairs the characters, so an odd-length input loses its last one: "ABC"
		// yields the single byte 0xAB.
		int length = hex.length() / 2;
		char[] hexChars = hex.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4
					| charToByte(hexChars[pos + 1]));
		}
		return d;
	}


	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

}
