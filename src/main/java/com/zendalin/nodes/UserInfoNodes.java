/*
 * Holds the string keys for the user profile and related account fields. Several identifiers
 * differ from their key: uid reads "id", password reads "passwd", user_id reads "account_id" and
 * errcode reads "errorCode". The constant's value, not its name, decides which field is read.
 */
package com.zendalin.nodes;

public class UserInfoNodes {
	//用户信息
	public  static final String data = "data";
	public  static final String role_id = "role_id";
	public  static final String real_name = "real_name";
	public  static final String role_name = "role_name";
	public  static final String photo = "photo";
	/**
	 * Unlike PhoneListNodes.errcode, whose value is "errcode", this one reads "errorCode", the
	 * same text as the errorCode constants in the other key classes.
	 */
	public  static final String errcode = "errorCode";
	public  static final String errorMessge = "errorMessge";
	public  static final String service_promise = "service_promise";
	public  static final String msg = "msg";
	// 用户id
	public  static final String uid = "id";
	// 用户密码
	public  static final String password = "passwd";
	// 小胡子好运通上的手机号
	public  static final String hzf_mobile = "hzf_mobile";
	//市
	public  static final String city = "city";
	// 用户账号id
	public  static final String user_id = "account_id";
	public  static final String province = "province";
	// 经销商名称和deptID
	public  static final String dept_name = "dept_name" ;
	public  static final String dept_id = "dept_id";
	// 共享人
	public static final String share_user = "share_user";
	//小号是不是可以登录HZF
	public static final String is_hzf = "is_hzf";
	
	/**
	 * mobile is a separate key from hzf_mobile above and from telephone below.
	 */
	public static final String mobile = "mobile";
	
	public static final String car_friend = "car_friend";
	
	public static final String url = "url";
	
	public static final String user = "user";
	public static final String telephone = "telephone";	
	
	public static final String version = "version";
	
	public static final String status = "status";
}
