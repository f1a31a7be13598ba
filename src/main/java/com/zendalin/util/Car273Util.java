/*
 * Static helpers with no state beyond a constant color table, grouped as system, interface,
 * parameters, numbers, time and files. Several build on others: callPhone and sendSms use
 * showToast and the private startActivity; toLong falls back to toFloat; formatTime uses toLong;
 * formatCallTime and formatTimestamp rely on isNumeric; getStringFromNumber trims its result with
 * subZeroAndDot. Number and time helpers return 0, "" or their input instead of throwing on bad
 * text.
 */
package com.zendalin.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zendalin.model.KeyValuePairs;

/**
 * 应用的常用工具方法
 */
public class Car273Util {

	/** 对话框按钮的点击回调 */
	public interface OnDialogDismissListener {
		void onClick();
	}

	/** 车源状态颜色：0 灰、1 绿、2 橙、3 红、4 蓝 */
	private static final int[] STATUS_COLORS = { Color.GRAY, Color.rgb(0x2e, 0x9e, 0x3e),
			Color.rgb(0xff, 0x8a, 0x00), Color.RED, Color.rgb(0x1e, 0x88, 0xe5) };

	// ---------------------------------------------------------------- 系统

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String getCurrentVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// "" when the package is not found or has no version name, so callers never get null.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Activity activity) {
		// Looks up the platform dimen by name; 0 when the resource does not exist.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 网络类型："0" 无网络，"1" Wi-Fi，"2" 2G，"3" 3G，"4" 4G 及以上 */
	public static String getNetWorkType(Context context) {
		// A missing service or an inactive network both report "0".
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "0";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "1";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4";
		// Any other mobile subtype, including unknown ones, reports "3".
		default:
			return "3";
		}
	}

	/** 安装包 assets 中带有车型库（car_type.jpg） */
	public static boolean apkHasCarTypeDB(Context context) {
		try {
			// The asset is opened only to test that it exists and is closed at once.
			InputStream in = context.getAssets().open("car_type.jpg");
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * An empty number shows a toast and starts nothing; otherwise the dialer opens with the number
	 * filled in.
	 */
	public static void callPhone(String phone, Context context) {
		if (TextUtils.isEmpty(phone)) {
			showToast(context, "电话号码为空");
			return;
		}
		startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void sendSms(String phone, Context context) {
		if (TextUtils.isEmpty(phone)) {
			showToast(context, "电话号码为空");
			return;
		}
		startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// A failure, such as no app for the intent, is only logged.
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- 界面

	public static void showToast(Context context, String msg) {
		showToast(context, msg, false);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), false);
	}

	public static void showToast(Context context, String msg, boolean isLong) {
		// Null or empty text shows nothing.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示对话框；按钮文字为空时不显示该按钮，监听为 null 时点击只关闭对话框
	 */
	public static void showMessageDialog(Context context, String title, String message,
			String positiveTitle, String negativeTitle, final OnDialogDismissListener positive,
			final OnDialogDismissListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (!TextUtils.isEmpty(positiveTitle)) {
			builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each button closes the dialog before its listener runs.
					dialog.dismiss();
					if (positive != null) {
						positive.onClick();
					}
				}
			});
		}
		if (!TextUtils.isEmpty(negativeTitle)) {
			builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (negative != null) {
						negative.onClick();
					}
				}
			});
		}
		builder.show();
	}

	/** 收起当前焦点的软键盘 */
	public static void closeEditer(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view still gives a window token to hide the keyboard
			// from.
			view = activity.getWindow().peekDecorView();
		}
		if (view != null) {
			closeKeyBoard(activity, view);
		}
	}

	public static void closeKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 按全部子项的高度设置 ListView 的高度（ListView 放在 ScrollView 中时） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) measures each row unconstrained, at its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers; with 0 rows the max keeps the divider part at 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 车源状态文字：状态按颜色序号着色，showCarStatus 时后接车辆状态
	 */
	public static CharSequence formatCarStatus(Context context, String statusShow, int color,
			String carStatusShow, boolean showCarStatus) {
		SpannableStringBuilder sb = new SpannableStringBuilder(statusShow == null ? "" : statusShow);
		// A color index outside 0 to 4 falls back to index 0.
		int c = STATUS_COLORS[color >= 0 && color < STATUS_COLORS.length ? color : 0];
		sb.setSpan(new ForegroundColorSpan(c), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (showCarStatus && !TextUtils.isEmpty(carStatusShow)) {
			sb.append(" ").append(carStatusShow);
		}
		return sb;
	}

	/** 车源状态码的文字（见 HttpGlobleData 的状态常量） */
	public static String getCarStatus(Context context, int status) {
		// Codes without a case, such as 5, give "".
		switch (status) {
		case 1:
			return "未审核";
		case 2:
			return "已审核";
		case 3:
			return "未处理";
		case 4:
			return "已处理";
		case 6:
			return "已成交";
		default:
			return "";
		}
	}

	/** 未读数显示，超过 99 显示 "99+" */
	public static String limitNumber(int num) {
		return num > 99 ? "99+" : String.valueOf(num);
	}

	// ---------------------------------------------------------------- 参数

	/** 选项值与显示文字一一配成 KeyValuePairs（值 value，文字 strValue） */
	public static ArrayList<KeyValuePairs> toKeyValuePairs(String[] values, String[] strValues) {
		ArrayList<KeyValuePairs> list = new ArrayList<KeyValuePairs>();
		// Pairs only up to the shorter array; extra entries of the longer one are dropped. The
		// first two constructor arguments are always empty strings.
		int n = Math.min(values.length, strValues.length);
		for (int i = 0; i < n; i++) {
			list.add(new KeyValuePairs("", "", values[i], strValues[i]));
		}
		return list;
	}

	/** 搜索条件转为请求参数，略去键或值为空的条件 */
	public static ArrayList<NameValuePair> toNameValuePair(ArrayList<KeyValuePairs> pairs) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		if (pairs == null) {
			return list;
		}
		for (KeyValuePairs pair : pairs) {
			// Conditions with an empty key or value are left out of the request.
			if (!TextUtils.isEmpty(pair.getKey()) && !TextUtils.isEmpty(pair.getValue())) {
				list.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
			}
		}
		return list;
	}

	/** 通话时间的筛选值（天数）转为起始时间（秒）；空值（全部）不变 */
	public static String[] formatCallTime(String[] days) {
		String[] result = new String[days.length];
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < days.length; i++) {
			// Days become a start time in seconds: "7" gives now minus 7 × 86400 = now − 604800.
			// Empty or non-digit values, such as the one for all, are copied as they are.
			result[i] = isNumeric(days[i]) ? String.valueOf(now - Long.parseLong(days[i]) * 24 * 3600) : days[i];
		}
		return result;
	}

	// ---------------------------------------------------------------- 数字

	public static boolean isNumeric(String str) {
		// Digits only, so "-1" and "1.5" are not numeric.
		return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
	}

	public static int toInt(String str) {
		try {
			// Null, blank or non-integer text gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			// Decimal text is retried as a float and truncated: "12.7" gives 12; text no parse
			// accepts gives 0.
			return (long) toFloat(str);
		}
	}

	public static float toFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0f;
		}
	}

	/** 四舍五入到两位小数 */
	public static float CalcFloatTwodDecimal(float value) {
		// Going through Float.toString rounds the decimal shown for the float: 2.675f becomes
		// 2.68, where the float's exact binary value would round to 2.67.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 两位小数文字，如 "12.50" */
	public static String formatDecimalTwo(float value) {
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 去掉小数末尾的 0 和小数点："1.50" 为 "1.5"，"2.0" 为 "2" */
	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are trimmed, so "100" stays "100" and
		// is not cut to "1".
		if (s != null && s.indexOf('.') > 0) {
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return s;
	}

	/**
	 * 数字文字除以 divisor（0 表示不除）后保留至多 scale 位小数；不是数字时为 ""
	 */
	public static String getStringFromNumber(String number, int scale, int divisor) {
		try {
			BigDecimal value = new BigDecimal(number.trim());
			if (divisor != 0) {
				value = value.divide(new BigDecimal(divisor));
			}
			// Example: "123456" with scale 2 and divisor 10000 gives 12.3456, rounded to 12.35;
			// "150000" gives 15.00, trimmed to "15".
			value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
			return subZeroAndDot(value.toPlainString());
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- 时间

	/** 毫秒数显示为 "mm:ss"，满一小时为 "h:mm:ss" */
	public static String milliSecondsToDefaultTimer(long milliSeconds) {
		// Example: 3725000 ms is 3725 s, so h = 1, m = 2, s = 5 and the text is "1:02:05"; 65000
		// ms gives "01:05".
		long total = milliSeconds / 1000;
		long h = total / 3600;
		long m = total % 3600 / 60;
		long s = total % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** 秒数显示为时长，如 "1分15秒" */
	public static String formatTime(String seconds) {
		// Minutes appear from 60 s on and hours from 3600 s on: "75" gives "1分15秒", "3600" gives
		// "1小时0分0秒", "45" gives "45秒".
		long total = toLong(seconds);
		StringBuilder sb = new StringBuilder();
		if (total >= 3600) {
			sb.append(total / 3600).append("小时");
		}
		if (total >= 60) {
			sb.append(total % 3600 / 60).append("分");
		}
		sb.append(total % 60).append("秒");
		return sb.toString();
	}

	/** 时间戳（秒）显示为：今天 "HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd" */
	public static String getTime(long seconds) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(seconds * 1000);
		String pattern;
		// Year is compared before day of year, so the same day number in another year still shows
		// the full date.
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd";
		} else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time.getTime());
	}

	/**
	 * 时间戳（秒）显示为距今多久："刚刚"、"n分钟前"、"n小时前"、"n天前"；满 30 天时 showDate 为 true 显示日期，否则为 "n个月前"
	 */
	public static String getStandardDate(int seconds, boolean showDate) {
		// A timestamp in the future gives a negative difference and reads "刚刚". Example: 90 s ago
		// gives "1分钟前"; 45 days ago without showDate gives "1个月前".
		long diff = System.currentTimeMillis() / 1000 - seconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 24 * 3600L) {
			return diff / (24 * 3600) + "天前";
		} else if (showDate) {
			// The long multiplier keeps seconds × 1000 from overflowing int.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
		}
		return diff / (30 * 24 * 3600L) + "个月前";
	}

	/** 时间戳（秒）显示为 "yyyy-MM-dd"；不是数字的文字原样返回 */
	public static String formatYearMonthDay(String time) {
		return formatTimestamp(time, "yyyy-MM-dd");
	}

	/** 时间戳（秒）显示为 "yyyy-MM"；不是数字的文字原样返回 */
	public static String formatYearMonth(String time) {
		return formatTimestamp(time, "yyyy-MM");
	}

	private static String formatTimestamp(String time, String pattern) {
		// Null returns "", and other non-digit text is returned unchanged.
		if (!isNumeric(time)) {
			return time == null ? "" : time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
	}

	/** 上牌时间 "2015-06"（或 "2015-06-01"）显示为 "2015年6月上牌"；空为 "" */
	public static String getChinese(String cardTime) {
		if (TextUtils.isEmpty(cardTime)) {
			return "";
		}
		// Example: "2015-06" splits into "2015" and "06", and toInt drops the leading zero, giving
		// "2015年6月上牌". Text without a dash gives "2015年上牌".
		String[] parts = cardTime.split("-");
		StringBuilder sb = new StringBuilder(parts[0]).append("年");
		if (parts.length > 1) {
			sb.append(toInt(parts[1])).append("月");
		}
		return sb.append("上牌").toString();
	}

	/** 取前四个字符（不足四个时取全部） */
	public static String getfourChar(String str) {
		if (str == null) {
			return "";
		}
		return str.length() > 4 ? str.substring(0, 4) : str;
	}

	// ---------------------------------------------------------------- 文件

	/** 缓存目录：外部缓存目录，不可用时为内部缓存目录 */
	public static File getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		// The external cache directory is null when external storage is unavailable.
		return dir != null ? dir : context.getCacheDir();
	}

	/**
	 * Reads the whole file into memory and decodes it as UTF-8; the stream is closed even when
	 * reading fails.
	 */
	public static String readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeFileData(Context context, File file, String data) throws IOException {
		// Replaces any existing content of the file, writing the text as UTF-8.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
