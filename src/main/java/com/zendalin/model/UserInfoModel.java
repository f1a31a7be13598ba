/*
 * Mutable holder for a user's account, location, role and department fields, all public and filled
 * directly by other code, with a few defaults already set.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class UserInfoModel {
	public int errorCode;
	public String errorMessge;
	public String userID;
	public String uid;
	public String password ;
	public String cityId ;
	public String cityName;
	public String userPhone;
	public String roleName;
	public String hzfMobile = "";
	public String avatar;
	public String car_friend = "0";
	public String car_tao = "1";
	
	/**
	 * Starts at IS_HZF_NOT_SURE (2) until some code assigns a known value.
	 */
	public int isHzf = IS_HZF_NOT_SURE;
	
	public static final int IS_HZF_NOT_SURE = 2;
	
	public static final int SALERMAN = 28;
	public static final int DIRECTOR = 165;
	public static final int STORE_OWNER = 27;
	public static final int STORE_SECRETARY = 26;

	/**
	 * The default 0 equals none of the role constants above, so an unset role matches no role
	 * check.
	 */
	public int roleID = 0;
	
	public String servicePromise;
	
	public String deptID ;
	public String deptName;
	
	public String provinceId;
	public String provinceName;
	
	public String shareUser;
	
	// 经理角色的下属销售列表
	public ArrayList<String> salersIDList;
	public ArrayList<String> salersNameList;
	
	public String realNAME;
	public String passport;

	public UserInfoModel() {
	}

	/**
	 * Only userID and password are set here; every other field keeps its default.
	 */
	public UserInfoModel(String userID, String password) {
		this.userID = userID;
		this.password = password;
	}

}
