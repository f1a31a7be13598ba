/*
 * Supplies the fixed mileage filter options and builds the matching label from a key, so each
 * listed Id yields the same text as its entry.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class RunKmModel {
	public String Id;
	public String name;
	
	public RunKmModel(String id, String name){
		this.Id = id;
		this.name = name;
	}
	/**
	 * Ids are mileage in ten-thousand km, e.g. "5" gives "5万公里以下"; 4, 6, 8 and 9 are not offered.
	 */
	public static ArrayList<RunKmModel> getData() {
		ArrayList<RunKmModel> data = new ArrayList<RunKmModel>();
		RunKmModel item =new RunKmModel("1", "1万公里以下"); 
		data.add(item);
		
		item =new RunKmModel("2", "2万公里以下"); 
		data.add(item);
		
		item =new RunKmModel("3", "3万公里以下"); 
		data.add(item);
		
		item =new RunKmModel("5", "5万公里以下"); 
		data.add(item);
		item =new RunKmModel("7", "7万公里以下"); 
		data.add(item);
		item =new RunKmModel("10", "10万公里以下"); 
		data.add(item);
		return data;
	}
	
	public static String getName(String k){
		// A null or empty key gives "" instead of a label.
		if (k == null || k.equals("")) {
			return "";
		}
		return k + "万公里以下";
	}
}
