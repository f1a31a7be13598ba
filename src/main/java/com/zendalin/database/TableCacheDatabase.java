/*
 * Opens the app's SQLite cache database. onCreate runs ListDataCache.CREATETABLESQL. onUpgrade
 * drops the table named CACHETABLE and reruns onCreate, so any rows cached in it are lost. Raising
 * version makes the helper call onUpgrade on databases created under the old number.
 */
package com.zendalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalin.dao.cache.ListDataCache;

/**
 * 列表缓存数据库, 只有 ListDataCache 的表
 */
public class TableCacheDatabase extends SQLiteOpenHelper {

    private static final int version = 1;
    private static final String DataBase_Name = "Car273Cache.db";

    public TableCacheDatabase(Context context) {
        super(context, DataBase_Name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ListDataCache.CREATETABLESQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS CACHETABLE");
        onCreate(db);
    }
}
