/*
 * Counts records in the second list whose key has no equal in the first list, using id for sell
 * and buy records and info_id for the phone-list variant. Each method returns 0 when either list
 * is null or empty. A second-list record with an empty key counts as present, so it is never
 * counted; e.g. first ids {a, b} and second ids {b, c, ""} give 1.
 */
package com.zendalin.util;

import android.text.TextUtils;

import com.zendalin.model.BuyCarModel;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

public class CompareCarInfoUtils {

	public static int compareSellCarInfo(ArrayList<SellCarModel> fristDatas,ArrayList<SellCarModel> secondDatas){
		int number = 0;
		boolean isHave = false;
		if(secondDatas==null||fristDatas==null||fristDatas.size()==0||secondDatas.size()==0){
			return number;
		}
		// The inner loop does not stop at the first hit, and repeated keys in the second list are
		// each counted.
		for(int i=0;i<secondDatas.size();i++){
			isHave=false;
			for(int j=0;j<fristDatas.size();j++){
				if(TextUtils.isEmpty(secondDatas.get(i).id)||secondDatas.get(i).id.equals(fristDatas.get(j).id)){
					isHave = true;
				}
			}
			if(!isHave){
				number = number + 1;
			}
		}
		return number;
	}
	
	//比较买车信息
	public static int compareBuyCarInfo(ArrayList<BuyCarModel> fristDatas,ArrayList<BuyCarModel> secondDatas){
		int number = 0;
		boolean isHave = false;
		if(secondDatas==null||fristDatas==null||fristDatas.size()==0||secondDatas.size()==0){
			return number;
		}
		for(int i=0;i<secondDatas.size();i++){
			isHave=false;
			for(int j=0;j<fristDatas.size();j++){
				if(TextUtils.isEmpty(secondDatas.get(i).id)||secondDatas.get(i).id.equals(fristDatas.get(j).id)){
					isHave = true;
				}
			}
			if(!isHave){
				number = number + 1;
			}
		}
		return number;
	}

	public static int comparePhoneListCarInfo(ArrayList<SellCarModel> fristDatas, ArrayList<SellCarModel> secondDatas){
		int number = 0;
		boolean isHave = false;
		if(secondDatas==null||fristDatas==null||fristDatas.size()==0||secondDatas.size()==0){
			return number;
		}
		for(int i=0;i<secondDatas.size();i++){
			isHave=false;
			for(int j=0;j<fristDatas.size();j++){
				if(TextUtils.isEmpty(secondDatas.get(i).info_id)|| secondDatas.get(i).info_id.equals(fristDatas.get(j).info_id)){
					isHave = true;
				}
			}
			if(!isHave){
				number = number + 1;
			}
		}
		return number;
	}
}
