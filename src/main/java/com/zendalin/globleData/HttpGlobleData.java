/*
 * Holds server endpoints and numeric codes for network results, car-source status filters and add
 * or update actions. The base URL is read from the system property car273.server, falling back to
 * a built-in default, and each endpoint is that base plus a path.
 */
package com.zendalin.globleData;

public class HttpGlobleData {

	public static final int NET_WORK_SUCC = 0;

	public static final int NET_WORK_FAIL = 1;

	public static final double version = 2.3;

	/**
	 * Read once at class load, so setting the property afterwards changes neither this value nor
	 * the URLs built from it.
	 */
	public static final String serverURL = System.getProperty("car273.server", "https://mbsapi.usedcars.example");


	// 获取用户信息
	public static final String searchUserTypeURL = serverURL
			+ "/user.getUserRoles";

	// 车源状态
	// 未审核
	public static final int unaudit = 1;

	// 已审核
	public static final int audited = 2;

	// 全部
	public static final int all = 0;

	// 未处理
	public static final int undeal = 3;

	// 已处理
	public static final int dealed = 4;

	// 成交
	public static final int landing = 6;

	// 无更多查询数据
	public static final String noMore = "no more";

	// 超时
	public static final String timeout = "timeout";

	// 查询我的手机(通话记录)
	public static final String searchMyPhoneURL = serverURL
			+ "/phone.phoneList";

	// 查询门店手机(通话记录)
	public static final String searchStorePhoneURL = serverURL
			+ "/phone.phoneList";


	// 来源和用户的ID(是否是业主)
	public static final int owner = 1;

	public static final int salesman = 0;

	public static final String downLoadURL =serverURL+ "/download/android.apk";

	public static final String CrashURL = serverURL +"/log.save";
	//添加
	public static final int addNew = 10;
	//更新
	public static final int update = 11;
	
}
