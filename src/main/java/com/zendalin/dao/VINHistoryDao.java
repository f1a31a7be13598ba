/*
 * Keeps a history of VIN lookups, with their car info, in vin_table. Each call opens a connection
 * from CarDatabase, runs one statement and closes it. Exceptions are caught and logged rather than
 * passed to the caller. insertLeast deletes rows with the same vin and car_info before inserting,
 * so a repeated lookup appears once with a fresh time.
 */
package com.zendalin.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zendalin.contacts.CursorUtil;
import com.zendalin.database.CarDatabase;
import com.zendalin.model.VINHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class VINHistoryDao {

	public final static String TABLE_NAME = "vin_table";
	public final static String VIN = "vin";
	public final static String CAR_INFO = "car_info";
	public final static String DATE_TIME = "date_time";

	public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "vin text, "
			+ "car_info text, " + "date_time DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
	
	public final static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * The time is written as local time, not the UTC value the column default would give.
	 */
	public final static String INSERT_SQL = "INSERT INTO " + TABLE_NAME + "("
			+ VIN + ", " + CAR_INFO 
			+ ", " + DATE_TIME 
			+ ")"
			+ " VALUES(?, ?, datetime('now','localtime'))";
	public final static String SELECT_SQL = "SELECT * FROM " + TABLE_NAME ;
	/**
	 * The limit is appended as text, so query(10) runs "... LIMIT 10". DISTINCT drops rows that
	 * are equal in all three selected columns, and no ORDER BY is given.
	 */
	public final static String SELECT_LIMIT_SQL = "SELECT DISTINCT " + VIN + " , " + CAR_INFO + 
            " , " + DATE_TIME + " FROM " + TABLE_NAME 
	+ " LIMIT ";
	public final static String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE " + VIN + " = ? " + "AND " + CAR_INFO + " = ? ";

	private CarDatabase database = null;
	private SQLiteDatabase db = null;

	public VINHistoryDao(Context context) {
		database = new CarDatabase(context);
	}

	public void insert(VINHistoryModel model) {
		try {
			db = database.getWritableDatabase();
			// The same toStringArray result is bound to INSERT_SQL and DELETE_SQL, whose two
			// placeholders are vin and then car_info, in that order.
			db.execSQL(INSERT_SQL, model.toStringArray());
			db.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertLeast(VINHistoryModel model) {
		// 先删除旧数据再插入
		delete(model);
		insert(model);
	}

	public void delete(VINHistoryModel model) {
		try {
			db = database.getWritableDatabase();
			db.execSQL(DELETE_SQL, model.toStringArray());
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有的VIN
	 *
	 * @return vinList取出来的VIN号
	 */
	public List<VINHistoryModel> query() {
		return query(0);
	}
	
	/**
	 * 查询VIN，limit大于0时限制条数
	 *
	 * @return vinList取出来的VIN号
	 */
	public List<VINHistoryModel> query(int limit) {
		
		List<VINHistoryModel> vinList = new ArrayList<VINHistoryModel>(limit);
		
		try {
			db = database.getWritableDatabase();
			
			Cursor cursor = null;
			
			// A limit of 0 or less reads every row with SELECT_SQL, without DISTINCT.
			if(limit > 0) {
				 cursor = db.rawQuery(SELECT_LIMIT_SQL + limit, null);
			}else {
				 cursor = db.rawQuery(SELECT_SQL, null);
			}

			if (cursor != null) {
				while (cursor.moveToNext()) {
					VINHistoryModel vinModel = new VINHistoryModel();
					vinModel.setVin(CursorUtil.getString(cursor, VIN));
					vinModel.setCar_info(CursorUtil.getString(cursor, CAR_INFO));
					vinModel.setDate_time(CursorUtil.getString(cursor,
							DATE_TIME));

					vinList.add(vinModel);
				}
			}
			
			cursor.close();
			db.close();
		} catch (Exception e) {
			Log.e("db.err", e.getMessage());
		}

		return vinList;
	}
}
