package ru.yandex.news.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/*
 * Описывает все таблицы для виджета.
 */
public class Table {

	/**
	 * title is unique. Inserting an existing title deletes the old row and inserts the new one, so
	 * the latest text_id wins and the row gets a new _id. All three tables share the provider
	 * authority, with the table name as the path.
	 */
	public static class SuggestRegions {
		/** Название таблицы для связки регионов. */
		public static final String TABLE_NAME = "suggest_regions_table";
		/** Колоночка удобного названия для показа в списке. */
		public static final String COLUMN_TEXT = "title";
		/** Колоночка текстового идентификатора из базы. */
		public static final String COLUMN_TEXT_ID = "text_id";

		/** Базовая uri для связки таблиц */
		public static final Uri CONTENT_URI = Uri
				.parse("content://ru.yandex.news.provider.NewsWidget/" + TABLE_NAME); //$NON-NLS-1$;

		/** sql строка для создания таблицы связки регионов */
		private static final String DATABASE_CREATE = "create table "
				+ TABLE_NAME + " (" + "_id integer primary key autoincrement,"
				+ COLUMN_TEXT + " text," + COLUMN_TEXT_ID + " text,  UNIQUE ("
				+ COLUMN_TEXT + ") ON CONFLICT REPLACE" + ");"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		/** действия при создании таблицы связки регионов */
		public static void onCreate(SQLiteDatabase database) {
			database.execSQL(DATABASE_CREATE);
		}

		/** действия при обновлении таблицы связки регионов */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.w(SuggestRegions.class.getName(),
					"Upgrading database from version " + oldVersion + " to " //$NON-NLS-1$ //$NON-NLS-2$
							+ newVersion
							+ ", which will destroy all old data");//$NON-NLS-1$
			// Region suggestions are dropped on upgrade and must be filled again.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);//$NON-NLS-1$
			onCreate(database);
		}
	}

    /*
     * Описывает таблицу сторей для текущих рубрик.
     */
	public static class Stories {
		/** Название таблицы для сторей. */
		public static final String TABLE_NAME = "stories_table";
		/** Алиас рубрики для сторей. */
		public static final String COLUMN_RUBRIC_ALIAS = "rubric_alias";
		/** Заголовок стори. */
		public static final String COLUMN_TITLE = "title";

		/** позиция стори в столбике. */
		public static final String COLUMN_POSITION_IN_ALIAS = "position_in_alias";
		/** уникальный номер cтори. */
		public static final String COLUMN_ID = "id";
		/** url картинки стори. */
		public static final String COLUMN_PICTURE_URL = "picture_url";
		/** url стори. */
		public static final String COLUMN_STORIES_URL = "stories_url";

		/**
		 * позиция стори в списке столбиков.
		 */
		public static final String COLUMN_POSITION = "column_position";
		/** Идентификатор экземпляра виджета */
		public static final String COLUMN_UNIQUE_KEY = "unique_key";

		/** Базовая uri для сторей */
		public static final Uri CONTENT_URI = Uri
				.parse("content://ru.yandex.news.provider.NewsWidget/" + TABLE_NAME); //$NON-NLS-1$;

		/** sql строка для создания таблицы сторей */
		private static final String DATABASE_CREATE = "create table "
				+ TABLE_NAME + " (" + "_id integer primary key autoincrement,"
				+ COLUMN_POSITION + " integer," + COLUMN_POSITION_IN_ALIAS + //$NON-NLS-1$ //$NON-NLS-2$
				" text, " //$NON-NLS-1$
				+ COLUMN_ID + " text, " //$NON-NLS-1$
				+ COLUMN_TITLE + " text, " //$NON-NLS-1$
				+ COLUMN_RUBRIC_ALIAS + " text, " //$NON-NLS-1$
				+ COLUMN_PICTURE_URL + " text, " //$NON-NLS-1$
				+ COLUMN_STORIES_URL + " text, " //$NON-NLS-1$
				+ COLUMN_UNIQUE_KEY + " text,"
				+ "unique ("//$NON-NLS-1$
				+ COLUMN_POSITION_IN_ALIAS + ") on conflict replace );"; //$NON-NLS-1$ //$NON-NLS-2$

		/** действия при создании таблицы сторей */
		public static void onCreate(SQLiteDatabase database) {
			// The only unique key is position_in_alias, across all widget instances. A new row
			// with an existing position_in_alias replaces that row, whatever its unique_key.
			// column_position is an integer, while position_in_alias is stored as text.
			database.execSQL(DATABASE_CREATE);
		}

		/** действия при обновлении таблицы сторей */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.w(Stories.class.getName(),
					"Upgrading database from version " + oldVersion + " to " //$NON-NLS-1$ //$NON-NLS-2$
							+ newVersion
							+ ", which will destroy all old data");//$NON-NLS-1$
			// An upgrade drops every story row and recreates the empty table; nothing is migrated.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);//$NON-NLS-1$
			onCreate(database);
		}
	}

    /*
     * Описывает таблицу рубрик для возможности их конфигурации
     */
	public static class Rubrics {
		/** Название таблицы для рубрик. */
		public static final String TABLE_NAME = "rubrics_table";
		/** Алиас рубрики. */
		public static final String COLUMN_ALIAS = "alias";
		/** Заголовок рубрики. */
		public static final String COLUMN_TITLE = "title";
		/** Показывать рубрику или нет. */
		public static final String COLUMN_CHECKED = "checked";
		/** Признак пользовательского региона */
		public static final String COLUMN_USER_REGION = "user_region";
		/** Идентификатор экземпляра виджета */
		public static final String COLUMN_UNIQUE_KEY = "unique_key";

		/** Базовая uri для рубрик */
		public static final Uri CONTENT_URI = Uri
				.parse("content://ru.yandex.news.provider.NewsWidget/" + TABLE_NAME); //$NON-NLS-1$;

		/** sql строка для создания таблицы рубрик */
		private static final String DATABASE_CREATE = "create table "
				+ TABLE_NAME + " (" //$NON-NLS-1$
				+ "_id integer primary key autoincrement, " //$NON-NLS-1$
				+ COLUMN_ALIAS + " text," //$NON-NLS-1$
				+ COLUMN_TITLE + " text," //$NON-NLS-1$
				+ COLUMN_CHECKED + " integer," //$NON-NLS-1$
				+ COLUMN_USER_REGION + " integer,"
				+ COLUMN_UNIQUE_KEY + " text"
				+ " );"; //$NON-NLS-1$

		/** действия при создании таблицы рубрик */
		public static void onCreate(SQLiteDatabase database) {
			// There is no unique constraint, so the same alias inserted twice for one widget gives
			// two rows. checked and user_region hold 0 or 1.
			database.execSQL(DATABASE_CREATE);
		}

		/** действия при обновлении таблицы рубрик */
		public static void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.w(Rubrics.class.getName(),
					"Upgrading database from version " + oldVersion + " to " //$NON-NLS-1$ //$NON-NLS-2$
							+ newVersion
							+ ", which will destroy all old data");//$NON-NLS-1$
			// Any version change drops all rubric rows, including the user's checked choices, then
			// recreates the table.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);//$NON-NLS-1$
			onCreate(database);
		}
	}
}
