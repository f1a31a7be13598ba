/*
 * Names the City table, its columns and two queries, and carries one city row with a numeric id
 * and province.
 */
package com.zendalin.model;

public class CityModel {
	/**
	 * Binds a province id and sorts by SPELL; SEARCH_CITY_NAME fetches the full row for one ID.
	 */
	public static final String SEARCH_CITY = "select * from City where PROVINCE = ? order by SPELL;";
	public static final String SEARCH_CITY_NAME = "select * from City where ID = ?;";
	public static final String ID = "ID";
	public static final String Name = "NAME";
	public static final String Province = "PROVINCE";
	public static final String Spell = "SPELL";
	public static final String TABLE_NAME = "City";
	public static final String[] DIRECTLY_GOVERNED_CITY={"11","43","52","16"};
    public int id;
    public String name;
    public int province;
    public String spell;
	/**
	 * Sets all four fields; province holds the parent province id that SEARCH_CITY filters on.
	 */
	public CityModel(int id,String name,int province,String spell)
	  {
		   this.id=id;
		   this.name=name;
		   this.province=province;
		   this.spell=spell;
	  }
}
