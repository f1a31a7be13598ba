/*
 * Stores and reads per-car image records in the image_path table of the SQLite database opened
 * through CarDatabase. Each instance method opens a connection from the helper, runs one insert,
 * delete, update or query, and closes it. The static overloads do the same writes on a database
 * the caller passes in and leave that database open. Rows are matched by local car id rather than
 * by a per-row key, so deletes and updates reach every image of that car. Reads split a car's rows
 * on the ISPLATE text: searchById returns rows not equal to "isPlate", searchLicenImageById
 * returns rows equal to it, and both order by POSITION.
 */
package com.zendalin.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalin.database.CarDatabase;
import com.zendalin.model.ImagePathModel;

import java.util.ArrayList;

public class ImagePathDao implements DBDaoInterface {

	public static final String TABLENAME = "image_path";
	public static final String LOCAL_CAR_ID = "LOCAL_CAR_ID";
	public static final String SERVER_CAR_ID = "SERVER_CAR_ID";

	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String POSITION = "POSITION";
	public static final String ISPLATE = "ISPLATE";
	public static final String ISCOVER = "ISCOVER";
	public static final String TYPE = "TYPE";
	public static final String ORIGINALPATH = "ORIGINALPATH";
	public static final String ISCHANGE = "ISCHANGE";
	public static final String SERVER_IMG_ID = "serverId";

	/**
	 * Reassigned by every instance method that touches the database and closed before that method
	 * returns, so it holds no usable connection between calls.
	 */
	private SQLiteDatabase db;
	private CarDatabase car;

	public ImagePathDao(Context context) {
		car = new CarDatabase(context);
	}

	/** 创建image_path表的SQL语句 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists image_path" + "(" + LOCAL_CAR_ID
			+ " integer," + SERVER_CAR_ID + "  text," + IMAGE_PATH + " text," + ISPLATE + " text," + TYPE + " text,"
			+ IMAGE_URL + " text," + ORIGINALPATH + " text," + ISCOVER + " integer," + SERVER_IMG_ID + " integer,"
			+ ISCHANGE + " integer," + POSITION + " integer" + ");";

	/**
	 * Writes the same columns as the instance insert but on the caller's database, which it
	 * neither opens nor closes, so several rows can go in on one connection. TYPE is stored as the
	 * string form of typePic, which stringToType parses on read.
	 */
	public static void insert(Object obj, SQLiteDatabase dongDatabase) {
		ImagePathModel item = (ImagePathModel) obj;
		ContentValues cv = new ContentValues();
		cv.put(LOCAL_CAR_ID, item.localCarID);
		cv.put(SERVER_CAR_ID, item.serverCarID);
		cv.put(IMAGE_URL, item.url);
		cv.put(IMAGE_PATH, item.imagePath);
		cv.put(POSITION, item.index);
		cv.put(ISCOVER, item.isCover);
		cv.put(ISCHANGE, item.isChange);
		cv.put(SERVER_IMG_ID, item.id);
		cv.put(ISPLATE, item.isPlate);
		cv.put(ORIGINALPATH, item.originalPath);
		cv.put(TYPE, item.typePic + "");
		dongDatabase.insert(TABLENAME, null, cv);
		cv.clear();
	}

	@Override
	public void insert(Object obj) {
		db = car.getWritableDatabase();
		ImagePathModel item = (ImagePathModel) obj;
		ContentValues cv = new ContentValues();
		cv.put(LOCAL_CAR_ID, item.localCarID);
		cv.put(SERVER_CAR_ID, item.serverCarID);
		cv.put(IMAGE_URL, item.url);
		cv.put(IMAGE_PATH, item.imagePath);
		cv.put(POSITION, item.index);
		cv.put(ISCOVER, item.isCover);
		cv.put(ISCHANGE, item.isChange);
		cv.put(SERVER_IMG_ID, item.id);
		cv.put(ORIGINALPATH, item.originalPath);
		cv.put(ISPLATE, item.isPlate);
		cv.put(TYPE, item.typePic + "");
		db.insert(TABLENAME, null, cv);
		db.close();
		cv.clear();
	}

