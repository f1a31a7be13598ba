/*
 * Lists six vehicle use kinds as id and label pairs with ids "1" to "6", and maps an id back to
 * its label.
 */
package com.zendalin.model;

import android.content.Context;

import java.util.ArrayList;

public class CarUseModel {
	public String Id ;
	public String useQuality;
	public  CarUseModel(String Id,String useQuality){
		this.Id=Id;
		this.useQuality=useQuality;
	}
	/**
	 * Builds a fresh list on each call, in id order.
	 */
	public static ArrayList<CarUseModel> getData(Context context)
	{
		ArrayList<CarUseModel> Data=new ArrayList<CarUseModel>();
		CarUseModel item=new CarUseModel("1","非营运");
        Data.add(item);
		item=new CarUseModel("2","营运");
		Data.add(item);
		item=new CarUseModel("3","营转非");
		Data.add(item);
		item=new CarUseModel("4","租赁车");
		Data.add(item);
		item=new CarUseModel("5","特种车");
		Data.add(item);
		item=new CarUseModel("6","教练车");
		Data.add(item);
    	return  Data;
	}
    /**
     * A null, empty or unknown Id gives ""; "2" gives the operating label.
     */
    public  static String getNameById(String Id)
    {
        String name=Id==null?""
                    :Id.equals("")?""
				    :Id.equals("1")?"非营运"
				    :Id.equals("2")?"营运"
				    :Id.equals("3")?"营转非"
				    :Id.equals("4")?"租赁车"
				    :Id.equals("5")?"特种车"
				    :Id.equals("6")?"教练车":"";
        return name;
    }
}
