/*
 * Holds the request address prefix and the interface names appended to it, and describes the build
 * by the server that HttpGlobleData.serverURL names. URL_API is a static final, so it takes
 * serverURL's value once, when this class is initialised.
 */
package com.zendalin.api;

import android.content.Context;

import com.zendalin.globleData.HttpGlobleData;

/**
 * 接口地址与 HttpModel 使用的接口名
 */
public class RequestUrl {

	/** 正式服务器地址，打包说明以此区分 */
	private static final String RELEASE_SERVER = "https://mbsapi.usedcars.example";

	/** 接口地址前缀，后接接口名 */
	public static final String URL_API = HttpGlobleData.serverURL + "/";

	/** 4S 保养查询页面 */
	public static final String SEARCH_4S = "https://app.service.example/4sSearch";

	/** 门店订单列表 */
	public static final String GET_DEPT_ORDER_LIST = "order.deptOrderList";

	/** 订单收款记录 */
	public static final String GET_ORDER_PAYMENT_LIST = "order.paymentList";

	/** 加盟订单列表 */
	public static final String JOIN_ORDER_ORDERLIST = "joinOrder.orderList";

	/**
	 * 安装包说明：连接的不是正式服务器时返回所连的服务器地址，否则为空
	 */
	public static String getPackageDescription(Context context) {
		// Only an exact text match counts as the release server, so an address that differs even
		// by a trailing slash gets the server line.
		if (RELEASE_SERVER.equals(HttpGlobleData.serverURL)) {
			return "";
		}
		return "服务器: " + HttpGlobleData.serverURL;
	}
}
