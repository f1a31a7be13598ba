/*
 * A plain serializable holder for one car choice: brand, level, series and model names with their
 * ids, plus a local id and a server id. It has no behavior.
 */
package com.zendalin.model;

import java.io.Serializable;

/**
 * 记录一些购车模型
 */
public class BuyCarsModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	public int localID;
	
	public String carMakeCodeName;
	/** 品牌名称 */
	public String brandName;
	/** 汽车级别 */
	public String carItem;
	/** 车系 */
	public String carFamilyName;
	/** 车型号 */
	public String carVehilecName;
	/** 品牌汉字简写 */
	public String BrandNote;
	/** 品牌ID */
	public String carMakeCode;
	/** 车系Id */
	public String carFamilyCode;
	/** 车型ID */
	public String carVehicleCode;


	/** 服务器ID */
	public String serverId;
}
