/*
 * Implements DBDaoInterface for BuyCarsModel brand choices, writing the make, family and vehicle
 * codes and the brand note. SERVER_ID and CAR_ITEM_ID are in the schema, but no method here sets
 * them.
 */
package com.zendalin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.BuyCarsModel;

/**
 * Stores BuyCarsModel rows in the buy_cars table, opening and closing the database on each call.
 * LOCAL_ID is the autoincrement key that SQLite assigns on insert.
 */
public class BuyCarsDao implements DBDaoInterface {

    public final static String TABLE_NAME = "buy_cars";

    public final static String LOCAL_ID = "LOCAL_ID";
    public final static String SERVER_ID = "SERVER_ID";
    public final static String CAR_ITEM_ID = "CAR_ITEM_ID";
    public final static String CAR_MAKE_CODE = "CAR_MAKE_CODE";
    public final static String CAR_FAMILY_CODE = "CAR_FAMILY_CODE";
    public final static String CAR_VEHICLE_CODE = "CAR_VEHICLE_CODE";
    public final static String BRAND_NOTE = "BRAND_NOTE";
    /**
     * LOCAL_ID ,SERVER_ID, CAR_ITEM_ID, CAR_MAKE_CODE, CAR_FAMILY_CODE ,
     * CAR_VEHICLE_CODE, BRAND_NOTE;
     */
    public final static String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "(" +
            LOCAL_ID + " integer primary key autoincrement," +
            SERVER_ID + " text," +
            CAR_ITEM_ID + " text," +
            CAR_MAKE_CODE + " text," +
            CAR_FAMILY_CODE + " text," +
            CAR_VEHICLE_CODE + " text," +
            BRAND_NOTE + " text" +
            ");";
    /**
     * Package-private helper that each method asks for a fresh writable database.
     */
    CarDatabase cardb;
    private SQLiteDatabase db;

    public BuyCarsDao(Context context) {
        cardb = new CarDatabase(context);
    }


    @Override
    public void insert(Object object) {
        db = cardb.getWritableDatabase();
        // Any object other than a BuyCarsModel throws ClassCastException here.
        BuyCarsModel buyCars = (BuyCarsModel) object;
        ContentValues values = new ContentValues();
        // Only the three codes and the brand note are written. SQLite assigns LOCAL_ID, and
        // SERVER_ID and CAR_ITEM_ID stay NULL on insert.
        values.put(CAR_MAKE_CODE, buyCars.carMakeCode);
        values.put(CAR_FAMILY_CODE, buyCars.carFamilyCode);
        values.put(CAR_VEHICLE_CODE, buyCars.carVehicleCode);
        values.put(BRAND_NOTE, buyCars.BrandNote);
        db.insert(TABLE_NAME, null, values);
        db.close();
        values.clear();

    }

    @Override
    public void deleteById(int id) {
        db = cardb.getWritableDatabase();
        String[] args = {"" + id};
        // Matches the row by its autoincrement key; an id with no row deletes nothing.
        db.delete(TABLE_NAME, "LOCAL_ID=?", args);
        db.close();
    }

    @Override
    public void updateById(int id, Object object) {
        // Only the four written columns change; SERVER_ID and CAR_ITEM_ID keep whatever values the
        // row already has.
        db = cardb.getWritableDatabase();
        BuyCarsModel buyCars = (BuyCarsModel) object;
        ContentValues values = new ContentValues();
        values.put(CAR_MAKE_CODE, buyCars.carMakeCode);
        values.put(CAR_FAMILY_CODE, buyCars.carFamilyCode);
        values.put(CAR_VEHICLE_CODE, buyCars.carVehicleCode);
        values.put(BRAND_NOTE, buyCars.BrandNote);
        // The trailing comma is legal Java and still gives a one-element array holding the id.
        String args[] = {"" + id,};
        // No row changes when the id is absent, and nothing is inserted.
        db.update(TABLE_NAME, values, "LOCAL_ID=?", args);
        db.close();
        values.clear();
    }
}
