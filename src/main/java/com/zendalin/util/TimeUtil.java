/*
 * Opens date and time picker dialogs and converts between Unix timestamps, Date values and
 * formatted strings. The pickers open on today, or on 08:30 for time, and report the choice either
 * into a TextView or to a caller's listener. The formatters use the device's local time zone, and
 * the parsing helpers return an empty string or 0 instead of throwing.
 */
package com.zendalin.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * @description  时间转换工具类<br/>  
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/**
	 * Opens on today and writes the pick as year-month-day without zero padding; Calendar months
	 * are 0-based, hence month + 1, so the fifth of March gives "Y-3-5".
	 */
	public static Dialog selectDateDialog(final Context context, final TextView view){
		final Calendar c = Calendar.getInstance();
	    Dialog dialog = new DatePickerDialog(
	    		context,
	            new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	                	String result = year + "-" + (month + 1) + "-" + dayOfMonth;
	                	view.setText(result);
	                }
	            }, 
	            c.get(Calendar.YEAR),
	            c.get(Calendar.MONTH),
	            c.get(Calendar.DAY_OF_MONTH)
	    );
	    
	    return dialog;
	}
	
	/**
	 * Same as selectDateDialog but writes only year-month, e.g. "Y-3"; the chosen day is ignored.
	 */
	public static Dialog selectDateDialog2(final Context context, final TextView view){
		final Calendar c = Calendar.getInstance();
	    Dialog dialog = new DatePickerDialog(
	    		context,
	            new DatePickerDialog.OnDateSetListener() {
	                @Override
	                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	                	String result = year + "-" + (month + 1);
	                	view.setText(result);
	                }
	            }, 
	            c.get(Calendar.YEAR),
	            c.get(Calendar.MONTH),
	            c.get(Calendar.DAY_OF_MONTH)
	    );
	    
	    return dialog;
	}
	
	public static void showDatePicker(Context context, OnDateSetListener callBackListener){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		DatePickerDialog pickerDilog = new DatePickerDialog(context, callBackListener, cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// The dialog is passed as its own positive-button listener, so a tap goes through
		// DatePickerDialog.onClick, which reports the date to callBackListener.
		pickerDilog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), pickerDilog);
		pickerDilog.show();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void showDatePicker(Context context, OnDateSetListener callBackListener, long maxTime, long minTime){
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		DatePickerDialog pickerDilog = new DatePickerDialog(context, callBackListener, cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		DatePicker dp = pickerDilog.getDatePicker();
		// Each bound applies only when it is above 0 and the device is on Honeycomb or later,
		// since setMinDate and setMaxDate need API 11; a value of 0 leaves that side unbounded.
		if (minTime > 0 && Car273Util.hasHoneycomb())
			dp.setMinDate(minTime);
		if (maxTime > 0 && Car273Util.hasHoneycomb())
			dp.setMaxDate(maxTime);
		pickerDilog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), pickerDilog);
		pickerDilog.show();
	}
	
	public static void showTimePicker(Context context, OnTimeSetListener callBackListener){
		// Starts at 08:30 in 24-hour mode, not at the current time.
		TimePickerDialog pickerDialog = new TimePickerDialog(context, callBackListener, 8, 30, true);
		pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), pickerDialog);
		pickerDialog.show();
	}
	
	/**
	 * 时间转换
	 * 第一个参数代表的是获取的时间戳
	 * @param unixDate
	 * @return
	 */
	public static String getDate(String unixDate){
		// Input is Unix seconds, scaled to milliseconds; e.g. "60" becomes 60000 ms, one minute
		// past the epoch in local time. An unparseable input leaves unixLong at 0 and so formats
		// the epoch instead of returning an empty string.
		SimpleDateFormat fm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long unixLong = 0;
		String date = "";
		try {
			unixLong = Long.parseLong(unixDate) * 1000;
		} catch (Exception ex) {
		}
		try {
			date = fm2.format(unixLong);
		} catch (Exception ex) {
		}
		return date.toString();
	}

	public static String getTime(String unixDate) {
		// Unlike getDate, an empty input or a parse failure returns "".
		if(TextUtils.isEmpty(unixDate))
			return "";
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		try {
			long unixLong = Long.parseLong(unixDate) * 1000;
			fm.format(unixLong);
			time = fm.format(unixLong);
		} catch (Exception ex) {
		}

		return time;

	}

	public static String GetNowTimeAndDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		// Produces "yyyy-MM-dd HH:mm:ss" from two separate Date objects.
		return sdf.format(new Date()) + " " + sdf2.format(new Date());
	}

	public static String GetNowTime() {

		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		// NotificationUtil uses this HH:mm:ss string as a notification tag.
		return  sdf2.format(new Date());
	}

	public static String GetNowDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}
	
	public static String GetNowTimeAndDate(final Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date) + " " + sdf2.format(date);
	}
	
	public static String GetTimeDateForFileName() {
		// Epoch milliseconds as a decimal string.
		return String.valueOf(new Date().getTime());
	}

	/**
	 * A date longer than 9 characters loses its first 5 ("YYYY-"), and a time longer than 7 keeps
	 * only "HH:mm", so "YYYY-MM-DD" and "HH:mm:ss" give "MM-DD  HH:mm". The two spaces are added
	 * even when both parts are skipped.
	 */
	public static String dealTime(String date, String time){
		String result = "";
		if (date.length() > 9){
			result = result + date.substring(5, date.length());
		}
		
		result = result + "  ";
		
		if (time.length() > 7){
			result = result + time.substring(0, 5);
		}
		
		return result;
	}
	
	/**
	 * 将字符串日期转成long
	 * @param date
	 * @return
	 */
	public static Long getDateParseLong(String date){
		// Returns 0 when the text before the first space is empty, e.g. "" or " 10:00".
		if (TextUtils.isEmpty(date.split(" ")[0]))
			return Long.parseLong("0");
			
		// The pattern needs hours and minutes, so a bare "yyyy-MM-dd" fails to parse and gives 0;
		// text after the minutes, such as ":ss", is ignored because parse stops once the pattern
		// is matched.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d;
		try {
			d = sdf.parse(date);
			return d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Long.parseLong("0");
	}
}
