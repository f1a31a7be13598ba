/*
 * Builds MposTransData from a String map keyed by transaction field names and turns compact date
 * and time digits into display text. getNewTransData copies one field per key and uses createTime
 * for the readable transaction time. createTimeOther handles a single combined date-time string
 * and produces dotted output.
 */
package com.landania.pay.sdks.mpos.base;

import java.util.HashMap;

public class TransDataUtil {
	
	public static MposTransData getNewTransData(HashMap<String, String> minSheng_TransData)
	{
		// The map must be non-null; any key it lacks leaves the matching field null.
		MposTransData mposTransData = new MposTransData();
		mposTransData.amount = minSheng_TransData.get("amount");
		mposTransData.clearDate = minSheng_TransData.get("clearDate");
		mposTransData.signElement = minSheng_TransData.get("signElement");
		mposTransData.specialCode = minSheng_TransData.get("specialCode");
		mposTransData.issBankNo = minSheng_TransData.get("issBankNo");
		
		mposTransData.cardNo = minSheng_TransData.get("cardNo");
		mposTransData.merchantName = minSheng_TransData.get("merchantName");
		mposTransData.batchNo = minSheng_TransData.get("batchNo");
		mposTransData.voucherNo = minSheng_TransData.get("voucherNo");
		mposTransData.refNo = minSheng_TransData.get("refNo");
		// transTime is empty when transDate is absent or too short; callBackTransTime joins the
		// raw strings, so a missing key shows up as the text "null" in it.
		mposTransData.transTime = createTime(minSheng_TransData.get("transDate"), minSheng_TransData.get("transTime"));
		mposTransData.callBackTransTime = minSheng_TransData.get("transDate")+minSheng_TransData.get("transTime");
		return mposTransData;
	}
	

	/**
	 * @param transDate 20160310
	 * @param transTime 123456
	 * @return 2016年03月10日12:34:56
	 */
	public static String createTime(String transDate,String transTime)
	{
		// A null transDate or one shorter than six characters returns the empty string; transTime
		// is not checked and needs at least four characters, or substring throws
		// StringIndexOutOfBoundsException.
		String newTime = "";
		if(transDate == null || transDate.length() < 6)
		{
			return newTime;
		}
		
		
		String year = transDate.substring(0, 4)+"年";
		String month = transDate.substring(4, 6) + "月";
		String day = transDate.substring(6) +"日";
		String hour = transTime.substring(0, 2) +":";
		String minute = transTime.substring(2, 4) +":";
		String second = transTime.substring(4);
		newTime = year+month+day+hour+minute+second;
		
		return newTime;
	}
	
	/**
	 * @param date 20150123171034
	 * @return 2015.01.23 17:10:34
	 */
	public static String createTimeOther(String date)
	{
		// Needs at least twelve characters: eight digits of date then six of time give yyyy.MM.dd
		// HH:mm:ss, with everything from index 12 on becoming seconds.
		String year = date.substring(0, 4)+".";
		String month = date.substring(4, 6) + ".";
		String day = date.substring(6,8) + " ";
		String hour = date.substring(8,10)+":";
		String minute = date.substring(10,12)+":";
		String second = date.substring(12);
		String newTime = year+month+day+hour+minute+second;
		
		return newTime;
	}

}
