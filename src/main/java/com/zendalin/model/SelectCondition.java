package com.zendalin.model;

import java.io.Serializable;

/**
 * What a web page asks of the brand picker (gson reads it from the page's data): the car type,
 * the title, and the level to pick down to (1 stops at the brand).
 */
public class SelectCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String title;
	private int level;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}
}