	/**
	 * Removes every image row of the car. The int is bound as text, and the INTEGER affinity of
	 * LOCAL_CAR_ID makes "5" match a stored 5.
	 */
	public static void deleteById(int id, SQLiteDatabase dongDatabase) {
		dongDatabase.delete(TABLENAME, LOCAL_CAR_ID + "=?", new String[] { id + "" });
	}

	@Override
	public void deleteById(int id) {
		db = car.getWritableDatabase();
		db.delete(TABLENAME, LOCAL_CAR_ID + "=?", new String[] { id + "" });
		db.close();
	}

	/**
	 * Overwrites every row whose LOCAL_CAR_ID equals id with the values of the one item, so a car
	 * with three images ends with three identical rows. The new LOCAL_CAR_ID comes from item, so a
	 * differing item.localCarID moves those rows to that car.
	 */
	@Override
	public void updateById(int id, Object object) {
		db = car.getWritableDatabase();
		ImagePathModel item = (ImagePathModel) object;
		ContentValues cv = new ContentValues();
		cv.put(LOCAL_CAR_ID, item.localCarID);
		cv.put(SERVER_CAR_ID, item.serverCarID);
		cv.put(IMAGE_URL, item.url);
		cv.put(IMAGE_PATH, item.imagePath);
		cv.put(POSITION, item.index);
		cv.put(ISCOVER, item.isCover);
		cv.put(ISCHANGE, item.isChange);
		cv.put(SERVER_IMG_ID, item.id);
		cv.put(ORIGINALPATH, item.originalPath);
		cv.put(TYPE, item.typePic + "");
		cv.put(ISPLATE, item.isPlate);
		db.update(TABLENAME, cv, LOCAL_CAR_ID + "=?", new String[] { id + "" });
		db.close();
		cv.clear();
	}

	public ArrayList<ImagePathModel> searchById(String id) {
		ArrayList<ImagePathModel> array = new ArrayList<ImagePathModel>();
		// Returns an empty list for "-1" without opening the database. id must be non-null, since
		// equals is called on it.
		if (id.equals("-1")) {
			return array;
		}
		db = car.getReadableDatabase();
		// The second argument is the literal "isPlate". Because NULL != 'isPlate' is not true in
		// SQL, rows whose ISPLATE is null match neither this query nor the one in
		// searchLicenImageById.
		Cursor cursor = db.rawQuery("select * from image_path where " + LOCAL_CAR_ID + " =? "
				+ " AND " + ISPLATE +" !=? " + " ORDER BY " + POSITION + ";", new String[] { id + "", "isPlate" });
		if (cursor == null) {
			db.close();
			return array;
		} else {
			int localCarId = cursor.getColumnIndex(LOCAL_CAR_ID);
			int serverCarId = cursor.getColumnIndex(SERVER_CAR_ID);
			int url = cursor.getColumnIndex(IMAGE_URL);
			int imagePath = cursor.getColumnIndex(IMAGE_PATH);
			int index = cursor.getColumnIndex(POSITION);
			int isCover = cursor.getColumnIndex(ISCOVER);
			int isChange = cursor.getColumnIndex(ISCHANGE);
			int originalPath = cursor.getColumnIndex(ORIGINALPATH);
			int serverImgId = cursor.getColumnIndex(SERVER_IMG_ID);
			int typePic = cursor.getColumnIndex(TYPE);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ImagePathModel item = new ImagePathModel();
					// ISPLATE is not copied here, so returned items keep the model's default for
					// isPlate.
					item.localCarID = cursor.getInt(localCarId);
					item.serverCarID = cursor.getString(serverCarId);
					item.imagePath = cursor.getString(imagePath);
					item.typePic = stringToType(cursor.getString(typePic));
					item.originalPath = cursor.getString(originalPath);
					item.url = cursor.getString(url);
					item.index = cursor.getInt(index);
					// A stored 1 gives true, and every other value gives false.
					item.isCover = cursor.getInt(isCover) == 1 ? true : false;
					item.isChange = cursor.getInt(isChange) == 1 ? true : false;
					item.id = cursor.getInt(serverImgId);
					array.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}
		return array;
	}
	/**
	 * 把String转化成图片类型
	 * 
	 * @return 图片类型，无法识别时为NORMAL
	 */
	private ImagePathModel.PICTYPE stringToType(String type) {
		// Compares the text with the string form of each of BEFORE, LISEN, NORMAL and PEOCAR.
		// Since insert stores typePic + "", a row written with BEFORE reads back as BEFORE.
		ImagePathModel.PICTYPE typePic = ImagePathModel.PICTYPE.NORMAL;
		if (!TextUtils.isEmpty(type)) {
			if (type.equals(ImagePathModel.PICTYPE.BEFORE + "")) {
				typePic = ImagePathModel.PICTYPE.BEFORE;
			}
			if (type.equals(ImagePathModel.PICTYPE.LISEN + "")) {
				typePic = ImagePathModel.PICTYPE.LISEN;
			}
			if (type.equals(ImagePathModel.PICTYPE.NORMAL + "")) {
				typePic = ImagePathModel.PICTYPE.NORMAL;
			}
			if (type.equals(ImagePathModel.PICTYPE.PEOCAR + "")) {
				typePic = ImagePathModel.PICTYPE.PEOCAR;
			}
		}
		return typePic;
	}

