/*
 * Names the car_series table, its columns and the SQL that reads it, and carries one series row as
 * five public string fields.
 */
package com.zendalin.model;

public class CarSeriesModel {
    /**
     * Each ? is bound in order: brand_id here; brand_id then type_id in SEARCH_Family; id in
     * SEARCH_Family_Name; make_code then family_code in SEARCH_Brand_Series. Sorting on
     * lower(short_spell) makes the order ignore case.
     */
    public static final String SEARCH_All_Family = "select * from car_series WHERE brand_id = ? ORDER BY lower(short_spell);";
    public static final String SEARCH_Family = "select * from car_series WHERE brand_id = ? AND type_id=? ORDER BY lower(short_spell);";
    public static final String SEARCH_Family_Name = "select name from car_series where id=?;";
    public static final String SEARCH_Brand_Series = "select* from car_series where make_code =? AND family_code =?;";
    public static final String ID = "id";
    public static final String BrandID = "brand_id";
    public static final String Name = "name";
    public static final String Spell = "short_spell";
    public static final String TABLE_NAME = "car_series";
    public static final String SeriesID="series_id";
    public static final String TypeID="type_id";
    public static final String MakeCode="make_code";
    public static final String FamilyCode="family_code";
    public static final String ModelID="model_id";
    public static final String ImportID="import_id";
    public static final String VehicleType="vehicle_type";

    /**
     * All five fields start null, and the constructor sets each one in argument order.
     */
    public String brandID = null;
    public String seriesID=null;
    public String typeID=null ;
    public String name = null;
    public String spell = null;

    public CarSeriesModel(String brandID,String seriesID,String typeID, String name, String spell) {
        this.brandID = brandID;
        this.seriesID=seriesID;
        this.typeID=typeID;
        this.name = name;
        this.spell = spell;
    }
}
