package ru.yandex.common.clid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.ClidApplication;

/**
 * The clid items of the other applications that carry the library, as their ClidService gave
 * them, kept in a database. An application whose clids are kept here is trusted.
 */
public class ClidProvider {

    private static final String TABLE = "clids";
    private static ClidProvider instance;

    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(ClidApplication.getAppContext(), "clids.db", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + " (identity text, type text, application text,"
                    + " version integer, time integer, clid text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    public static synchronized ClidProvider getInstance() {
        if (instance == null) {
            instance = new ClidProvider();
        }
        return instance;
    }

    public synchronized List<ClidItem> getClids() {
        List<ClidItem> items = new ArrayList<ClidItem>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            items.add(new ClidItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getLong(4), cursor.getString(5)));
        }
        cursor.close();
        return items;
    }

    /** Replaces what is kept for the application with the clids it gave. */
    public synchronized void setApplicationClids(String application, List<ClidItem> clids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, "application = ?", new String[]{application});
            for (ClidItem item : clids) {
                ContentValues values = new ContentValues();
                values.put("identity", item.getIdentity());
                values.put("type", item.getType());
                values.put("application", application);
                values.put("version", item.getVersion());
                values.put("time", item.getTime());
                values.put("clid", item.getClid());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void removeApplication(String application) {
        helper.getWritableDatabase().delete(TABLE, "application = ?", new String[]{application});
    }

    public synchronized boolean isApplicationTrusted(String application) {
        if (application == null) {
            return false;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "application = ?",
                new String[]{application}, null, null, null);
        boolean known = cursor.getCount() > 0;
        cursor.close();
        return known;
    }

    public synchronized void closeDatabase() {
        helper.close();
    }
}
