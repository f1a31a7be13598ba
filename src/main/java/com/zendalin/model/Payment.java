/*
 * Read-only view of one payment record: the class has getters only, so values arrive through Gson
 * deserialization, with snake_case keys mapped to camelCase fields.
 */
package com.zendalin.model;

import com.google.gson.annotations.SerializedName;

public class Payment {
	private int type;//类型
	private String fee;
	@SerializedName("apply_type")
	private String applyType;
	@SerializedName("payee_realname")
	private String payeeRealName;//收款人实名
	@SerializedName("payee_bank")
	private String payeeBank;//收款人银行卡号
	/**
	 * A long, so an absent trans_time reads as 0, while the amounts fee and handling_fee stay
	 * strings and come back null when absent.
	 */
	@SerializedName("trans_time")
	private long transTime;//划账时间
	@SerializedName("pay_channel")
	private String payChannel;//付款渠道
	@SerializedName("car_type")
	private String carType;//车类型
	@SerializedName("handling_fee")
	private String handlingFee;//手续费
	public int getType() {
		return type;
	}
	public String getFee() {
		return fee;
	}
	public String getApplyType() {
		return applyType;
	}
	public String getPayeeRealName() {
		return payeeRealName;
	}
	public String getPayeeBank() {
		return payeeBank;
	}
	public long getTransTime() {
		return transTime;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public String getCarType() {
		return carType;
	}
	public String getHandlingFee() {
		return handlingFee;
	}
	

}
