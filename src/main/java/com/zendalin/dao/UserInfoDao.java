/*
 * Keeps the signed-in user's profile in the user_info table, with at most one row per USER_ID.
 * Each method opens a connection from CarDatabase through the shared db field, runs one statement
 * and closes it again. insert replaces a user's row by deleting it and then inserting. search
 * reads back whichever row the unordered query returns last and adds province and city names
 * through ExtendsDbDao. deleteUserPWdById blanks the password and HZF fields but keeps the row,
 * while deleteUserInfoById and deleteById remove the row.
 */
package com.zendalin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.UserInfoModel;

public class UserInfoDao implements DBDaoInterface {
	// user_info表名
	public final static String TABLE_NAME = "user_info";   				
	public static final String UID = "UID";         					//编号
	public static final String USER_ID = "USER_ID";     				// 用户编号
	public static final String PASSWORD = "PASSWORD"; 					// 密码
	public static final String AVATAR = "AVATAR";  						// 头像地址
	public static final String REAL_NAME = "REAL_NAME";       			//用户名
	public static final String USER_PHONE = "USER_PHONE";     			//用户手机号
	public static final String VERSION = "VERSION";           			//版本
	public static final String DEPT_ID = "DEPT_ID";           			// 公司编号
	public static final String DEPT_NAME = "DEPT_NAME";          		// 公司名称
	public static final String PROVINCE_ID = "PROVINCE_ID";         	// 省份
	public static final String CITY_ID = "CITY_ID";              		// 城市
	public static final String ROLE_ID = "ROLE_ID";              		// 权限
	public static final String ROLE_NAME = "ROLE_NAME";          		// 权限
	public static String STATUS = "STATUS";           				 	// 状态
	public static String ERRCODE = "ERRCODE";       					// 编号
	public static String RESULT = "RESULT";          					// 返回参数
	public static String UPDATEMSG = "UPDATEMSG";    					// 更新信息
	public static String PASSPORT = "PASSPORT";      					// uid
	public static String HZF_MOBILE = "HZF_MOBILE"; 					// 汇租房账号（手机号）
	public static String IS_HZF = "IS_HZF"; 							// 是否为汇租房账号
	public static String SERVICE_PROMISE = "SERVICE_PROMISE";			// 服务承诺
	
	/**
	 * USER_ID and PASSWORD are not null, and USER_ID is unique. SQLiteDatabase.insert reports a
	 * violation by returning -1 instead of throwing. So a row lacking either value, or a second
	 * row for an existing USER_ID, is silently not written.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "("
			+ "id integer primary key autoincrement," 
			+ USER_ID + " text not null,"
			+ UID + " text," 
			+ USER_PHONE + " text,"
			+ PASSWORD + " text not null,"
			+ AVATAR + " text,"
			+ DEPT_ID + " text,"
			+ DEPT_NAME + " text,"
			+ PASSPORT + " text,"
			+ REAL_NAME + " text,"
			+ UPDATEMSG + " text,"
			+ PROVINCE_ID + " integer,"
			+ CITY_ID + " integer,"
			+ ROLE_ID + " integer default 0, "
			+ ROLE_NAME + " text,"
			+ SERVICE_PROMISE + " varchar(255),"
			+ HZF_MOBILE + " varchar(11),"
			+ IS_HZF + " integer default 2, "
			+ "unique(" + USER_ID + ")"
			+ ");";

	private Context context;
	private CarDatabase database;
	private SQLiteDatabase db;

	public UserInfoDao(Context context) {
		database = new CarDatabase(context);
		this.context = context;
	}

	/**
	 * 单条用户信息查询
	 * 
	 * @return UserInfoModel
	 */
	public UserInfoModel search() {
		// Never returns null: on an empty table the model comes back with its default field
		// values. With no ORDER BY, moveToLast picks whichever row SQLite happens to return last.
		db = database.getReadableDatabase();

		UserInfoModel item = new UserInfoModel();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (c.moveToLast()) {
			c.moveToLast();
			item.uid = c.getString(c.getColumnIndex(UID));
			item.avatar = c.getString(c.getColumnIndex(AVATAR));
			item.realNAME = c.getString(c.getColumnIndex(REAL_NAME));
			item.userID = c.getString(c.getColumnIndex(USER_ID));
			item.roleID = c.getInt(c.getColumnIndex(ROLE_ID));
			item.roleName = c.getString(c.getColumnIndex(ROLE_NAME));
			item.password = c.getString(c.getColumnIndex(PASSWORD));
			// CITY_ID and PROVINCE_ID are integer columns read as strings, so 12 comes back as
			// "12", and that string form is what is passed to ExtendsDbDao.
			item.cityId = c.getString(c.getColumnIndex(CITY_ID));
			item.deptID = c.getString(c.getColumnIndex(DEPT_ID));
			item.deptName = c.getString(c.getColumnIndex(DEPT_NAME));
			item.provinceId = c.getString(c.getColumnIndex(PROVINCE_ID));
			item.isHzf = c.getInt(c.getColumnIndex(IS_HZF));
			item.hzfMobile = c.getString(c.getColumnIndex(HZF_MOBILE));
			item.servicePromise = c.getString(c.getColumnIndex(SERVICE_PROMISE));
			item.provinceName =ExtendsDbDao.getProvinceName(item.provinceId);
			item.cityName = ExtendsDbDao.getCityName(item.cityId);
		}
		c.close();
		db.close();
		return item;
	}

