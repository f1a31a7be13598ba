/*
 * Constants for the local car JSON cache: a 72-hour lifetime (72*60*60*1000 = 259,200,000 ms,
 * which fits in int arithmetic), plus folder names and file-name prefixes for brand, series and
 * model data.
 */
package com.zendalin.sync.util;

public class CarContants {
	public final static long JSON_CACHE_CONFIG_TIME = 72 * 60 * 60 * 1000; // 本地JSON数据缓存时间
	
	public final static String CAR_BRAND_DIR_NAME = "car_brand";
	public final static String CAR_SERIES_DIR_NAME = "car_series";
	public final static String CAR_MODEL_DIR_NAME = "car_model";

	public final static String CAR_BRAND_JSON_PREFIX  = "carType_";
	public final static String CAR_SERIES_JSON_PREFIX = "carBrand_";
	public final static String CAR_MODEL_JSON_PREFIX  = "car_series_";
}
