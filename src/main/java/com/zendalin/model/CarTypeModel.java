/*
 * Holds one car type as a public id and name pair, filled by the constructor.
 */
package com.zendalin.model;

public class CarTypeModel {
    public String carTypeID;
    public String carTypeName;
    public CarTypeModel(String carTypeID,String carTypeName) {
        this.carTypeID=carTypeID;
        this.carTypeName=carTypeName;
    }
}
