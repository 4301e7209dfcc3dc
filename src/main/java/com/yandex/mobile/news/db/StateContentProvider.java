package com.yandex.mobile.news.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves Table.RequestState.CONTENT_URI, the request states that StateManager keeps, from
 * StateDatabaseHelper's table.
 */
public class StateContentProvider extends ContentProvider {

    private StateDatabaseHelper dataBase;

    @Override
    public boolean onCreate() {
        dataBase = new StateDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dataBase.getReadableDatabase().query(Table.RequestState.TABLE_STATE, projection,
                selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dataBase.getWritableDatabase().insert(Table.RequestState.TABLE_STATE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dataBase.getWritableDatabase().delete(Table.RequestState.TABLE_STATE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dataBase.getWritableDatabase().update(Table.RequestState.TABLE_STATE, values,
                selection, selectionArgs);
    }
}
