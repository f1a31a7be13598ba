/*
 * Fills the display-name fields of a BuyCarModel from its coded fields and returns the same
 * instance it was given, changed in place. dealDetail maps displacement, car age and mileage
 * through the model lookup classes. dealCity resolves location ids through static ExtendsDbDao
 * lookups.
 */
package com.zendalin.util;

import android.content.Context;

import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.CarAgeModel;
import com.zendalin.model.CarPowerModel;
import com.zendalin.model.RunKmModel;

/**
 * 买车信息的处理类
 */
public class BuyCarDetailUtil {

    //填充排量、车龄、里程的显示名称
    public static BuyCarModel dealDetail(BuyCarModel carModel){
        
        carModel.powerName = CarPowerModel.getName(carModel.air_displacement);
        
        carModel.carAgeName = CarAgeModel.getName(carModel.card_age);
        
        carModel.runKmName = RunKmModel.getName(carModel.kilometer);
        
        return carModel;
        
    }
    
    public static BuyCarModel dealCity(Context context,BuyCarModel carModel){
        // Numeric id fields go through String.valueOf because the lookups take strings, while city
        // and district are passed directly; carModel.province receives the name looked up for
        // carModel.city.
        carModel.tradeProvinceName = ExtendsDbDao.getProvinceName(String.valueOf(carModel.province_id));
        
        carModel.province = ExtendsDbDao.getCityName(carModel.city);
        
        carModel.tradeDistrictName = ExtendsDbDao.getDistrictName(carModel.district);
        
        carModel.plate_city = ExtendsDbDao.getCityName(String.valueOf(carModel.plate_city_id));
        
        carModel.plate_province = ExtendsDbDao.getProvinceName(String.valueOf(carModel.plate_province_id));
        
        return carModel;
    }
}
