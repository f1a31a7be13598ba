package com.zendalin.model;

import java.io.Serializable;

/**
 * An action offered on a car for sale (gson reads the detail's "operators" and "pop_operators"):
 * its type, button text, whether it runs on the server straight after the alert is confirmed
 * (automatic 1), the alert text and whether its button is disabled (1).
 */
public class Operators implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private String text = "";
	private int automatic;
	private String alert = "";
	private int disabled;

	public Operators(int type, String text, int disabled, String alert, int automatic) {
		this.type = type;
		this.text = text;
		this.disabled = disabled;
		this.alert = alert;
		this.automatic = automatic;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getAutomatic() {
		return automatic;
	}

	public String getAlert() {
		return alert;
	}

	public int getDisabled() {
		return disabled;
	}
}
