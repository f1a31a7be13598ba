package com.zendalin.model;

/**
 * 回访记录 (gson reads sale.callbackList): its time and its detail.
 */
public class Callback {
	private String time = "";
	private String detail = "";

	public String getTime() {
		return time;
	}

	public String getDetail() {
		return detail;
	}
}
