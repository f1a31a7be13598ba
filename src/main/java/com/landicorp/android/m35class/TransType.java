/*
 * Holds the transaction-type codes, each as a two-character hex string and as the matching byte,
 * plus a lookup from string code to a display description. The static block fills the description
 * map once when the class loads. addExtendTransType can add or overwrite entries at run time.
 * getTransTypeName then falls back to whatever is stored under the null key for any code it does
 * not know.
 */
package com.landicorp.android.m35class;

import java.util.HashMap;

public class TransType {
	public static final String CHECKIN="00";
	public static final String BALANCE="10";
	public static final String CONSUME="11";
	public static final String CANCEL="12";
	public static final String ECASHLOADING="13";
	public static final String QPBOC="20";
	public static final String ELECTRONICCASH="21";
	public static final String SETTLE="22";
	public static final String CHECKOUT="23";
	public static final String ELECTRONICCASHQUERY = "24";
	public static final String UPLOADOFFTRANS = "25";
	public static final String SCRIPTNOTICE = "27";
	public static final String REFUND="30";
	public static final String PRINT="32";
	public static final String SIGN="FD";
	public static final String DEACTIVE="FE";
	public static final String VOID="F1";
	public static final String SETPARA="FA";
	public static final String GETTERMPARA="FC";
	public static final String PARAMETERDOWNLOAD="FB";
	public static final String SYNTRANS="E0";
	public static final String CLEARSYNTRANS="E1";
	
	
	/**
	 * Byte forms of the string codes above: the string's two hex digits give the byte value, so
	 * "FD" pairs with (byte)0xFD, which is -3 as a signed Java byte.
	 */
	public static final byte CHECKININT=0;
	public static final byte BALANCEINT=0x10;
	public static final byte CONSUMEINT=0x11;
	public static final byte CANCELINT=0x12;
	public static final byte ECASHLOADINGINT=0x13;
	public static final byte QPBOCINT=0x20;
	public static final byte CHECKOUTINT=0x23;
	public static final byte ELECTRONICCASHQUERYINT = 0x24;
	public static final byte SCRIPTNOTICEINT = 0x27;
	public static final byte PRINTINT = 0x32;
	public static final byte ELECTRONICCASHINT=0x21;
	public static final byte SETTLEINT=0x22;
	public static final byte UPLOADOFFTRANSINT = 0x25;
	public static final byte REFUNDINT=0x30;
	public static final byte SIGNINT=(byte) 0xFD;
	public static final byte DEACTIVEINT=(byte) 0xFE;
	public static final byte VOIDINT=(byte)0xF1;
	public static final byte SETPARAINT=(byte)0xFA;
	public static final byte TGETERMPARAINT=(byte)0xFC;
	public static final byte PARAMETERDOWNLOADINT=(byte)0xFB;
	public static final byte SYNTRANSINT=(byte)0xE0;
	public static final byte CLEARSYNTRANSINT=(byte)0xE1;

	/**
	 * Keys are the string codes; the shared static map is read by getTransTypeName and written by
	 * the static block and addExtendTransType.
	 */
	private static HashMap<String,String> transDesc=new HashMap<String,String>();
	
	static{
		transDesc.put(CHECKIN, "签到");
		transDesc.put(BALANCE, "余额查询");
		transDesc.put(CONSUME, "消费");
		transDesc.put(CANCEL, "撤销");
		transDesc.put(ECASHLOADING, "指定账户圈存");
		transDesc.put(QPBOC, "快速支付");
		transDesc.put(ELECTRONICCASH, "电子现金消费");
		transDesc.put(SETTLE, "结算");
		transDesc.put(CHECKOUT, "签退");
		transDesc.put(ELECTRONICCASHQUERY, "电子现金查询");
		transDesc.put(UPLOADOFFTRANS, "脱机交易上送");
		transDesc.put(SCRIPTNOTICE, "脚本结果通知");
		transDesc.put(REFUND, "退货");
		transDesc.put(PRINT, "打印");
		transDesc.put(SYNTRANS, "交易同步");
		transDesc.put(CLEARSYNTRANS, "清交易同步");
		transDesc.put(VOID, "冲正");
		transDesc.put(SETPARA, "设置终端参数");
		transDesc.put(GETTERMPARA, "获取终端参数");
		transDesc.put(SIGN, "电子签名");
		transDesc.put(DEACTIVE, "反激活");
		
		// The null key holds the fallback description, initially empty, so an unknown code such as
		// PARAMETERDOWNLOAD ("FB"), which is never put here, gets this value instead of null.
		transDesc.put(null, "");
	}
	/**
	 * Passing null as type replaces the fallback returned for every unknown code.
	 */
	public static void addExtendTransType(String type,String desc){
		transDesc.put(type, desc);
	}
	
	public static String getTransTypeName(String type)
	{
		// The containsKey check lets a code whose stored description is null still return that
		// null rather than the fallback.
		return transDesc.containsKey(type)?transDesc.get(type):transDesc.get(null);
	}
	
}
