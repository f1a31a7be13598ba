/*
 * Holds a used-car valuation result: a type and header, the price, model name, used and new price
 * ranges, transfer fee, mileage and a key, all strings defaulting to "". It also holds three lists
 * that default to null. Values are set and read through plain accessors, and the class is
 * Serializable with a fixed serialVersionUID.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 二手车评估Model
 */
public class PriceAssessModel implements BaseType, Serializable {
	private static final long serialVersionUID = -7500360938743465446L;
	/**评估结果类型*/
	private String type = "";  
	/**评估结果类型头*/
	private String head = ""; 
	/**二手车评估结果*/
	private String price = "";
	/**名称*/
	private String modelName = "";
	/**二手车售价区间*/
	private String price_range = "";
	/**新车价格区间*/
	private String price_c_range = "";
	/**转让费*/
	private String transPrice = "";
	/**里程*/
	private String kilometer = "";
	/**key*/
	private String key = "";
	
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getPrice_range() {
		return price_range;
	}
	public void setPrice_range(String price_range) {
		this.price_range = price_range;
	}
	public String getPrice_c_range() {
		return price_c_range;
	}
	public void setPrice_c_range(String price_c_range) {
		this.price_c_range = price_c_range;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show in this
	 * model; null until it is set.
	 */
	public ArrayList<HashMap<String, String>> getNew_price_links() {
		return new_price_links;
	}
	public void setNew_price_links(
			ArrayList<HashMap<String, String>> new_price_links) {
		this.new_price_links = new_price_links;
	}
	public ArrayList<HashMap<String, String>> getOther_price_links() {
		return other_price_links;
	}
	public void setOther_price_links(
			ArrayList<HashMap<String, String>> other_price_links) {
		this.other_price_links = other_price_links;
	}
	public ArrayList<SellCarModel> getEvaluate_suggest_car() {
		return evaluate_suggest_car;
	}
	public void setEvaluate_suggest_car(ArrayList<SellCarModel> evaluate_suggest_car) {
		this.evaluate_suggest_car = evaluate_suggest_car;
	}
	/**预估价格链接*/
	private ArrayList<HashMap<String, String>> new_price_links = null;
	/**合作商的链接*/
	private ArrayList<HashMap<String, String>> other_price_links = null;
	/**按地域搜索同等车型数据*/
	private ArrayList<SellCarModel> evaluate_suggest_car = null;
	
	public String getKilometer() {
		return kilometer;
	}
	public void setKilometer(String kilometer) {
		this.kilometer = kilometer;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTransPrice() {
		return transPrice;
	}
	public void setTransPrice(String transPrice) {
		this.transPrice = transPrice;
	}
	/**
	 * Static accessor of the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