	/**
	 * Works like searchById but returns the rows whose ISPLATE equals "isPlate", and it also
	 * copies ISPLATE into each item. "-1" again gives an empty list without a query.
	 */
	public ArrayList<ImagePathModel> searchLicenImageById(String id) {
		ArrayList<ImagePathModel> array = new ArrayList<ImagePathModel>();
		if (id.equals("-1")) {
			return array;
		}
		db = car.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from image_path where " + LOCAL_CAR_ID + "=? "
				+ " AND " + ISPLATE +" =? "+ " ORDER BY " + POSITION + ";",
				new String[] { id + "","isPlate" });
		if (cursor == null) {
			db.close();
			return array;
		} else {
			int localCarId = cursor.getColumnIndex(LOCAL_CAR_ID);
			int serverCarId = cursor.getColumnIndex(SERVER_CAR_ID);
			int url = cursor.getColumnIndex(IMAGE_URL);
			int imagePath = cursor.getColumnIndex(IMAGE_PATH);
			int position = cursor.getColumnIndex(POSITION);
			int isCover = cursor.getColumnIndex(ISCOVER);
			int isChange = cursor.getColumnIndex(ISCHANGE);
			int originalPath = cursor.getColumnIndex(ORIGINALPATH);
			int serverImgId = cursor.getColumnIndex(SERVER_IMG_ID);
			int  isPlate =cursor.getColumnIndex(ISPLATE);
			int typePic = cursor.getColumnIndex(TYPE);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					ImagePathModel item = new ImagePathModel();
					item.localCarID = cursor.getInt(localCarId);
					item.serverCarID = cursor.getString(serverCarId);
					item.imagePath = cursor.getString(imagePath);
					item.url = cursor.getString(url);
					item.index = cursor.getInt(position);
					item.isPlate=cursor.getString(isPlate);
					item.isCover = cursor.getInt(isCover) == 1 ? true : false;
					item.isChange = cursor.getInt(isChange) == 1 ? true : false;
					item.originalPath = cursor.getString(originalPath);
					item.typePic = stringToType(cursor.getString(typePic));
					item.id = cursor.getInt(serverImgId);
					array.add(item);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}
		return array;
	}
}
