/*
 * Holds the inputs of an inspection appointment: plate, brand, series and model IDs with the model
 * text, address, appointment time, valuation method and vehicle ID. Numbers are boxed as Integer
 * and Long, so a field that is never set stays null rather than 0.
 */
package com.zendalin.model;

public class OrderCheckModel {
	/**
	 * 车牌号
	 */
	private String carNumber;
	/**
	 * 品牌
	 */
	private Integer brandId;
	/**
	 * 车系
	 */
	private Integer seriesId;
	/**
	 * 车型
	 */
	private Integer modelId;

	/**
	 * 车型字符串
	 */
	private String modelText;

	/**
	 * 车辆所在地
	 */
	private String detailAddress;
	/**
	 * 预约时间
	 */
	private Long orderCheckTime;
	/**
	 * 估价方式
	 */
	private Integer orderCheckType;
	
	/**
	 * 车辆ID
	 */
	private Long carSaleId;
	
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	/**
	 * Boxed getters return null when the field is unset; assigning that result to an int or long
	 * unboxes it and throws NullPointerException.
	 */
	public Integer getBrandId() {
		return brandId;
	}
	public void setBrandId(Integer brandId) {
		this.brandId = brandId;
	}
	public Integer getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(Integer seriesId) {
		this.seriesId = seriesId;
	}
	public Integer getModelId() {
		return modelId;
	}
	public void setModelId(Integer modelId) {
		this.modelId = modelId;
	}
	public String getModelText() {
		return modelText;
	}
	public void setModelText(String modelText) {
		this.modelText = modelText;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public Long getOrderCheckTime() {
		return orderCheckTime;
	}
	public void setOrderCheckTime(Long orderCheckTime) {
		this.orderCheckTime = orderCheckTime;
	}
	public Integer getOrderCheckType() {
		return orderCheckType;
	}
	public void setOrderCheckType(Integer orderCheckType) {
		this.orderCheckType = orderCheckType;
	}
	/**
	 * carSaleId is a Long while the other IDs are Integer, so mixing them needs explicit
	 * conversion.
	 */
	public Long getCarSaleId() {
		return carSaleId;
	}
	public void setCarSaleId(Long carSaleId) {
		this.carSaleId = carSaleId;
	}
	

}
