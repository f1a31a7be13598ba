package com.landania.pay.sdks.mpos.base;

/**
 * A reader found by the Bluetooth search: its name and its address (the identifier it is opened
 * with).
 */
public class MposDeviceInfo {
	private String name;
	private String identifier;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
