package com.zendalin.huishoukuan.entities;

/**
 * One key of the pay keyboard: a printable key (type 4097, the default) writes its text, 4098
 * deletes, 4099 clears. A key with a drawable shows it instead of text.
 */
public class Key extends BaseEntity {

	private int type = 4097;
	private String key = "";
	private int drawableId = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}
