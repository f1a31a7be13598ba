/*
 * Holds the string keys for call records, such as caller, number, recording URL, call time and
 * length, plus title, photo and error keys.
 */
package com.zendalin.nodes;

/**
 * 通话记录类
 */
public class PhoneListNodes {
	public static final String autoid = "autoid";
	public static final String sale_id = "sale_id";
	public static final String follower_user = "follower_user";
	public static final String follow_user_name = "follow_user_name";
	public static final String call_phone = "call_phone";
	public static final String audio_URL = "audio_URL";
	public static final String called = "called";
	public static final String calledtotallen = "calledtotallen";
	public static final String calling_time = "calling_time";
	public static final String call_phoneAddr = "call_phoneAddr";

	// Error info
	public static final String errorMessge = "errorMessge";
	public static final String title = "title";
	public static final String photo = "photo";
	public static final String is_self = "is_self";
	/**
	 * The value is "errcode" here, while UserInfoNodes maps its errcode to "errorCode", so the two
	 * constants are not interchangeable.
	 */
	public static final String errcode = "errcode";
}
