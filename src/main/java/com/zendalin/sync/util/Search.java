package com.zendalin.sync.util;

/**
 * Each car level appears twice, once with a LOCAL_ prefix and once without.
 */
public enum Search {
	LOCAL_CAR_BRAND,	// 本地汽车品牌
	LOCAL_CAR_SERIES,	// 本地汽车车系
	LOCAL_CAR_MODEL,	// 本地汽车款式
	CAR_BRAND,			// 汽车品牌
	CAR_SERIES,			// 汽车车系
	CAR_MODEL			// 汽车款式
}
