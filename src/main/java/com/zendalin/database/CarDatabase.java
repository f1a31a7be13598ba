/*
 * Opens and versions the SQLite file Car273.db for SQLiteOpenHelper. onCreate builds the current
 * schema on a fresh install: image_path, SELL_CAR, user_info from UserInfoDao's SQL, and
 * vin_table. onUpgrade moves an older file forward through blocks guarded by "oldVersion < N", so
 * a file at version 6 runs every step from 7 through 14 in order. Most steps catch exceptions so
 * that a column or table already present does not stop the remaining steps.
 */
package com.zendalin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalin.dao.UserInfoDao;

public class CarDatabase extends SQLiteOpenHelper  {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion; a
     * new step must test oldVersion against the new number.
     */
    private static final int version=14;
    private static final String DataBase_Name="Car273.db";

    public CarDatabase(Context context) {
        super(context, DataBase_Name, null, version);

    }
    /**
     * Lets a caller choose the file name, cursor factory and version; the same onCreate and
     * onUpgrade apply.
     */
    public CarDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
                       int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE if not exists image_path(LOCAL_CAR_ID integer,SERVER_CAR_ID  text,IMAGE_PATH text,ISPLATE text,TYPE text,IMAGE_URL text,ORIGINALPATH text,ISCOVER integer,serverId integer,ISCHANGE integer,POSITION integer);";
        db.execSQL(sql);

        // SELL_CAR has no IF NOT EXISTS here, so this relies on an empty file; its column list
        // must stay identical to the one in the version-12 upgrade step.
        sql = "CREATE TABLE SELL_CAR(LOCAL_ID integer primary key autoincrement,USER_ID text,CUSTOMER_ID text,SERVER_ID text,STATE integer,CAR_ITEM_ID text,CAR_MAKE_CODE text,CAR_FAMILY_CODE text,"
                + "CAR_VEHICLE_CODE text,CAR_USER text,THETITLE text,IDCARD text,ALTERNUMBER text,CAR_USER_PHONE text,IMAGE_PATH text,MASTER_NAME text,MASTER_PHONE text,PRICE text,"
                + "CREATE_LICENSE_DATE text,RUN_KM text,CAR_COLOR text,VIN_CODE text,TRADE_PROVINCE integer,TRADE_CITY integer,TRADE_DISTRICT integer,INFO_SOURCE integer,DEPT_ID integer,"
                + "LICENCE_NUMBER text,LICENSE_PROVINCE integer,LICENSE_CITY integer,INSURE_TIME text,BUSI_INSUR_TIME text,YEAR_CHECK_TIME text ,TRANSFER_NUM integer,"
                + "MAINTAIN_ADDRESS text,USE_QUAILTY  text, SALE_QUALITY text,NOTE text,CREATE_DATE text default current_date,CREATE_TIME text default current_time, "
                + "SEE_CAR int(1) default 0, SKELETON_CONDITION int(1) default 0, SKELETON_DETAIL varchar(100), DIP_CONDITION int(1), "
                + "ENGINE_CONDITION int(1), KILOMETER_CONDITION int(1), RESPONSIBILITY int(1), BUSI_INSUR_HAVE varchar(1), BUSI_INSUR_PRICE varchar(10), "
                + "updata_time text, insert_time text, status_show text, plate_location text);";
        db.execSQL(sql);

        // The user_info definition comes from UserInfoDao, not from this class.
        db.execSQL(UserInfoDao.CREATE_TABLE_SQL);

