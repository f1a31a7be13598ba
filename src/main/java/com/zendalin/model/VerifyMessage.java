package com.zendalin.model;

/**
 * 审核消息: a message about a car's audit, with the audit's type and, when refused, the reason.
 */
public class VerifyMessage extends MessageItem {
	private static final long serialVersionUID = 1L;

	private int type;
	private String reason = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
