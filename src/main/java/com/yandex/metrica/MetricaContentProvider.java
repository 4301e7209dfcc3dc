/*
 * Exposes a per-package content provider backed by the SQLite file metrica_data.db, whose
 * authority is the host package name followed by the class's simple name. Three paths are matched:
 * DEVICE_ID, API_LEVEL and GeoLocation, and each is read with a full-table query. Only DEVICE_ID
 * and GeoLocation accept updates, while insert and delete do nothing. The static helpers build the
 * DEVICE_ID URI for a package and send reads and writes through the ContentResolver to that URI,
 * not straight to the database.
 */
package com.yandex.metrica;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.yandex.metrica.impl.aq;
import com.yandex.metrica.impl.f;

import java.util.Locale;

public abstract class MetricaContentProvider extends ContentProvider {
    public static final String SIMPLE_NAME;
    private static final String authorityTemplate;
    public static final String DEVICE_ID_URI;
    public static final String API_LEVEL_URI;
    public static final String GEO_LOCATION_URI;
    /**
     * Used as the database version, so a rise in the library API level between installs makes
     * SQLiteOpenHelper call onUpgrade.
     */
    private static final int libraryApiLevel;
    private UriMatcher uriMatcher;
    private SQLiteOpenHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory cursorFactory, final int version) {
            super(context, name, cursorFactory, version);
        }

        public void onCreate(final SQLiteDatabase sqLiteDatabase) {
            f.b(sqLiteDatabase);
        }

        /**
         * Runs f.b with the old and new versions, then overwrites every row of api_level_info (the
         * where clause is null) with the values returned by f.k.a().
         */
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
            f.b(sqLiteDatabase, oldVersion, newVersion);
            sqLiteDatabase.update("api_level_info", f.k.a(), null, null);
        }
    }

    /**
     * Example: package com.example.app yields com.example.app.MetricaContentProvider, the same
     * authority that onCreate registers for that package.
     */
    public static String getAuthority(final String packageName) {
        return String.format(Locale.US, "%s." + MetricaContentProvider.SIMPLE_NAME, packageName);
    }

    public boolean onCreate() {
        // The helper opens the database only when query or update first calls getReadableDatabase
        // or getWritableDatabase.
        this.dbHelper = new DatabaseHelper(this.getContext(), "metrica_data.db", null, MetricaContentProvider.libraryApiLevel);
        final String authority = this.getContext().getPackageName() + "." + MetricaContentProvider.SIMPLE_NAME;
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The match codes 0, 1 and 2 are the cases switched on in query and update, so changing
        // one means changing both switches.
        this.uriMatcher.addURI(authority, "DEVICE_ID", 0);
        this.uriMatcher.addURI(authority, "API_LEVEL", 1);
        this.uriMatcher.addURI(authority, "GeoLocation", 2);
        return false;
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    public String getType(final Uri uri) {
        return null;
    }

    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor cursor = null;
        // A URI outside the three registered paths gives NO_MATCH and falls through, so the caller
        // receives a null cursor.
        switch (this.uriMatcher.match(uri)) {
            case 0: {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM device_id_info", null);
                break;
            }
            case 1: {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM api_level_info", null);
                break;
            }
            case 2: {
                cursor = this.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM GeoLocationInfo", null);
                break;
            }
        }
        return cursor;
    }

    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        // Code 1 (API_LEVEL) has no case here, so updates sent to it change nothing, and the
        // method returns 0 whatever was written.
        switch (this.uriMatcher.match(uri)) {
            case 0: {
                // The statement has no WHERE clause, so every row of device_id_info gets the new
                // value.
                this.dbHelper.getWritableDatabase().execSQL("UPDATE device_id_info SET DEVICE_ID = ?", new Object[] {contentValues.getAsString("DEVICE_ID")});
                break;
            }
            case 2: {
                // Only the GeoLocation byte array is copied into fresh values, so any other keys
                // in the caller's values are not written, and the update again covers every row.
                final byte[] geoLocation = contentValues.getAsByteArray("GeoLocation");
                final SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
                final ContentValues geoLocationValues = new ContentValues();
                geoLocationValues.put("GeoLocation", geoLocation);
                writableDatabase.update("GeoLocationInfo", geoLocationValues, null, null);
                break;
            }
        }
        return 0;
    }

    static String buildDeviceIdUri(final String packageName) {
        return String.format(Locale.US, MetricaContentProvider.DEVICE_ID_URI, packageName);
    }

    /**
     * The cursor must already sit on a row, and the column index is looked up by name on each
     * call.
     */
    static String readDeviceId(final Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("DEVICE_ID"));
    }

    static Cursor queryDeviceId(final Context context) {
        return context.getContentResolver().query(Uri.parse(buildDeviceIdUri(context.getPackageName())), null, null, null, null);
    }

    static void updateDeviceId(final Context context, final String deviceId) {
        updateDeviceIdForPackage(context, context.getPackageName(), deviceId);
    }

    /**
     * Nothing is sent when aq.a(deviceId) returns true, and any exception from the resolver is
     * caught and dropped, so the caller cannot tell whether the write happened.
     */
    static void updateDeviceIdForPackage(final Context context, final String packageName, final String deviceId) {
        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("DEVICE_ID", deviceId);
            if (!aq.a(deviceId)) {
                context.getContentResolver().update(Uri.parse(buildDeviceIdUri(packageName)), contentValues, null, null);
            }
        } catch (Exception ex) {}
    }

    static {
        // Order matters: authorityTemplate and the three URI templates concatenate SIMPLE_NAME, so
        // it is set first. Each template keeps a %s for the package name, which String.format
        // fills in, as buildDeviceIdUri does.
        SIMPLE_NAME = MetricaContentProvider.class.getSimpleName();
        authorityTemplate = "%s." + MetricaContentProvider.SIMPLE_NAME;
        DEVICE_ID_URI = "content://" + MetricaContentProvider.authorityTemplate + "/DEVICE_ID";
        API_LEVEL_URI = "content://" + MetricaContentProvider.authorityTemplate + "/API_LEVEL";
        GEO_LOCATION_URI = "content://" + MetricaContentProvider.authorityTemplate + "/GeoLocation";
        libraryApiLevel = YandexMetrica.getLibraryApiLevel();
    }
}
