/*
 * Reads one column from the cursor's current row by name, returning the caller's default when the
 * cursor has no such column, because getColumnIndex then gives -1.
 */
package com.obbetro.commonutils.db;

import android.database.Cursor;

public class SQLHelper {
	public static String getString(Cursor c, String columnName, String def) {
		String ret = def;
		int i = c.getColumnIndex(columnName);
		if(i > -1) ret = c.getString(i);
		return ret;
	}

	public static float getFloat(Cursor c, String columnName, float def) {
		float ret = def;
		int i = c.getColumnIndex(columnName);
		if(i > -1) ret = c.getFloat(i);
		return ret;
	}

	public static int getInt(Cursor c, String columnName, int def) {
		int ret = def;
		int i = c.getColumnIndex(columnName);
		if(i > -1) ret = c.getInt(i);
		return ret;
	}

	/**
	 * Only a stored 1 counts as true, so 0, 2 or any other value gives false.
	 */
	public static boolean getBoolean(Cursor c, String columnName, boolean def) {
		boolean ret = def;
		int i = c.getColumnIndex(columnName);
		if(i > -1) ret = (c.getInt(i) == 1);
		return ret;
	}
}
