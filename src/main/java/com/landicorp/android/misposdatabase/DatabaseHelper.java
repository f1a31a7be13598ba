/*
 * Opens the app's SQLite file at version 1 and, when that file is first created, builds the water
 * table from the statement Water supplies, inside a transaction. The upgrade hook does nothing, so
 * a schema change needs its own handling.
 */
package com.landicorp.android.misposdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "database.db"; //保存的数据库文件名
	private static final int VERSION = 1; //数据库版本
	Context context = null;
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
		// 在SQLiteOpenHelper的子类当中，必须有该构造函数
	}

	// 该函数是在第一次创建的时候执行，实际上是第一次得到SQLiteDatabase对象的时候才执行
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			createConsumeCancelInfo(db);  
			
			// 进行事务处理
			db.setTransactionSuccessful();
		} catch (Exception e) {			
		} finally {
			// Ending the transaction without the success mark rolls back the table creation if
			// execSQL threw.
			db.endTransaction();
		}
	}

	// 版本更新时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//创建交易信息表
	private void createConsumeCancelInfo(SQLiteDatabase db){
		String sql = Water.getCreateWaterSQL();
		db.execSQL(sql);
	}
	
}
