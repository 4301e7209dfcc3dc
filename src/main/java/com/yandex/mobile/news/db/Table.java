/*
 * Defines the request-state table: its content URI, column names and create statement, plus the
 * create and upgrade steps that StateDatabaseHelper runs.
 */
package com.yandex.mobile.news.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class Table {

  public static class RequestState {
    public static final String AUTHORITY = "ru.yandex.mobile.newswidget.db";
    public static final String TABLE_STATE = "request_table";
    /**
     * Content URI through which StateManager queries, inserts, updates and deletes rows of this
     * table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
        + TABLE_STATE);
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CREATE_TIME = "time";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_KEY = "key";
    /**
     * Each row holds a key, an integer state and a creation time, and _id is assigned
     * automatically.
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_STATE + "(" + COLUMN_ID
        + " integer primary key autoincrement, "
        + COLUMN_CREATE_TIME + " integer, "
        + COLUMN_STATE + " integer, "
        + COLUMN_KEY + " text);";

    public static void onCreate(final SQLiteDatabase db) {
      db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(final SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
      Log.w(RequestState.class.getName(), "Upgrading database from version "
          + oldVersion + " to " + newVersion
          + ", which will destroy all old data");
      // Upgrades keep no data, because the table is dropped and recreated empty.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATE);
      onCreate(db);
    }

  }
}
