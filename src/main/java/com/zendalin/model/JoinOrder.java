/*
 * Carries an order record with every value kept as a String, and builds labelled display strings
 * for the order number, the amounts and the creation date. The *_text getters only join a fixed
 * label to the raw field, so a null field shows as "null" in the output. No field has a
 * serialization annotation, so each is known by its own name.
 */
package com.zendalin.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JoinOrder {
	private String create_time;
	private String city;
	private String status_name;//状态
	private String id;//订单id
	private String name;//申请人姓名
	private String order_no;//订单号
	private String fee;//订单金额
	private String usable_fee;//订单可用金额
	private String received_fee;//已收金额	
	private String contract_no;//合同编号
	private String contract_pic;	
	private String telephone;	
	private String province;
	private String sign_date;
	private String leasing_manager;
	private String status;
	private String create_user_id;
	private String unreceived_fee;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getUsable_fee() {
		return this.usable_fee;
	}
	public void setUsable_fee(String usable_fee){
		this.usable_fee = usable_fee;
	}
	public String getReceived_fee() {
		return received_fee;
	}
	/**
	 * Writes received_fee, which getReceived_fee and getReceived_fee_text read.
	 */
	public void setReceived_free(String received_free) {
		this.received_fee = received_free;
	}
	public String getContract_no() {
		return contract_no;
	}
	public void setContract_no(String contract_no) {
		this.contract_no = contract_no;
	}
	public String getContract_pic() {
		return contract_pic;
	}
	public void setContract_pic(String contract_pic) {
		this.contract_pic = contract_pic;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getSign_date() {
		return sign_date;
	}
	public void setSign_date(String sign_date) {
		this.sign_date = sign_date;
	}
	public String getLeasing_manager() {
		return leasing_manager;
	}
	public void setLeasing_manager(String leasing_manager) {
		this.leasing_manager = leasing_manager;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreate_user_id() {
		return create_user_id;
	}
	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}
	public String getUnreceived_fee() {
		return unreceived_fee;
	}
	public void setUnreceived_fee(String unreceived_fee) {
		this.unreceived_fee = unreceived_fee;
	}
	public String getStatus_name() {
		return status_name;
	}
	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}
	
	public String getOrder_no_text() {
		return "订单号："+order_no;
	}
	
	/**
	 * The amount is appended as stored, with no formatting, so "1200.5" appears exactly so after
	 * the label.
	 */
	public String getReceived_fee_text() {
		return "已收金额：￥" + received_fee;
	}
	
	public String getFee_text() {
		return "订单金额：￥" + fee;
	}
	
	/**
	 * unreceived_fee is stored rather than computed from fee and received_fee, so the three can
	 * disagree if they are set separately.
	 */
	public String getUnreceived_fee_text() {
		return "未收金额：￥" + unreceived_fee;
	}
	
	/**
	 * Formats the creation date as yyyy-MM-dd in the default time zone.
	 */
	public String getOrder_time_text() {
		// A fresh formatter on each call means no formatter state is shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// create_time holds whole seconds since the epoch, and appending "000" turns it into
		// milliseconds as text, so "1500000000" becomes 1500000000000. A null, empty or fractional
		// value makes parseLong throw NumberFormatException.
		long time_milles = Long.parseLong(create_time + "000");
		Date order_date = new Date(time_milles);
		return sdf.format(order_date);
	}
}
