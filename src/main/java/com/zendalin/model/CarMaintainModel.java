/*
 * Lists the two maintenance options, id '1' for a 4S dealer and '2' for an ordinary repair shop,
 * and maps an id back to its name.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class CarMaintainModel {
	public CarMaintainModel(String id, String name) {
		this.id = id;
		this.name = name;
	}
	public String id;
	public String name;

	/** 获取车辆维修name */
	public static ArrayList<CarMaintainModel> getData() {
		ArrayList<CarMaintainModel> Data = new ArrayList<CarMaintainModel>();
		CarMaintainModel CarMaintain1 = new CarMaintainModel("1", "在4S店维修保养");
		Data.add(CarMaintain1);
		CarMaintainModel CarMaintain2 = new CarMaintainModel("2", "在一般维修店保养");
		Data.add(CarMaintain2);
		return Data;
	}

	public static String getNameById(String id) {

		// null and '' give ''. Any id other than '1', e.g. '7', gives the ordinary repair shop
		// name.
		return id == null ? "" : id.equals("") ? "" : id.equals("1") ? "在4S店维修保养"
				: "在一般维修店保养";
	}
}
