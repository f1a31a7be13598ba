/*
 * Lists the car age ranges as id and name pairs and maps a short age code back to its name.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class CarAgeModel {

	public CarAgeModel(String id, String name) {
		Id = id;
		this.name = name;
	}
	/**车龄Id*/
	public String Id;
	/** 车龄名称 */
	public String name;

	/** 获取车龄列表 */
	public static ArrayList<CarAgeModel> getData() {
		// Builds a new list on every call, with six ranges from '0001' (within a year) to '1099'
		// (over ten years).
		ArrayList<CarAgeModel> data = new ArrayList<CarAgeModel>();
		CarAgeModel CarAge1 = new CarAgeModel("0001", "1年内");
		data.add(CarAge1);
		CarAgeModel CarAge2 = new CarAgeModel("0103", "1-3年");
		data.add(CarAge2);
		CarAgeModel CarAge3 = new CarAgeModel("0305", "3-5年");
		data.add(CarAge3);
		CarAgeModel CarAge4 = new CarAgeModel("0508", "5-8年");
		data.add(CarAge4);
		CarAgeModel CarAge5 = new CarAgeModel("0810", "8-10年");
		data.add(CarAge5);
		CarAgeModel CarAge6 = new CarAgeModel("1099", "10年以上");
		data.add(CarAge6);
		return data;
	}

	public static String getName(String Id) {

		// Recognises '1', '103', '305', '508', '810' and '1099' and returns '' for anything else,
		// e.g. '508' gives '5-8年'. A null Id throws NullPointerException.
		return Id.equals("1") ? "1年内"
				: Id.equals("103") ? "1-3年"
						: Id.equals("305") ? "3-5年"
								: Id.equals("508") ? "5-8年"
										: Id.equals("810") ? "8-10年" : Id
												.equals("1099") ? "10年以上" : "";

	}
}
