/*
 * Saves buy-request records (BuyCarModel) in the local buy_car SQLite table through the insert,
 * delete and update-by-id contract of DBDaoInterface. Each method gets a writable database from
 * its CarDatabase helper, runs one statement and closes it, so no connection stays open between
 * calls. insert and updateById build the same mapping from model fields to columns. The row key
 * LOCAL_ID is assigned by SQLite, and it is the id that deleteById and updateById take.
 */
package com.zendalin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.BuyCarModel;

public class BuyCarDao implements DBDaoInterface {

    public final static String TABLE_NAME = "buy_car";

    /**
     * deleteById and updateById match on the literal text "LOCAL_ID =?" rather than on this
     * constant, so editing the constant alone does not change their where clauses.
     */
    public final static String LOCAL_ID = "LOCAL_ID ";
    public final static String SERVER_ID = "SERVER_ID";
    public final static String STATE = "STATE";
    public final static String CONTACT_USER = "CONTACT_USER";
    public final static String TELEPHONE = "TELEPHONE";
    public final static String PRICE_LOW = "PRICE_LOW";
    public final static String PRICE_HIGH = "PRICE_HIGH";
    public final static String RUN_KM = "RUN_KM";
    public final static String POWER = "POWER";
    public final static String TRADE_PROVINCE = "TRADE_PROVINCE";
    public final static String TRADE_CITY = "TRADE_CITY";
    public final static String TRADE_DISTRICT = "TRADE_DISTRICT";
    public final static String BUYER_PROVINCE = "BUYER_PROVINCE";
    public final static String BUYER_CITY = "BUYER_CITY";
    public final static String NOTE = "NOTE";
    public final static String CAR_AGE= "CAR_AGE";
    public final static String DEPT_ID="DEPT_ID";
    public final static String USER_ID="USER_ID";

    /**
     * LOCAL_ID ,SERVER_ID, STATE, CONTACT_USER, TELEPHONE ,
     * PRICE_LOW, PRICE_HIGH, RUN_KM, POWER,
     * TRADE_PROVINCE, TRADE_CITY, TRADE_DISTRICT, BUYER_PROVINCE, BUYER_CITY, NOTE, CAR_AGE,
     * DEPT_ID, USER_ID;
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
            LOCAL_ID  + " integer primary key autoincrement," +
            SERVER_ID+" text," +
            STATE + " integer," +
            CONTACT_USER+" text," +
            TELEPHONE+" text," +
            PRICE_LOW+" text," +
            PRICE_HIGH+" text," +
            RUN_KM + " text," +
            POWER+" text," +
            TRADE_PROVINCE+" integer," +
            TRADE_CITY + " integer," +
            TRADE_DISTRICT + " integer," +
            BUYER_PROVINCE + " integer," +
            BUYER_CITY + " integer," +
            NOTE + " text," +
            CAR_AGE+" text," +
            DEPT_ID+" text," +
            USER_ID + " text" +
            ");";
    /**
     * Each method sets this anew and closes it before returning, so it holds no open connection
     * between calls.
     */
    private SQLiteDatabase db;
    private CarDatabase cardb;


    /**
     * Only creates the helper; no database is opened until a method runs.
     */
    public BuyCarDao(Context context) {
        cardb = new CarDatabase(context);
    }

    @Override
    public void insert(Object object) {
        db = cardb.getWritableDatabase();
        // Any object other than a BuyCarModel throws ClassCastException here, before any value is
        // written.
        BuyCarModel buyCar = (BuyCarModel) object;
        ContentValues values  = new ContentValues();
        values.put(SERVER_ID,buyCar.id);
        // Integer.valueOf converts status for the integer STATE column; if status is a String it
        // must hold an integer, since null or text such as "a" throws NumberFormatException.
        values.put(STATE,Integer.valueOf(buyCar.status));
        values.put(CONTACT_USER,buyCar.contact_user);
        values.put(TELEPHONE,buyCar.contact_telephone);
        values.put(PRICE_LOW,buyCar.min_price);
        values.put(PRICE_HIGH,buyCar.max_price);
        // RUN_KM takes the display name runKmName, and USER_ID below takes saleId.
        values.put(RUN_KM,buyCar.runKmName);
        values.put(POWER,buyCar.air_displacement);
        values.put(TRADE_PROVINCE,Integer.valueOf(buyCar.province_id));
        // city and district go in unconverted; SQLite's integer affinity stores numeric text such
        // as "12" as the integer 12 in these columns.
        values.put(TRADE_CITY,buyCar.city);
        values.put(TRADE_DISTRICT,buyCar.district);
        values.put(BUYER_PROVINCE,Integer.valueOf(buyCar.plate_province_id));
        values.put(BUYER_CITY,Integer.valueOf(buyCar.plate_city_id));
        values.put(NOTE,buyCar.note);
        values.put(CAR_AGE,buyCar.card_age);
        values.put(DEPT_ID,buyCar.dept_id);
        values.put(USER_ID,buyCar.saleId);
        db.insert(TABLE_NAME, null, values);
        db.close();
        values.clear();
    }

    @Override
    public void deleteById(int id) {
        db = cardb.getWritableDatabase();
        // The id is bound as a string to the placeholder; an id with no row deletes nothing.
        String[] args = {""+id};
        db.delete(TABLE_NAME,"LOCAL_ID =?",args);
        db.close();
    }

    @Override
    public void updateById(int id, Object object) {
        // Every mapped column of the matching row is overwritten, so a null model field sets that
        // column to NULL.
        db = cardb.getWritableDatabase();
        BuyCarModel buyCar = (BuyCarModel) object;
        ContentValues values  = new ContentValues();
        values.put(SERVER_ID,buyCar.id);
        values.put(STATE,Integer.valueOf(buyCar.status));
        values.put(CONTACT_USER,buyCar.contact_user);
        values.put(TELEPHONE,buyCar.contact_telephone);
        values.put(PRICE_LOW,buyCar.min_price);
        values.put(PRICE_HIGH,buyCar.max_price);
        values.put(RUN_KM,buyCar.runKmName);
        values.put(POWER,buyCar.air_displacement);
        values.put(TRADE_PROVINCE,Integer.valueOf(buyCar.province_id));
        values.put(TRADE_CITY,buyCar.city);
        values.put(TRADE_DISTRICT,buyCar.district);
        values.put(BUYER_PROVINCE,Integer.valueOf(buyCar.plate_province_id));
        values.put(BUYER_CITY,Integer.valueOf(buyCar.plate_city_id));
        values.put(NOTE,buyCar.note);
        values.put(CAR_AGE,buyCar.card_age);
        values.put(DEPT_ID,buyCar.dept_id);
        values.put(USER_ID,buyCar.saleId);
        String [] args = {""+id};
        // When no LOCAL_ID matches, zero rows change and nothing is inserted.
        db.update(TABLE_NAME,values,"LOCAL_ID =?",args);
        db.close();
        values.clear();
    }



}
