/*
 * Describes one payment channel read from JSON; channel_name, channel_detail and trade_type are
 * mapped by @SerializedName, while disabled and t0 are bound under their own names.
 */
package com.zendalin.model;

import com.google.gson.annotations.SerializedName;

public class PayChannel {
	@SerializedName("channel_name")
	private String channelName;
	@SerializedName("channel_detail")
	private String channelDetail;
	/**
	 * Kept as a String, so any flag test is a string comparison by the caller; an absent key gives
	 * null.
	 */
	private String disabled;
	private String t0;
	@SerializedName("trade_type")
	private String tradeType;
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getChannelDetail() {
		return channelDetail;
	}
	public void setChannelDetail(String channelDetail) {
		this.channelDetail = channelDetail;
	}
	public String getDisabled() {
		return disabled;
	}
	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}
	public String getT0() {
		return t0;
	}
	public void setT0(String t0) {
		this.t0 = t0;
	}
	public String getTradeType() {
		return tradeType;
	}
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
	
}
