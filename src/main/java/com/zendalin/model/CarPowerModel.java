/*
 * Supplies a fixed list of engine displacement ranges as id and label pairs, and a lookup from an
 * id string to a label.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class CarPowerModel {
    public String Id;
    public String name;
    public CarPowerModel(String Id,String name){
        this.Id=Id;
        this.name=name;
    }
    /**
     * Builds a new list on each call in ascending range order, so callers may change it freely.
     */
    public static ArrayList<CarPowerModel> getData(){
        ArrayList<CarPowerModel> data=new ArrayList<>();
        CarPowerModel item=new CarPowerModel("0009","1.0以下");
        data.add(item);
        CarPowerModel item1=new CarPowerModel("1015","1.0-1.5");
        data.add(item1);
        CarPowerModel item2=new CarPowerModel("1620","1.6-2.0");
        data.add(item2);
        CarPowerModel item3=new CarPowerModel("2130","2.1-3.0");
        data.add(item3);
        CarPowerModel item4=new CarPowerModel("3099","3.0以上");
        data.add(item4);
        return data;
    }
    /**
     * Compares Id against fixed strings in turn, so "2130" gives "2.1-3.0". Any unmatched id gives
     * "", and a null Id throws NullPointerException.
     */
    public static String getName(String Id){
        return   Id.equals("9")?"1.0以下"
                :Id.equals("1015")?"1.0-1.5"
                :Id.equals("1620")?"1.6-2.0"
                :Id.equals("2130")?"2.1-3.0"
                :Id.equals("3099")?"3.0以上":"";
    }
}
