package com.zendalin.sync.util;

/**
 * One constant per locally cached list of car or city data.
 */
public enum Cache {
	CAR_BRAND,  // 汽车品牌
	CAR_SERIES,	// 汽车车系
	CAR_TYPE,	// 汽车型号
	CAR_MODEL,	// 汽车款式
	CAR_HOT_BRAND, // 汽车热门品牌
	CITY,		// 城市列表	
	HOT_CITY	// 热门城市
}
