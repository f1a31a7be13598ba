package com.zendalin.model;


/**
 * Pay agreement info: the rate, the agreement text, and whether the user agreed (1).
 */
public class LsyAgree {
	private String rate = "";
	private String content = "";
	private int agreed;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAgreed() {
		return agreed;
	}

	public void setAgreed(int agreed) {
		this.agreed = agreed;
	}

}
