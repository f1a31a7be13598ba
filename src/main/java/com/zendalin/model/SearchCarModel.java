/*
 * Holds the criteria of a car search: each instance field carries a value, and the static constant
 * beside it names the request parameter that value goes under.
 */
package com.zendalin.model;

public class SearchCarModel {
	public String keyWordstr="";
	public static final String keyword = "keyword";
	//价格
	public String priceStr="";
	public static final String price="price";
	//用作二手车新增的时间
	public String timeStr="";
	public static final String time="time";
	//用作品牌
	public String makeStr="";
	public static final String make="brand_id";
	//用作车系
	public String familyStr="";
	public static final String family="series_id";
	//用作型号
	public String vehicleStr="";
	public static final String vehicle="model_id";
	//查询类型
	public String queryType="";
	public static final String query_type="query_type";
	//用作分页请求
	public int startnum;
	public int endnum;
	
	public String statusStr="";
	public static final String status = "status";
	
	public static final String start="start";
	public static final String end="end";
	public UserInfoModel userInfo;
}
