/*
 * Names the District table, its columns and two queries, and carries one district row with a
 * numeric id and parent city.
 */
package com.zendalin.model;

public class DistrictModel {
	/**
	 * Selects District rows for the bound CITY id, sorted by SPELL.
	 */
	public static final String SEARCH_CITY = "select * from District where CITY = ? order by SPELL;";
	public static final String SEARCH_District_NAME = "select * from District where ID = ?;";
	public static final String ID = "ID";
	public static final String Name = "NAME";
	public static final String City = "CITY";
	public static final String Spell = "SPELL";
	public static final String TABLE_NAME = "District";
    public int id;
    public String name;
    public int city;
    public String spell;
	public DistrictModel(int id, String name, int city, String spell) {
		   this.id=id;
		   this.name=name;
		   this.city=city;
		   this.spell=spell;
	  }
}
