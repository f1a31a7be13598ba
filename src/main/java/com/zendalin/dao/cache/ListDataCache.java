/*
 * Keeps one text blob per list kind in a single CACHETABLE row per user, keyed by the current
 * user's ID taken from GlobalData. addDataToCache turns the enum into a one-column ContentValues
 * through getContentValues, then updates the user's row or inserts it with the user ID.
 * getDataCache reads that row back and picks the column through getIndexByType. Each call opens
 * the writable database into the shared db field and closes it before returning.
 */
package com.zendalin.dao.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zendalin.database.TableCacheDatabase;
import com.zendalin.globleData.GlobalData;

/**
 * 对列表进行缓存
 * 
 */
public class ListDataCache {

	/**
	 * There is one row per USERID and one text column per list kind; the column names must match
	 * the string constants below, which every read and write uses.
	 */
	public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS CACHETABLE ("
			+ " MYSELLCARCACHE text"
			+ ", MYBUYCARCACHE text"
			+ ", STORESELLCARCHE text"
			+ ", STOREBUYCARCHE text"
			+ ", MYPHONECACHE text"
			+ ", STOREPHONECACHE text"
			+ ", USERID text NOT NULL"
			+ ");";

	private static final String TABLENAME = "CACHETABLE";

	private static final String MYSELLCARCACHE = "MYSELLCARCACHE";

	private static final String MYBUYCARCACHE = "MYBUYCARCACHE";

	private static final String STORESELLCARCHE = "STORESELLCARCHE";

	private static final String STOREBUYCARCHE = "STOREBUYCARCHE";

	/**
	 * The Java name differs from its text; the text is what has to match the column in
	 * CREATETABLESQL.
	 */
	private static final String MYPHONECARCHE = "MYPHONECACHE";

	private static final String STOREPHONECARCHE = "STOREPHONECACHE";

	private static final String USERID = "USERID";

	private TableCacheDatabase cache;

	private Context context;

	/**
	 * Reassigned at the start of each read or write and closed at its end, so it only holds an
	 * open handle during a call.
	 */
	private SQLiteDatabase db;

	public ListDataCache(Context context) {
		this.context = context;
		cache = new TableCacheDatabase(context);

	}

	public void addDataToCache(String data, CACHETYPE type) {

		// TextUtils.isEmpty is true for null and for a zero-length string, so neither is written
		// and the old value stays.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		if (cache == null) {
			return;
		}
		db = cache.getWritableDatabase();

		if (db == null) {
			return;
		}

		// The user's row is fetched only to choose between update and insert; none of its columns
		// are read here.
		Cursor cursor = db.query(TABLENAME, null, USERID + "=?",
				new String[] { GlobalData.getUserInfo(context).userID }, null,
				null, null);

		if (cursor == null) {
			return;
		}

		ContentValues values = getContentValues(data, type);

		if (values == null || values.size() == 0) {
			return;
		}

		// An existing row gets only the one column overwritten: saving TYPE_MYBUYCARCACHE sets
		// MYBUYCARCACHE and leaves MYSELLCARCACHE as it was.
		if (cursor.moveToFirst()) {

			if (cursor.isAfterLast() == false) {

				db.update(TABLENAME, values, USERID + "=?",
						new String[] { GlobalData.getUserInfo(context).userID });

			}

		} else {
			// USERID is NOT NULL in the schema, so the first save for a user must add it to the
			// values.
			values.put(USERID, GlobalData.getUserInfo(context).userID);
			db.insert(TABLENAME, null, values);

		}
		cursor.close();
		db.close();
		values.clear();

	}

	public static enum CACHETYPE {
		//我卖的车
		TYPE_MYSELLCARCACHE,
		//我买的车
		TYPE_MYBUYCARCACHE,
		//店铺的卖车
		TYPE_STORESELLCACHE,
		//店铺的买车
		TYPE_STOREBUYCACHE,
		//我的电话本
		TYPE_MYPHONECACHE,
		//店铺电话本
		TYPE_STOREPHONECACHE
	};

	/**
	 * Every enum constant has a case, so for a non-null type the result holds exactly one entry,
	 * keyed by that type's column.
	 */
	private ContentValues getContentValues(String data, CACHETYPE type) {

		ContentValues values = new ContentValues();

		switch (type) {
		case TYPE_MYSELLCARCACHE:

			values.put(MYSELLCARCACHE, data);

			break;
		case TYPE_MYBUYCARCACHE:

			values.put(MYBUYCARCACHE, data);
			break;
		case TYPE_STORESELLCACHE:

			values.put(STORESELLCARCHE, data);
			break;
		case TYPE_STOREBUYCACHE:

			values.put(STOREBUYCARCHE, data);
			break;
		case TYPE_MYPHONECACHE:

			values.put(MYPHONECARCHE, data);
			break;
		case TYPE_STOREPHONECACHE:

			values.put(STOREPHONECARCHE, data);
			break;
		}

		return values;
	}

	/**
	 * Returns the stored text for type, or an empty string when no database opens or the current
	 * user has no row yet.
	 */
	public String getDataCache(CACHETYPE type) {

		String result="";
		if (cache == null) {
			return result;
		}
		db = cache.getWritableDatabase();

		if (db == null) {
			return result;
		}

		Cursor cursor = db.query(TABLENAME, null, USERID + "=?",
				new String[] { GlobalData.getUserInfo(context).userID }, null,
				null, null);

		if (cursor == null) {
			return result;
		}

		if (cursor.moveToFirst()) {

			if (cursor.isAfterLast() == false) {

				int index = getIndexByType(cursor, type);

				result = cursor.getString(index);

			}

		}
		cursor.close();
		db.close();
		return result;

	}

	/**
	 * Looks the column up by name on the cursor; each constant has a case, so the starting 0 is
	 * always replaced.
	 */
	private int getIndexByType(Cursor cursor, CACHETYPE type) {
		int result = 0;
		switch (type) {
		case TYPE_MYSELLCARCACHE:
			result = cursor.getColumnIndex(MYSELLCARCACHE);
			break;

		case TYPE_MYBUYCARCACHE:
			result = cursor.getColumnIndex(MYBUYCARCACHE);
			break;

		case TYPE_STORESELLCACHE:

			result = cursor.getColumnIndex(STORESELLCARCHE);
			break;

		case TYPE_STOREBUYCACHE:

			result = cursor.getColumnIndex(STOREBUYCARCHE);
			break;

		case TYPE_MYPHONECACHE:

			result = cursor.getColumnIndex(MYPHONECARCHE);
			break;

		case TYPE_STOREPHONECACHE:

			result = cursor.getColumnIndex(STOREPHONECARCHE);
			break;
		}

		return result;
	}
}
