/*
 * Names the car_model table, its columns and the SQL queries over it, and carries one model row as
 * four public string fields.
 */
package com.zendalin.model;

public class CarVehicleModel {
	/**
	 * Binds brand_id then series_id and lists the newest model_year first; the _YEAR form adds a
	 * third parameter that caps model_year inclusively.
	 */
	public static final String SEARCH_VEHICLE = "select * from car_model WHERE brand_id = ? AND series_id=? order by model_year desc;";
	public static final String SEARCH_VEHICLE_YEAR = "select * from car_model WHERE brand_id = ? AND series_id=? AND model_year <=?  order by model_year desc;";
	/**
	 * Looks up a model id by vehicle_key. SEARCH_VEHICLE_Name goes the other way, from id to
	 * sale_name, the column that Name below names.
	 */
	public static final String SEARCH_VEHICLE_ID = "select id from car_model WHERE vehicle_key = ? ;";
    public static final String SEARCH_VEHICLE_Name = "select sale_name from car_model WHERE id = ? ;";
	public static final String ID = "id";
	public static final String BrandID = "brand_id";
	public static final String SeriesID = "series_id";
	public static final String ModelID = "model_id";
	public static final String ModelName = "model_name";
	public static final String Name = "sale_name";
	public static final String TABLE_NAME = "car_model";
	public static final String ProduceYear = "model_year";

	public String modelID = null;
	public String brandID = null;
	public String seriesID = null;
	public String name = null;

	public CarVehicleModel(String modelID, String brandID, String seriesID,
			String name) {
		this.modelID = modelID;
		this.brandID = brandID;
		this.seriesID = seriesID;
		this.name = name;
	}
}
