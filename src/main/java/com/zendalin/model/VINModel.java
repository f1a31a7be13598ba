/*
 * Groups the data for one VIN: its number, a position string, an optional list of car info lines
 * and a list of VINItem detail groups appended through addVINItem.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VINModel implements BaseType,Serializable {
	
	private static final long serialVersionUID = 8567051350522868968L;
	private String VINNumber = "";
	private String position = "";
	/**
	 * Unlike the other fields it starts as null, so readers must check it before use.
	 */
	private List<String> carInfoList = null;
	
	public List<String> getCarInfoList() {
		return carInfoList;
	}

	public void setCarInfoList(List<String> carInfoList) {
		this.carInfoList = carInfoList;
	}

	/**
	 * Static accessor for the serialization id; it returns the constant and touches no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private ArrayList<VINItem> VINItems = new ArrayList<VINItem>();

	public String getVINNumber() {
		return VINNumber;
	}

	public void setVINNumber(String vINNumber) {
		VINNumber = vINNumber;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public ArrayList<VINItem> getVINItems() {
		return VINItems;
	}

	public void setVINItems(ArrayList<VINItem> vINItems) {
		VINItems = vINItems;
	}

	public void addVINItem(VINItem vinItem) {
		this.VINItems.add(vinItem);
	}
	
	
}
