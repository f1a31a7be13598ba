/*
 * Holds one row of the water table and turns its non-empty fields into a SQL where clause for
 * filtering. Water uses it both as a query condition and as a result row, and stores tlvField as
 * hex text that is parsed back when read.
 */
package com.landicorp.android.misposdatabase;

import com.landicorp.android.m35class.TLVField;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * @brief 数据库记录数据结构<br>
 */
public class DatabaseStru implements Serializable{
	public String transType = "";		//交易类型
	public String amount = "";		//金额
	public String batchNO = "";		//批次号
	public String voucherNO = "";	//凭证号
	public String cardNo = "";		//卡号
	public String refNo = "";		//参考号
	public String date = "";			//交易日期
	public String flag = "";			//状态:0未冲正 1 已撤销 2 已退货
	public TLVField tlvField = new TLVField();
	
	/**
	 * Each non-empty field adds " key = 'value' and", and the closing 1 = 1 ends that chain, so an
	 * all-empty condition gives " where  1 = 1 " and matches every row.
	 */
	String getSql(){
		//构造sql语句
		StringBuffer str = new StringBuffer();
		str.append(" where ");
		add(str, "transType", transType);
		if(amount != null && amount.length() > 0){
			DecimalFormat df = new DecimalFormat("#0.00");
			// Amount is normalised to two decimals to match how it is stored, e.g. "5" becomes
			// "5.00"; a non-numeric amount throws NumberFormatException.
			add(str, "amount", String.valueOf(df.format(Double.parseDouble(amount))));
		} 
		add(str, "batchNO", batchNO);
		add(str, "voucherNO", voucherNO);
		add(str, "cardNo", cardNo);
		add(str, "refNo", refNo);
		add(str, "date", date);
		add(str, "flag", flag);
		
		str.append(" 1 = 1 ");
		
		return str.toString();
	}
	
	//添加一个查询条件，单引号需转义
	void add(StringBuffer sb, String key, String value){
		if(value != null && value.length() > 0){
			// Doubling single quotes keeps a value such as it's inside its SQL literal.
			sb.append( " " + key + " = '" + value.replace("'", "''") + "' and");
		} 
	}
	
}
