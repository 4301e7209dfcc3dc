/*
 * Stand-in for the analytics SDK's database schema that MetricaContentProvider calls: the three
 * tables it reads and writes, with one row each.
 */
package com.yandex.metrica.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.yandex.metrica.YandexMetrica;

public final class f {

    public static void b(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device_id_info (DEVICE_ID TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS api_level_info (API_LEVEL INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS GeoLocationInfo (GeoLocation BLOB)");
        db.execSQL("INSERT INTO device_id_info (DEVICE_ID) VALUES (NULL)");
        db.insert("api_level_info", null, k.a());
        db.execSQL("INSERT INTO GeoLocationInfo (GeoLocation) VALUES (NULL)");
    }

    public static void b(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class k {
        public static ContentValues a() {
            ContentValues values = new ContentValues();
            values.put("API_LEVEL", YandexMetrica.getLibraryApiLevel());
            return values;
        }
    }
}
