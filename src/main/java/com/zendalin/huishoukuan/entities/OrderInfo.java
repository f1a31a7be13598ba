package com.zendalin.huishoukuan.entities;

import java.io.Serializable;

/**
 * 订单收款信息: the order number, the car's plate, the order's total, what is paid and what is
 * still to pay, and its status (all as the server sends them, text).
 */
public class OrderInfo extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String orderId = "";
	private String carPlate = "";
	private String orderSum = "";
	private String orderPay = "";
	private String orderNotPay = "";
	private String status = "";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	public String getOrderSum() {
		return orderSum;
	}

	public void setOrderSum(String orderSum) {
		this.orderSum = orderSum;
	}

	public String getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public String getOrderNotPay() {
		return orderNotPay;
	}

	public void setOrderNotPay(String orderNotPay) {
		this.orderNotPay = orderNotPay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
