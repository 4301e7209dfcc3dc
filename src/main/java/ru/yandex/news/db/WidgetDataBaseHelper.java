/*
 * Opens the widget's SQLite database and hands table setup to Table. On first creation it builds
 * the rubrics, stories and suggest-regions tables. On a version change each table drops and
 * recreates itself, losing all stored rows.
 */
package ru.yandex.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ru.yandex.news.db";
	/**
	 * Raising this number runs onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 1;

	public WidgetDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Table.Rubrics.onCreate(db);		
		Table.Stories.onCreate(db);
		Table.SuggestRegions.onCreate(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Table.Rubrics.onUpgrade(db, oldVersion, newVersion);		
		Table.Stories.onUpgrade(db, oldVersion, newVersion);
		Table.SuggestRegions.onUpgrade(db, oldVersion, newVersion);
	}
}
