/*
 * Maps an order's contract JSON onto fields through gson's @SerializedName keys, e.g. "order_no"
 * into orderNum and "vehicle_brand_id" into brandId. The order number, order time, car number,
 * licence date, status and expiry status have getters only, while the editable fields have setters
 * as well. The nested order and the contract picture list start as empty objects, so they are not
 * null when the JSON leaves them out.
 */
package com.zendalin.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 订单详情 (gson reads the order's contract): the order, the car, the contract and both sides'
 * people. The names are those that the change of the details posts back; carNumberTimeText is
 * the licence date as the user typed it.
 */
public class OrderDetails {
	/**
	 * Each annotation names the JSON key that gson uses for the field below it, both when reading
	 * and when writing.
	 */
	@SerializedName("order_no")
	private String orderNum = "";
	@SerializedName("order_time")
	private String orderTime = "";
	@SerializedName("car_number")
	private String carNumber = "";
	@SerializedName("contract_no")
	private String contractNum = "";
	/**
	 * carNumberTime has only a getter, so a date the user changes is kept beside it rather than
	 * over it.
	 */
	@SerializedName("car_number_time")
	private String carNumberTime = "";
	/**
	 * With no annotation, gson's key is the field name itself; when the JSON lacks that key, the
	 * value stays "" until setCarNumberTimeText is called.
	 */
	private String carNumberTimeText = "";
	@SerializedName("car_kilometers")
	private String carKilometer = "";
	@SerializedName("sale_price")
	private String salePrice = "";
	@SerializedName("seller_name")
	private String sellerName = "";
	@SerializedName("seller_phone")
	private String sellerPhone = "";
	/**
	 * Each side has a tracer and a tracer username, kept as separate strings with their own
	 * setters.
	 */
	@SerializedName("seller_tracer")
	private String sellerTracer = "";
	@SerializedName("seller_tracer_username")
	private String sellerTracerUserName = "";
	@SerializedName("buyer_name")
	private String buyerName = "";
	@SerializedName("buyer_phone")
	private String buyerPhone = "";
	@SerializedName("buyer_tracer")
	private String buyerTracer = "";
	@SerializedName("buyer_tracer_username")
	private String buyerTracerUserName = "";
	/**
	 * The brand, series and model ids are strings here, unlike the int ids of OrderBuild.
	 */
	@SerializedName("vehicle_brand_id")
	private String brandId = "";
	@SerializedName("vehicle_brand")
	private String brandName = "";
	@SerializedName("vehicle_series_id")
	private String seriesId = "";
	@SerializedName("vehicle_series")
	private String seriesName = "";
	@SerializedName("vehicle_model_id")
	private String modelId = "";
	@SerializedName("vehicle_model")
	private String modelName = "";
	/**
	 * Starts as an empty list, so getContractPics has a list even when "contract_pic" is absent.
	 */
	@SerializedName("contract_pic")
	private ArrayList<ImagePathModel> contractPics = new ArrayList<ImagePathModel>();
	/**
	 * The nested order likewise starts as an empty OrderDetailsOrder when "order" is absent.
	 */
	@SerializedName("order")
	private OrderDetailsOrder order = new OrderDetailsOrder();
	/**
	 * Both status codes are ints that stay 0 when their keys are absent, and both have only
	 * getters.
	 */
	@SerializedName("status")
	private int status;
	@SerializedName("expire_status")
	private int expireStatus;

	public String getOrderNum() {
		return orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getContractNum() {
		return contractNum;
	}

	public void setContractNum(String contractNum) {
		this.contractNum = contractNum;
	}

	public String getCarNumberTime() {
		return carNumberTime;
	}

	public String getCarNumberTimeText() {
		return carNumberTimeText;
	}

	public void setCarNumberTimeText(String carNumberTimeText) {
		this.carNumberTimeText = carNumberTimeText;
	}

	public String getCarKilometer() {
		return carKilometer;
	}

	public void setCarKilometer(String carKilometer) {
		this.carKilometer = carKilometer;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerPhone() {
		return sellerPhone;
	}

	public void setSellerPhone(String sellerPhone) {
		this.sellerPhone = sellerPhone;
	}

	public String getSellerTracer() {
		return sellerTracer;
	}

	public void setSellerTracer(String sellerTracer) {
		this.sellerTracer = sellerTracer;
	}

	public String getSellerTracerUserName() {
		return sellerTracerUserName;
	}

	public void setSellerTracerUserName(String sellerTracerUserName) {
		this.sellerTracerUserName = sellerTracerUserName;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerPhone() {
		return buyerPhone;
	}

	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}

	public String getBuyerTracer() {
		return buyerTracer;
	}

	public void setBuyerTracer(String buyerTracer) {
		this.buyerTracer = buyerTracer;
	}

	public String getBuyerTracerUserName() {
		return buyerTracerUserName;
	}

	public void setBuyerTracerUserName(String buyerTracerUserName) {
		this.buyerTracerUserName = buyerTracerUserName;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Returns the held list itself, so adding to it changes this object's pictures.
	 */
	public ArrayList<ImagePathModel> getContractPics() {
		return contractPics;
	}

	/**
	 * Replaces the list reference, and the old list is no longer held.
	 */
	public void setContractPics(ArrayList<ImagePathModel> contractPics) {
		this.contractPics = contractPics;
	}

	/**
	 * Returns the held order object, so changes made through it show here; there is no setter.
	 */
	public OrderDetailsOrder getOrder() {
		return order;
	}

	public int getStatus() {
		return status;
	}

	public int getExpireStatus() {
		return expireStatus;
	}

}
