package com.zendalin.contacts;

import android.database.Cursor;

/**
 * 按列名读取 Cursor
 */
public class CursorUtil {

	/** 列 column 的文本值，没有该列时为 null */
	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}
}
