/*
 * Maps an order JSON object onto fields through Gson @SerializedName, so JSON keys differ from the
 * Java names; for example, the key fee fills total. The *_text getters put fixed labels in front
 * of the raw strings, and the date text comes from Car273Util.formatYearMonthDay.
 */
package com.zendalin.model;

import com.zendalin.util.Car273Util;
import com.google.gson.annotations.SerializedName;

public class Order {
	private String id;
	@SerializedName("order_no")
	private String order_id;
	@SerializedName("fee")
	private String total;// 总额
	@SerializedName("received_fee")
	private String pays;// 已付
	@SerializedName("unreceived_fee")
	private String remains;// 剩余
	@SerializedName("create_time")
	private String order_time;
	/**
	 * This field has no annotation, so Gson reads the key status as it is; an absent key leaves 0.
	 */
	private int status;
	@SerializedName("car_number")
	private String plate;// 车牌号
	/**
	 * status_text, contract_status and expireStatus have getters but no setters here, so their
	 * values come in through deserialization.
	 */
	@SerializedName("status_name")
	private String status_text;// 订单状态
	private int contract_status;// 合同状态
	@SerializedName("expire_status")
	private int expireStatus;// 到期状态
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getRemains() {
		return remains;
	}
	public void setRemains(String remains) {
		this.remains = remains;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getPays() {
		return pays;
	}
	public void setPays(String pays) {
		this.pays = pays;
	}
	
	public String getPays_text() {
		return "已收金额：￥"+pays;
	}
	
	public String getTotal_text() {
		return "订单金额：￥"+total;
	}
	
	/**
	 * As with the other text getters, a null field prints as "null" after the label.
	 */
	public String getRemains_text() {
		return "未收金额：￥"+remains;
	}
	public String getStatus_text() {
		return status_text;
	}
	public String getOrder_time_text() {
		return Car273Util.formatYearMonthDay(order_time);
	}
	
	/**车牌号*/
	public String getPlate_text() {
		return plate;
	}
	
	/**订单号*/
	public String getOrder_id_text() {
		return "订单号："+order_id;
	}
	
	/**到期状态*/
	public int getExpireStatus() {
		return expireStatus;
	}
	
	/**合同状态*/
	public int getContract_status() {
		return contract_status;
	}
}
