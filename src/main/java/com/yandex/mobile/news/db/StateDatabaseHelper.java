/*
 * Opens the SQLite file statetable.db at schema version 1 and hands table creation and upgrades to
 * Table.RequestState.
 */
package com.yandex.mobile.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StateDatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "statetable.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates the
   * request table.
   */
  private static final int DATABASE_VERSION = 1;

  public StateDatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Table.RequestState.onCreate(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Table.RequestState.onUpgrade(db, oldVersion, newVersion);
  }

}
