/*
 * Maps order-detail JSON through Gson: fee, brokerage and received_fee fill three money values
 * kept as text, and status fills orderStatus.
 */
package com.zendalin.model;

import com.google.gson.annotations.SerializedName;

public class OrderDetailsOrder {
	@SerializedName("fee")
	private String orderMoney;
	@SerializedName("brokerage")
	private String serviceMoney;
	@SerializedName("received_fee")
	private String payedMoney;
	/**
	 * A missing status key leaves the int at 0, which cannot be told apart from a status of 0 that
	 * was sent.
	 */
	@SerializedName("status")
	private int orderStatus;
	public String getOrderMoney() {
		return orderMoney;
	}
	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}
	public String getServiceMoney() {
		return serviceMoney;
	}
	public void setServiceMoney(String serviceMoney) {
		this.serviceMoney = serviceMoney;
	}
	public String getPayedMoney() {
		return payedMoney;
	}
	public void setPayedMoney(String payedMoney) {
		this.payedMoney = payedMoney;
	}
	public int getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
	

}