        //vin table
        db.execSQL("CREATE TABLE IF NOT EXISTS vin_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, vin text, car_info text, date_time DATETIME DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {




        // This runs on every upgrade, whatever oldVersion is; when TYPE already exists, the ALTER
        // throws and the catch ignores it.
        try {
            String sql="alter table image_path add TYPE text;";
            database.execSQL(sql);
        } catch (Exception e) {
            // the column may already exist
        }

        // add hzf field
        if (oldVersion < 7) {
            Cursor cursor = null;
            try {
                // rawQuery throws on an unknown column, so the ALTER in the catch runs only when
                // HZF_MOBILE is missing.
                cursor = database.rawQuery("select HZF_MOBILE from user_info;", null);
            } catch (Exception e) {
                String sql="alter table user_info add " + UserInfoDao.HZF_MOBILE + " varchar(11);";
                database.execSQL(sql);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            cursor = null;
            try {
                cursor = database.rawQuery("select IS_HZF from user_info;", null);
            } catch (Exception e) {
                String sql="alter table user_info add " + UserInfoDao.IS_HZF + " integer;";
                database.execSQL(sql);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // Sets IS_HZF to 2 on every existing user_info row, whether or not the column was
                // just added.
                String sql="update user_info set " + UserInfoDao.IS_HZF + " = 2";
                database.execSQL(sql);
            } catch (Exception e) {
            }
        }

        // add vin table
        if (oldVersion < 8) {
            try {
                // This is the same statement as in onCreate; IF NOT EXISTS lets it run on a file
                // that already has vin_table.
                database.execSQL("CREATE TABLE IF NOT EXISTS vin_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, vin text, car_info text, date_time DATETIME DEFAULT CURRENT_TIMESTAMP)");
            } catch (Exception e) {
            }
        }

        // new sell car fields
        if (oldVersion < 9) {
            try {
                // All seven ALTERs share one try, so the first one that fails skips the rest of
                // this step.
                String sql="alter table SELL_CAR add SEE_CAR int(1) default 0;";
                database.execSQL(sql);
                sql="alter table SELL_CAR add SKELETON_CONDITION int(1) default 0;";
                database.execSQL(sql);
                sql="alter table SELL_CAR add SKELETON_DETAIL varchar(100);";
                database.execSQL(sql);
                sql="alter table SELL_CAR add DIP_CONDITION int(1) default 0;";
                database.execSQL(sql);
                sql="alter table SELL_CAR add ENGINE_CONDITION int(1) default 0;";
                database.execSQL(sql);
                sql="alter table SELL_CAR add KILOMETER_CONDITION int(1) default 0;";
                database.execSQL(sql);
                sql="alter table SELL_CAR add RESPONSIBILITY int(1) default 0;";
                database.execSQL(sql);
            } catch(Exception e) {
            }
        }

        // new field
        if (oldVersion < 10) {
            try {
                String sql="alter table SELL_CAR add BUSI_INSUR_HAVE varchar(1);";
                database.execSQL(sql);
                sql="alter table SELL_CAR add BUSI_INSUR_PRICE varchar(10);";
                database.execSQL(sql);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // drop sell car table
        if (oldVersion < 11) {
            try {
                // The table and all its rows are removed, including the columns added in steps 9
                // and 10; step 12 recreates SELL_CAR with those columns already in it.
                String sql="DROP TABLE  SELL_CAR";
                database.execSQL(sql);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // recreate sell car table

        if (oldVersion < 12) {
            try {
                // There is no IF NOT EXISTS, so if SELL_CAR is still present the CREATE throws; the
                // ALTER below runs in its own try. This column list must match the one in
                // onCreate.
                String sql = "CREATE TABLE SELL_CAR(LOCAL_ID integer primary key autoincrement,USER_ID text,CUSTOMER_ID text,SERVER_ID text,STATE integer,CAR_ITEM_ID text,CAR_MAKE_CODE text,CAR_FAMILY_CODE text,"
                        + "CAR_VEHICLE_CODE text,CAR_USER text,THETITLE text,IDCARD text,ALTERNUMBER text,CAR_USER_PHONE text,IMAGE_PATH text,MASTER_NAME text,MASTER_PHONE text,PRICE text,"
                        + "CREATE_LICENSE_DATE text,RUN_KM text,CAR_COLOR text,VIN_CODE text,TRADE_PROVINCE integer,TRADE_CITY integer,TRADE_DISTRICT integer,INFO_SOURCE integer,DEPT_ID integer,"
                        + "LICENCE_NUMBER text,LICENSE_PROVINCE integer,LICENSE_CITY integer,INSURE_TIME text,BUSI_INSUR_TIME text,YEAR_CHECK_TIME text ,TRANSFER_NUM integer,"
                        + "MAINTAIN_ADDRESS text,USE_QUAILTY  text, SALE_QUALITY text,NOTE text,CREATE_DATE text default current_date,CREATE_TIME text default current_time, "
                        + "SEE_CAR int(1) default 0, SKELETON_CONDITION int(1) default 0, SKELETON_DETAIL varchar(100), DIP_CONDITION int(1), "
                        + "ENGINE_CONDITION int(1), KILOMETER_CONDITION int(1), RESPONSIBILITY int(1), BUSI_INSUR_HAVE varchar(1), BUSI_INSUR_PRICE varchar(10), "
                        + "updata_time text, insert_time text, status_show text, plate_location text);";
                database.execSQL(sql);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // plate_location is already in the CREATE above, so after a fresh create this ALTER
            // throws and is only logged. It adds the column only when SELL_CAR survived: at
            // oldVersion 11, no drop runs, the CREATE fails on the existing table, and this ALTER
            // succeeds.
            try {
                String sql="alter table SELL_CAR add plate_location text;";
                database.execSQL(sql);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 13) {
            // AVATAR and ROLE_NAME share one try, so if AVATAR already exists, ROLE_NAME is not
            // added.
            try {
                String sql="alter table user_info add AVATAR text;";
                database.execSQL(sql);
                sql="alter table user_info add ROLE_NAME text;";
                database.execSQL(sql);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 14) {
            // These two ALTERs have no try/catch, unlike the earlier steps, so an existing
            // SERVICE_PROMISE or UID column makes the exception leave onUpgrade.
            String sql = "alter table user_info add " + UserInfoDao.SERVICE_PROMISE
                    + " varchar(255);";
            database.execSQL(sql);
            sql = "alter table user_info add UID text;";
            database.execSQL(sql);
        }
    }



}
