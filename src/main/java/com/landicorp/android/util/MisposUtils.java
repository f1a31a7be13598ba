/*
 * Static helpers shared across the app: hex, BCD and big-endian integer conversions; string and
 * byte padding; amount formatting; input checks with regexes and a Luhn digit test; byte-array
 * splitting; and small Android UI and system queries. Several helpers reach Android through
 * MisposApplication.getInstance().appContext. showToast posts its work to the main thread and
 * reuses one Toast. hex2byte is the nibble decoder behind hexString2Bytes and ascii2Bcd, and
 * rightJustify pads the cent string built by formatPrice.
 */
package com.landicorp.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.landicorp.android.baseActivity.MisposApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc
 * 常用工具类
 *
 */
@SuppressLint("NewApi")
public class MisposUtils
{
	/**
	 * Input lengths that select a layout in formDateTime: 4 characters for a date, 6 for a time,
	 * and 10 for both.
	 */
	private final static int DATE_LEN = 4;
	private final static int TIME_LEN = 6;
	private final static int DATE_TIME_LEN = DATE_LEN + TIME_LEN;
	/**
	 * A single Toast is reused, so a new message replaces the text of the one already shown
	 * instead of stacking a second toast. It is touched only inside the runnable posted to the
	 * main thread.
	 */
	private static Toast toastShow = null;
	/**
	 * Builds or updates the toast on the main thread through runOnMain. If appContext is null when
	 * the runnable runs, nothing is shown.
	 */
	public static void showToast(final String message)
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (MisposApplication.getInstance().appContext != null) {
					if (toastShow == null) {
						toastShow = Toast.makeText(MisposApplication.getInstance().appContext, message, Toast.LENGTH_SHORT);
					} else {
						toastShow.setText(message);
					}
					toastShow.show();
				}
			}
		};
		MisposApplication.getInstance().runOnMain(runnable);
	}



	/**
	 * 检测手机号码（13x、15x(除154)、180、185-189号段）
	 * 
	 * @param phoneNumber
	 * @return
	 */
	static public boolean isPhoneNumber(String phoneNumber) {
		if (null == phoneNumber) {
			return false;
		}
		
		// Matches exactly 11 digits: a prefix of 13x, 15x other than 154, 180 or 185-189, then
		// eight more digits. "15012345678" passes and "15412345678" fails.
		String typeMobile = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(typeMobile);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	/**
	 * ip地址正则表达式
	 * 
	 * @param ipAddress
	 * @return
	 */
	static public boolean isIpAddress(String ipAddress) {
		if (null == ipAddress) {
			return false;
		}
		
		String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(ipAddress);
		return m.matches();
	}
	
	/**
	 * 电子邮箱地址正则表达式
	 * 
	 * @param email
	 * @return
	 */
	static public boolean isEmailAddress(String email) {
		if (null == email) {
			return false;
		}
		
		String regex = "^([-_]?[a-zA-Z0-9])*@([-_]?[a-zA-Z0-9])+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 字符转16进制
	 * 
	 * @param c
	 * @return
	 */
	public static byte hex2byte(char c) {
		if (c <= 'f' && c >= 'a') {
			return (byte) (c - 'a' + 10);
		} else if (c <= 'F' && c >= 'A') {
			return (byte) (c - 'A' + 10);
		} else if (c <= '9' && c >= '0') {
			return (byte) (c - '0');
		} else {
			return 0;
		}
	}
	
	/**
	 * 字节数组转16进制字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String bytes2HexString(byte[] data) {
		// Masking with 0xff stops sign extension for negative bytes. A single hex digit such as
		// "a" is padded to "0a", and the whole string is upper-cased at the end.
		if (data != null) {
			StringBuilder buffer = new StringBuilder();
			for (byte b: data) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					buffer.append('0');
				}
				buffer.append(hex);
			}
			return buffer.toString().toUpperCase();
		} else {
			return "";
		}
	}
	
	/**
	 * 16进制字串符转字节数组
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] hexString2Bytes(String data) {
		if (null == data) {
			return null;
		} else {
			// The result length is computed before padding: (3+1)/2 = 2 for "ABC". The trailing
			// '0' makes the odd last digit a high nibble, so "ABC" gives {0xAB, 0xC0}.
			byte[] result = new byte[(data.length() + 1) / 2];
			if ((data.length() & 1) == 1) {
				data += "0"; 
			}
			for (int i = 0; i < result.length; i++) {
				result[i] = (byte) (hex2byte(data.charAt(i * 2 + 1)) | (hex2byte(data.charAt(i * 2)) << 4));
			}
			return result;
		}
	}
	
	public static String bcd2Ascii(byte[] bcd) {
		if (bcd != null)  {
			StringBuilder sb = new StringBuilder(bcd.length << 1);
			for (byte ch: bcd) {
				byte half = (byte) ((ch >> 4) & 0x0f);
				// Nibbles 0-9 are added to 0x30 to give '0'-'9', and nibbles 10-15 are added to
				// 0x37 to give 'A'-'F', so {0x12, 0xAB} gives "12AB".
				sb.append((char) (((half > 9) ? 0x37 : 0x30) + half));
				half = (byte) (ch & 0x0f);
				sb.append((char) (((half > 9) ? 0x37 : 0x30) + half));
			}
			return sb.toString();
		} else {
			return "";
		}
	}
	
	public static byte[] ascii2Bcd(String ascii) {
		if (ascii == null) {
			return null;
		} else {
			// Unlike hexString2Bytes, this pads an odd length on the left, so "123" gives {0x01,
			// 0x23}.
			if ((ascii.length() & 1) == 1) {
				ascii = "0" + ascii;
			}
			byte[] asc = ascii.getBytes();
			byte[] bcd = new byte[ascii.length() >> 1];
			for (int i = 0; i < bcd.length; i ++) {
				bcd[i] = (byte) ((hex2byte((char) asc[2 * i]) << 4) | hex2byte((char) asc[2 * i + 1]));
			}
			return bcd;
		}
	}
	
	/**
	 * Keeps the first 6 and last 4 characters and stars the rest, so 16 digits give 6 digits, 6
	 * stars and 4 digits. Strings of up to 10 characters come back unchanged, and null gives "".
	 */
	public static String showCardNumber(String cardNo) {
		if (cardNo == null) {
			cardNo = "";
		} else if (cardNo.length() > 10) {
			StringBuilder sb = new StringBuilder();
			sb.append(cardNo.substring(0, 6));
			for (int i = 0; i < cardNo.length() - 10; i ++)
				sb.append('*');
			sb.append(cardNo.substring(cardNo.length() - 4, cardNo.length()));
			cardNo = sb.toString();
		}
		return cardNo;
	}
	
	/**
	 * 合并字节数组
	 * @param begin
	 * @param end
	 * @return
	 */
	public static byte[] mergeByte(byte[] begin, byte[] end) {
		// If begin is null, end is returned as it is, possibly null. If end is null, the begin
		// array itself is returned, not a copy.
		if(null != begin) {
			if(null == end) {
				end = begin;
			} else {
				byte[] temp = new byte[begin.length + end.length];
				System.arraycopy(begin, 0, temp, 0, begin.length);
				System.arraycopy(end, 0, temp, begin.length, end.length);
				end = temp;
			}
		}
		return end;
	}
	
	/**
	 * 字符串左对齐，字符串中如果带有中文则根据实际中文个数计算补全数
	 * 
	 * @param data 要补全的字符串
	 * @param lenth 所需总长度
	 * @param pad 差几个全部补全的ASCII值
	 * @return
	 */
	public static String leftJustify(String data, int lenth, byte pad) {
		// Characters that isChinese accepts count as two columns, so the pad count is lenth minus
		// length minus that count. If the text is already wider than lenth, the negative size
		// makes the array allocation throw NegativeArraySizeException.
		int count = chineseCount(data) + data.length();
		byte[] temp = new byte[lenth - count];
		Arrays.fill(temp, pad);
		return data + new String(temp);
	}
	
	/**
	 * 字节数组按指定长度截取，不满则pad补全
	 * 
	 * @param data
	 * @param lenth
	 * @param pad
	 * @return
	 */
	public static byte[] leftJustify(byte[] data, int lenth, byte pad) {
		byte[] temp = null;
		// Longer data is cut to lenth, and shorter data is copied to the front with pad after it.
		if (data.length > lenth) {
			temp = Arrays.copyOf(data, lenth);
		} else {
			temp = new byte[lenth];
			Arrays.fill(temp, pad);
			System.arraycopy(data, 0, temp, 0, data.length);
		}
		return temp;
	}
	
	/**
	 * 字符串右对齐，字符串中如果带有中文则根据实际中文个数计算补全数
	 * 
	 * @param data 要补全的字符串
	 * @param lenth 所需总长度
	 * @param pad 差几个全部补全的ASCII值
	 * @return
	 */
	public static String rightJustify(String data, int lenth, byte pad) {
		// Uses the same column counting as the left-padding version, but the pad goes in front of
		// the text.
		int count = chineseCount(data) + data.length();
		byte[] temp = new byte[lenth - count];
		Arrays.fill(temp, pad);
		return new String(temp) + data;
	}
	
	/**
	 * 字节数组按指定长度截取，不满则右对齐，左边用pad补全
	 * 
	 * @param data
	 * @param lenth
	 * @param pad
	 * @return
	 */
	public static byte[] rightJustify(byte[] data, int lenth, byte pad) {
		// Longer data keeps its first lenth bytes. Shorter data is copied to the end, so "123"
		// with length 5 and '0' gives "00123".
		byte[] temp = null;
		if (data.length > lenth) {
			temp = Arrays.copyOf(data, lenth);
		} else {
			temp = new byte[lenth];
			Arrays.fill(temp, pad);
			System.arraycopy(data, 0, temp, lenth - data.length, data.length);
		}
		return temp;
	}
	
	/**
	 * 将一个整形转为字节数组
	 * 
	 * @param data 整形数据
	 * @param lenth 整形长度
	 * @return
	 */
	public static byte[] intToByte(int data, int lenth) {
		// Writes the value big-endian, low byte last: 0x1234 with length 2 gives {0x12, 0x34}, and
		// length 1 keeps only 0x34.
		byte[] temp = new byte[lenth];
		for (int i = 0; i < lenth; i ++) {
			temp[lenth - i - 1] = (byte) (data >> i * 8 & 0xff);
		}
		return temp;
	}
	
	/**
	 * 字节数组转整形
	 * 
	 * @param data
	 * @return
	 */
	public static int byteToInt(byte[] data) {
		int temp = 0;
		for (int i = 0; i < data.length; i ++) {
			// Reads the bytes big-endian, the inverse of intToByte: {0x01, 0x00} gives 256.
			temp += (data[i] & 0xff) << (data.length - i - 1) * 8;
		}
		return temp;
	}
	
	//去掉所有的空格
	public static String removeSpaceChar(String string) {
		return string.replace(" ", "");
	}
	
	public static String formDateTime(String dateTime) {
		StringBuilder sb = new StringBuilder();
		// "0315" becomes "03/15", "142530" becomes "14:25:30", and "0315142530" becomes "03/15
		// 14:25:30". Any other length is returned unchanged.
		switch (dateTime.length()) {
			case DATE_LEN:
				sb.append(dateTime.substring(0, 2));
				sb.append('/');
				sb.append(dateTime.substring(2, 4));
				break;
			case TIME_LEN:
				sb.append(dateTime.substring(0, 2));
				sb.append(':');
				sb.append(dateTime.substring(2, 4));
				sb.append(':');
				sb.append(dateTime.substring(4, 6));
				break;
			case DATE_TIME_LEN:
				sb.append(dateTime.substring(0, 2));
				sb.append('/');
				sb.append(dateTime.substring(2, 4));
				sb.append(' ');
				sb.append(dateTime.substring(4, 6));
				sb.append(':');
				sb.append(dateTime.substring(6, 8));
				sb.append(':');
				sb.append(dateTime.substring(8, 10));
				break;
			default:
				return dateTime;
		}
		return sb.toString();
	}
	
	public static String PhoneNumberType(String mnumber){
		String dnumber;
		// Maps the first three digits to the code "03" or "02", with "01" for every other prefix.
		// Input shorter than three characters makes substring throw.
		String numStart = mnumber.substring(0,3);
		if("133".equals(numStart)||"153".equals(numStart)||"180".equals(numStart)||"189".equals(numStart)){
			dnumber = "03";
		}else if("130".equals(numStart)||"131".equals(numStart)||"132".equals(numStart)
				||"152".equals(numStart)||"155".equals(numStart)||"156".equals(numStart)
				||"185".equals(numStart)||"186".equals(numStart)){
			dnumber = "02";
		}else{
			dnumber = "01";
		}
		return dnumber;
	}
	
	/**
	 * Luhn check. Starting at the second-to-last digit and moving left, every other digit is
	 * doubled (minus 9 if 10 or more) and the digit to its left is added as it is. The last digit
	 * must equal (10 - sum % 10) % 10. For "18": 1*2 = 2, the check is 8, so the result is true.
	 */
	public static boolean isCardNumber(String cardnumber) {
		final int len = cardnumber.length();
		int num = 0;
		int doubleValue = 0;
		for(int i = len - 2; i >= 0; i -= 2) {
			// At index 0 there is no digit further left, so only the doubled value is added.
			if(i == 0) {
				doubleValue = (cardnumber.charAt(i) - '0') * 2;
				if(doubleValue < 10) {
					num += doubleValue;
				} else {
					num += doubleValue - 9;
				}
			} else {
				doubleValue = (cardnumber.charAt(i) - '0') * 2;
				if(doubleValue < 10) {
					num += doubleValue;
				} else {
					num += doubleValue - 9;
				}
				num += cardnumber.charAt(i - 1) - '0';
			}
		}
		
		int check = (10 - num % 10) % 10;
		
		return check == cardnumber.charAt(len - 1) - '0';
	}

	/**
	 * Also counts general punctuation, CJK symbols and half-width or full-width forms, not just
	 * ideographs.
	 */
	private static final boolean isChinese(char c) {
		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		if ((unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	public static final int chineseCount(String strName) {
		int count = 0;
		char[] ch = strName.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (isChinese(c)) {
				count += 1;
			}
		}
		return count;
	}

	/**
	 * @desc 检测控件中的输入长度是否满足最小值
	 * @param context	上下文句柄
	 * @param editText	控件句柄
	 * @param prompt	错误提示信息
	 * @param minLenth	最小输入长度值
	 * @return
	 */
	public static boolean checkMinLenth(Activity context, EditText editText, String prompt, int minLenth) {
		// For an empty field, the first call moves focus there (or clicks it if it cannot take
		// focus). Only when the field already has focus is the prompt shown, so a second submit
		// shows the toast.
		if ((editText == null) || (editText.length() <= 0)) {
			if (false == editText.hasFocus()) {
				if (editText.isFocusable()) {
					editText.requestFocus();
				} else {
					editText.performClick();
				}
			} else {
				showToast(prompt);
			}
			return false;
		}
		if (editText.length() < minLenth) {
			MisposUtils.showToast("最小输入长度不能小于" + minLenth);
			editText.requestFocus();
			return false;
		}
		return true;
	}
	
	public static boolean checkMinPrice(Activity context, EditText editText,
			String prompt, double minPrice) {
		if ((editText == null) || (editText.length() <= 0)) {
			if (false == editText.hasFocus()) {
				editText.requestFocus();
			} else {
				showToast(prompt);
			}
			return false;
		}

		// The amount must be strictly greater than minPrice. Text that is not a number makes
		// parseDouble throw NumberFormatException.
		if (Double.parseDouble(editText.getText().toString()) <= minPrice) {
			if(minPrice == 0)
				MisposUtils.showToast("输入金额需大于0");
			else
				MisposUtils.showToast("输入金额需大于" + minPrice);
			editText.requestFocus();
			return false;
		}
		return true;
	}
	
	public static String formatPrice(double price) {
		DecimalFormat d= new DecimalFormat("#0.00");
		// Formatting to two decimals and removing the dot gives cents: 12.5 becomes "12.50", then
		// "1250", then "000000001250".
		String amount = d.format(price).replace(".", "");
		return new String(MisposUtils.rightJustify(amount.getBytes(), 12, (byte) '0'));
	}
	
	public static String resolvePrice(byte[] hexPrice) {
		String s = "";
		String amount = MisposUtils.bytes2HexString(hexPrice);
		if (amount != null && amount.length() > 0) {
			// The hex text of BCD bytes is read as a decimal number of cents: {0x00, 0x00, 0x12,
			// 0x50} gives "00001250", which is 12.50. A nibble above 9 makes parseDouble throw. A
			// null input yields "" because bytes2HexString returns "".
			double a = Double.parseDouble(amount) / 100.0;
			final DecimalFormat d = new DecimalFormat("##########0.00");
			s = d.format(a);
		}
		return s;
	}
	
	/**
	 * EditText只读状态
	 * @param cntrl
	 * @return
	 */
	public static boolean isEditTextReadOnly(EditText cntrl) {
		// A control counts as editable only when both focus flags are set, matching what
		// setEditTextReadOnly sets or clears.
		boolean readOnly = false;
		if (cntrl instanceof EditText) {
			readOnly = cntrl.isFocusable() && cntrl.isFocusableInTouchMode();
		}
		return !readOnly;
	}
	/**
	 * 设置EditText只读和可编辑状态
	 * @param cntrl
	 * @param readOnly
	 */
	public static void setEditTextReadOnly(EditText cntrl, boolean readOnly)   {   
	     if (cntrl instanceof EditText)   { 
	        if(readOnly) {
	        	cntrl.setCursorVisible(false);
                cntrl.setFocusable(false);
                cntrl.setFocusableInTouchMode(false);
	        } else {
	        	cntrl.setCursorVisible(true);
                cntrl.setFocusable(true);
                cntrl.setFocusableInTouchMode(true);
	        }
	     }   
	 }
	
	@SuppressLint("NewApi")
	public static ArrayList<byte[]> split(int offset, byte[] data, byte mode) {
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		int start = offset;
		byte[] temp = null;
		for (int i = offset; i < data.length; i ++) {
			if (data[i] == mode) {
				if (i > start) {
					temp = Arrays.copyOfRange(data, start, i);
					array.add(temp);
				}
				start = i + 1;
			}
		}
		return array;
	}
	
	/**
	 * Searches from the front for the multi-byte separator and copies out the part before it. The
	 * remainder is then searched again, dropping empty parts. Whatever is left at the end is added
	 * as the last part, so "a--b" with "--" gives ["a","b"].
	 */
	public static ArrayList<byte[]> split(byte[] src, byte[] mode) {
		ArrayList<byte[]> array = new ArrayList<byte[]>();
		byte[] data = src;
		int len = mode.length;
		search:while (data.length >= len) {
			for (int i = 0; i < data.length - len + 1; i ++) {
				if (Arrays.equals(Arrays.copyOfRange(data, i, i + len), mode)) {
					if (i > 0) {
						array.add(Arrays.copyOfRange(data, 0, i));
					}
					data = Arrays.copyOfRange(data, i + len, data.length);
					continue search;
				}
			}
			// no further separator: the rest is the last part
			break;
		}
		if (data != null && data.length > 0) {
			array.add(data);
		}
		return array;
	}
	
	/**
	 * 检测网络
	 * @param context
	 * @return
	 */
	static public boolean checkConnectState(Context context)
	{
		// Asks the application context, not the context argument, and counts the device as online
		// when an active network reports itself available.
		ConnectivityManager cManager = (ConnectivityManager) MisposApplication.getInstance().appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * An interrupt ends the wait early. The exception is printed and not rethrown.
	 */
	public static void sleep(int time)
	{
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works out the diagonal in inches from pixel size and DPI on each axis. A 1600x2560 screen at
	 * 320 dpi gives 5 by 8 inches, about 9.43, so it returns true.
	 */
	public static boolean isPad()
	{
		WindowManager wm = (WindowManager) MisposApplication.getInstance().appContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenWidth=display.getWidth();
		float screenHeight=display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);// 屏幕尺寸
		if(screenInches >= 9.0){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前版本
	 * @return
	 */
	public static String getVersion() {
		// Any failure while looking up the package returns "" instead of throwing.
		try {
			Context context = MisposApplication.getInstance().appContext;
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}

	//隐藏虚拟软键盘
	public static void hideIme(Activity context){
		// Hides the keyboard only when the activity's decor view exists and is attached to a
		// window token.
		if(null != context){
			View v = context.getWindow().peekDecorView();
			if (null != v && null != v.getWindowToken()) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}
}
