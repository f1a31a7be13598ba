/*
 * Row of the Province table, with the column names and two SQL queries as constants; the
 * constructor takes values already read from a row.
 */
package com.zendalin.model;

/**
 * 省Model
 */
public class ProvinceModel {
	public static final String TABLE_NAME = "Province";
	public static final String ID = "ID";
	public static final String Name = "DOMAIN_NAME";
	public static final String Spell = "SPELL";
	public static final String SEARCH_PROVINCE = "select * from Province ORDER BY SPELL;";
	/**
	 * Has one ? placeholder, which is bound to the province ID.
	 */
	public static final String SEARCH_PROVINCE_NAME = "select * from Province where ID=?;";
	public int id;
	public String name;
	public String spell;
	public ProvinceModel(int id,String name,String spell){
		this.id = id;
		this.name = name;
		this.spell = spell;
	}
}
