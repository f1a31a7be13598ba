package com.landicorp.android.misposdatabase;

import java.io.Serializable;

/**
 * @brief 结算数据
 */

public class SettleStru implements Serializable{
	/**
	 * One row per transType from Water.getSettleRecord; the count and sum are kept as strings.
	 */
	public String transType = "";		//交易类型
	public String totalAmount = "";		//总金额
	public String totalCount = "";	//总笔数
	
}