	@Override
	public void insert(Object obj) {
		db = database.getWritableDatabase();
		UserInfoModel item = (UserInfoModel) obj;
		ContentValues cv = new ContentValues();
		// 先删除在添加数据
		db.delete(TABLE_NAME, USER_ID + "=?", new String[] { item.userID });
		cv.put(UID, item.uid);
		cv.put(USER_ID, item.userID);
		cv.put(AVATAR, item.avatar);
		cv.put(REAL_NAME, item.realNAME);
		cv.put(PASSWORD, item.password);
		cv.put(USER_PHONE, item.userPhone);
		cv.put(DEPT_ID, item.deptID);
		cv.put(DEPT_NAME, item.deptName);
		cv.put(PROVINCE_ID, item.provinceId);
		cv.put(CITY_ID, item.cityId);
		cv.put(ROLE_ID, item.roleID);
		cv.put(ROLE_NAME, item.roleName);
		cv.put(SERVICE_PROMISE, item.servicePromise);
		cv.put(PASSPORT, item.passport);
		cv.put(UPDATEMSG, "");
		cv.put(HZF_MOBILE, item.hzfMobile);
		cv.put(IS_HZF, item.isHzf);
		
		
		db.insert(TABLE_NAME, null, cv);
		db.close();
		cv.clear();
	}

	/**
	 * 删除用户
	 * 
	 * @param uid
	 */
	@Override
	public void deleteById(int uid) {
		// The int is matched against USER_ID as text, so 1001 deletes the row whose USER_ID is
		// "1001".
		db = database.getWritableDatabase();
		db.delete(TABLE_NAME, USER_ID + "=?", new String[] { uid + "" });
		db.close();
	}

	/**
	 * Updates the row with item.userID in place. PASSWORD becomes the empty string, which the
	 * not-null column accepts where null would not; HZF_MOBILE is cleared and IS_HZF is set to 2.
	 * AVATAR and ROLE_NAME are not in the values, so they keep their stored contents, while the
	 * other columns take the item's values.
	 */
	public void deleteUserPWdById(UserInfoModel item) {
		db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(UID, item.uid);
		cv.put(USER_ID, item.userID);
		cv.put(REAL_NAME, item.realNAME);
		cv.put(PASSWORD, "");
		cv.put(USER_PHONE, item.userPhone);
		cv.put(DEPT_ID, item.deptID);
		cv.put(DEPT_NAME, item.deptName);
		cv.put(PROVINCE_ID, item.provinceId);
		cv.put(CITY_ID, item.cityId);
		cv.put(ROLE_ID, item.roleID);
		cv.put(SERVICE_PROMISE, item.servicePromise);
		cv.put(PASSPORT, item.passport);
		cv.put(UPDATEMSG, "");
		cv.put(HZF_MOBILE, "");
		cv.put(IS_HZF, 2); // 置为无汇租房账号
		
		db.update(TABLE_NAME, cv, USER_ID + "=?", new String[] { item.userID });
		db.close();
		cv.clear();
	}
	/**
	 * 清除该用户所有数据
	 * @param item
	 */
	public void deleteUserInfoById(UserInfoModel item) {
		db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Removes the user's row outright, unlike deleteUserPWdById, which keeps it.
		db.delete(TABLE_NAME, USER_ID + "=? ", new String[] { item.userID });
		db.close();
		cv.clear();
	}
	@Override
	public void updateById(int id, Object object) {

	}
	
	/**
	 * 更新服务承诺
	 * @param userId
	 * @param servicePromise
	 */
	public void updatePromiseById(String userId, String servicePromise) {
		db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SERVICE_PROMISE, servicePromise);
		// Changes only SERVICE_PROMISE. When no row has this userId, nothing is written.
		db.update(TABLE_NAME, cv, USER_ID + "=?", new String[] { userId });
		db.close();
		
	}

}
