/*
 * Lists four seller kinds as id and label pairs with ids "1" to "4", and maps an id back to its
 * label.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class CarSaleModel {
	public String id ;
	public String name;
	public CarSaleModel(String id,String name)
	{
		this.id=id;
		this.name=name;
	}
	/**
	 * Returns a fresh list on each call, in id order.
	 */
	public static ArrayList<CarSaleModel> getData()
	{
		ArrayList<CarSaleModel> Data=new ArrayList<CarSaleModel>();
		CarSaleModel item=new CarSaleModel("1","个人");
        Data.add(item);
		item=new CarSaleModel("2","车商");
		Data.add(item);
		item=new CarSaleModel("3","租赁公司");
		Data.add(item);
		item=new CarSaleModel("4","修理厂");
		Data.add(item);
    	return  Data;
	}

    /**
     * A null, empty or unknown id gives ""; "2" gives the dealer label.
     */
    public  static String getNameId(String id)
    {
        String name=id==null?""
                    :id.equals("")?""
                    :id.equals("1")?"个人"
                    :id.equals("2")?"车商"
                    :id.equals("3")?"租赁公司"
                    :id.equals("4")?"修理厂":"";
        return name;
    }
}
