/*
 * Holds one VIN history entry: the VIN, a car description and a display time that the setter
 * converts from the stored SQLite format to a shorter month-day form.
 */
package com.zendalin.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * VIN history model.
 */
public class VINHistoryModel {
	public String vin = null;
	public String car_info = null;
	public String date_time = null;
	
	public static final String SQLITE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT = "MM-dd HH:mm";

	public VINHistoryModel() {
	}

	/**
	 * date_time stays null with this constructor.
	 */
	public VINHistoryModel(String vin, String car_info) {
		setVin(vin);
		setCar_info(car_info);
	}

	public VINHistoryModel(String vin, String car_info, String date_time) {
		setVin(vin);
		setCar_info(car_info);
		setDate_time(date_time);
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getCar_info() {
		return car_info;
	}

	public void setCar_info(String car_info) {
		this.car_info = car_info;
	}

	public String getDate_time() {
		return date_time;
	}

	/**
	 * Parses the value with SQLITE_DATE_FORMAT and stores it rewritten in DATE_FORMAT, so the year
	 * and seconds are dropped. A null or unparseable value leaves the field as it was, which is
	 * null for a new object, and a parse failure is only printed.
	 */
	public void setDate_time(String date_time) {
		if (date_time != null) {
			SimpleDateFormat sqlSdf = new SimpleDateFormat(SQLITE_DATE_FORMAT,
					Locale.CHINA);
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,
					Locale.CHINA);

			Date date;
			try {
				date = sqlSdf.parse(date_time);
				this.date_time = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns just the VIN and the car description, in that order; the time is not included.
	 */
	public String[] toStringArray() {
		return new String[] { getVin(), getCar_info() };
	}
}
