/*
 * Describes one in-app route: the activity to open, an optional base URL, flags saying whether the
 * login passport or user id must be appended to that URL, the passport last written into it, and
 * the extras to pass. RouteConfig keeps one long-lived instance per route name, and RouteHelper
 * changes url, passport and paramMap on it during each navigation, so these values carry over
 * between calls.
 */
package com.zendalin.improve.route;

import java.util.HashMap;

public class RouteBean {
	private Class targetActivity;
	private String url;
	private boolean needPassport;
	private boolean needUserName;
	/**
	 * Passport already written into url; RouteHelper compares it with the current one to decide
	 * whether url must be rewritten.
	 */
	private String passport;
	private HashMap<String, Object> paramMap;

	/**
	 * Activity-only route: url stays null and both flags false.
	 */
	public RouteBean(Class targetActivity) {
		this.targetActivity = targetActivity;
	}

	public RouteBean(Class targetActivity, String url, boolean needPassport, boolean needUserName) {
		this.targetActivity = targetActivity;
		this.url = url;
		this.needPassport = needPassport;
		this.needUserName = needUserName;
	}

	public Class getTargetActivity() {
		return targetActivity;
	}

	public void setTargetActivity(Class targetActivity) {
		this.targetActivity = targetActivity;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isNeedPassport() {
		return needPassport;
	}

	public void setNeedPassport(boolean needPassport) {
		this.needPassport = needPassport;
	}

	public boolean isNeedUserName() {
		return needUserName;
	}

	public void setNeedUserName(boolean needUserName) {
		this.needUserName = needUserName;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public HashMap<String, Object> getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	@Override
	public String toString() {
		return "RouteBean{" +
			"targetActivity=" + targetActivity +
			", url='" + url + '\'' +
			", needPassport=" + needPassport +
			", needUserName=" + needUserName +
			", passport='" + passport + '\'' +
			", paramMap=" + paramMap +
			'}';
	}
}
