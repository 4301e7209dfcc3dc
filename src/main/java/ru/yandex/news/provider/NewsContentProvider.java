/*
 * Exposes three SQLite tables (rubrics, stories and region suggestions) through URIs under one
 * authority, and a UriMatcher maps each URI to its table. Reads and writes share one
 * WidgetDataBaseHelper created in onCreate. A stories_table/<alias> URI limits queries, updates
 * and deletes to rows whose rubric_alias equals the escaped last path segment. Each write calls
 * notifyChange on the request URI, and each query cursor registers on its URI, so open cursors
 * learn of later changes.
 */
package ru.yandex.news.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import ru.yandex.news.db.WidgetDataBaseHelper;

public class NewsContentProvider extends ContentProvider {
	
	public static final String AUTHORITY = "ru.yandex.news.provider.NewsWidget";
	
	/**
	 * Match codes returned by uriMatcher; the switch statements below choose a table by them, so
	 * each value must be distinct.
	 */
	private static final int RUBRICS = 100;	
	private static final int STORIES = 103;
	private static final int STORIES_ALIAS = 104;
	private static final int SUGGEST_REGION = 105;
	
	private static final UriMatcher uriMatcher; 
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		uriMatcher.addURI(AUTHORITY, "rubrics_table", RUBRICS);
		uriMatcher.addURI(AUTHORITY, "stories_table", STORIES);
		// The * wildcard matches exactly one path segment, so stories_table/sport matches
		// STORIES_ALIAS with sport as the alias, while stories_table/sport/x matches no code.
		uriMatcher.addURI(AUTHORITY, "stories_table/*", STORIES_ALIAS);
		uriMatcher.addURI(AUTHORITY, "suggest_regions_table", SUGGEST_REGION);
		
	}

	/**
	 * Set in onCreate, which the platform calls before any query or write, so the methods below
	 * use it without a null check.
	 */
	private WidgetDataBaseHelper dataBase = null;
	
	@Override
	public boolean onCreate() {
		dataBase = new WidgetDataBaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case RUBRICS:
			queryBuilder.setTables("rubrics_table");
			break;			
		case STORIES:
			queryBuilder.setTables("stories_table");
			break;
		case STORIES_ALIAS:
			queryBuilder.setTables("stories_table");
			queryBuilder.appendWhere("rubric_alias=");
			// The segment is quoted as an SQL literal, so stories_table/sport gives
			// rubric_alias='sport'; SQLiteQueryBuilder then ANDs this with any caller selection.
			queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
			break;
		case SUGGEST_REGION:
			queryBuilder.setTables("suggest_regions_table");
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		
		SQLiteDatabase db = dataBase.getReadableDatabase();
		
		Cursor cursor = queryBuilder.query(
				db, projection, selection, selectionArgs, null, null, sortOrder);
		if (cursor != null){
			// Ties the cursor to the request URI so that the notifyChange calls in insert, delete
			// and update reach its observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);			
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		Uri outUri = null;
		SQLiteDatabase db = dataBase.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
		case RUBRICS:
			id = db.insert("rubrics_table", null, values);
			// The returned URI is a bare relative path such as rubrics_table/7, with no scheme or
			// authority; when SQLiteDatabase.insert fails it returns -1, which gives
			// rubrics_table/-1.
			outUri = Uri.parse("rubrics_table" + File.separator + id);
			break;
		
		case STORIES:
			id = db.insert("stories_table", null, values);
			outUri = Uri.parse("stories_table" + File.separator + id);
			break;
		case SUGGEST_REGION:
			id = db.insert("suggest_regions_table", null, values);
			outUri = Uri.parse("suggest_regions_table" + File.separator + id);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return outUri;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		switch (uriMatcher.match(uri)) {
		case RUBRICS:
			rowsDeleted = dataBase.getWritableDatabase().delete(
					"rubrics_table", selection, selectionArgs);
			break;			
		case STORIES:
			rowsDeleted = dataBase.getWritableDatabase().delete(
					"stories_table", selection, selectionArgs);
			break;			
			
		case STORIES_ALIAS:
			SQLiteDatabase db = dataBase.getWritableDatabase();
			String rubricAlias = uri.getLastPathSegment();
			// With no caller selection, only the alias condition is used and selectionArgs is
			// dropped; otherwise the two are joined with and. For example, alias sport with
			// selection unique_key = ? gives rubric_alias='sport' and unique_key = ?.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = db.delete("stories_table",
						"rubric_alias=" + DatabaseUtils.sqlEscapeString(rubricAlias), null);
			} else {
				rowsDeleted = db.delete(
						"stories_table",
						"rubric_alias=" + DatabaseUtils.sqlEscapeString(rubricAlias) + " and " + selection,
						selectionArgs);
			}
			break;

		case SUGGEST_REGION:
			// A null selection removes every row in the table, as SQLiteDatabase.delete does.
			rowsDeleted = dataBase.getWritableDatabase().delete(
			"suggest_regions_table", selection, selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsDeleted;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		SQLiteDatabase db = dataBase.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case RUBRICS:
			rowsUpdated = db.update("rubrics_table", values, selection,
					selectionArgs);
			break;
		case STORIES:
			rowsUpdated = db.update("stories_table", values,
					selection, selectionArgs);
			break;
		case STORIES_ALIAS:
			String rubricAlias = uri.getLastPathSegment();
			// Same alias scoping as in delete: the escaped alias alone, or the alias ANDed with
			// the caller selection and its arguments.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = db.update("stories_table", values,
						"rubric_alias=" + DatabaseUtils.sqlEscapeString(rubricAlias), 
						null);
			} else {
				rowsUpdated = db.update("stories_table", values,
						"rubric_alias=" + DatabaseUtils.sqlEscapeString(rubricAlias) + 
						" and " + selection, selectionArgs);
			}
			break;
		case SUGGEST_REGION:
			rowsUpdated = db.update("suggest_regions_table", values, selection,
			selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		// Observers are notified even when zero rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsUpdated;
	}
}
