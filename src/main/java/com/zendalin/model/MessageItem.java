/*
 * Holds one message's fields as read from the server, with a getter and a setter for each. The ids
 * and time are longs, the price is a float, the type and self fields are ints, read is a boolean,
 * and the text fields start as "".
 */
package com.zendalin.model;

import java.io.Serializable;

/**
 * 消息: what the message, business and verify lists share. infoId names the car it is about
 * ("S..." a car for sale, else a buy request); businessType is the message's "type" for answer
 * and business messages.
 */
public class MessageItem implements BaseType, Serializable {
	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title = "";
	/**
	 * createTime is a plain long, and this class fixes no unit for it.
	 */
	private long createTime;
	private String brand = "";
	private String carId = "";
	private String infoId = "";
	private float price;
	/**
	 * Starts false, so a message counts as unread until setRead(true).
	 */
	private boolean read = false;
	/**
	 * Both type fields are 0 when not set.
	 */
	private int messageType;
	private int businessType;
	/**
	 * isSelf is kept as an int, not a boolean, and is 0 when not set.
	 */
	private int isSelf;
	/**
	 * oldValue and updateValue start as "", so a screen that shows both gets no null unless a
	 * setter passes one.
	 */
	private String oldValue = "";
	private String updateValue = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public int getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getUpdateValue() {
		return updateValue;
	}

	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}
}
