/*
 * Names the car_brand table and its columns, holds the SQL used to query it, and carries one brand
 * row as an id, a name and a short spelling.
 */
package com.zendalin.model;

public class CarBrandModel {
	
	
	public static final String TABLE_NAME="car_brand";
	/**主键*/
	public static final String _id = "id";
	/**品牌名称*/
	public static final String _Name = "name";
	/**
	 * The brand queries sort on this column. SEARCH_BRIND needs one type_id argument and returns
	 * only brands that have a series of that type with status 1.
	 */
	public static final String _Spell="short_spell";
	
	/**所有品牌查找*/
	public static final String SEARCH_ALL_BRIND="select *from car_brand ORDER BY short_spell;";
	/**按车辆类型查找品牌*/
	public static final String SEARCH_BRIND="select *from car_brand where id in (select brand_id from car_series where status=1 and type_id = ?) ORDER BY +short_spell;";
	
	/**查找品牌的名称*/
	public static final String SEARCH_BRIND_Name="select name from car_brand where  id=?;";
	
	
	
	public CarBrandModel(String brandID,String name,String spell){
		this.brandID=brandID;
		this.name=name;
		this.spell=spell;
	}
	
	
	public String brandID;
	public String name;
	public String spell;
}
