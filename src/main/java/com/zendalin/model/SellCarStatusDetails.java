package com.zendalin.model;

import java.io.Serializable;

/**
 * 状态详情 of a car for sale (gson reads the detail's "status_details"): type 1 a failure, 2 a
 * warning, and its text.
 */
public class SellCarStatusDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String text = "";

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
