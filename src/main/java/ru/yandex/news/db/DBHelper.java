package ru.yandex.news.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.obbetro.commonutils.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.Story;

/**
 * Класс DBHelper имеет нужные функции для работы с базой данных и связи 
 * Поисковой выдачи и store, loader, view виджета
 */
public class DBHelper {
	
	
	/**
	 * Fallback values handed to SQLHelper when reading rubric rows: not a user region, and shown.
	 */
	public static final boolean NOT_REGION = false;
	public static final boolean CHECKED = true;
	public static final int DEFAULT_POSITION = 0;
	/**
	 * Only the starting size of the result lists; they grow past 15 as needed.
	 */
	public static final int RUBRIC_LIST_CAPACITY = 15;

    /**
     * Функция считывания данных из выдачи и заполнения стора
     *
     * @param context - контекст виджета
     * @param selection - запрос для фильтрации результатов выдачи
     */
	public static List<Story> loadStories(Context context, String selection) {
		return loadStories(context, selection, null);
	}

	public static List<Story> loadStories(Context context, String selection, String[] selectionArgs) {
		// Returns an empty list, never null, when the query gives a null cursor or no rows.
		// selectionArgs bind the selection's placeholders; with none, the caller builds raw SQL.
		// No sort order is given, so rows come in provider order.
		List<Story> stories = new ArrayList<Story>(RUBRIC_LIST_CAPACITY);
		Cursor storiesCursor = context.getContentResolver().query(
				Table.Stories.CONTENT_URI, null, selection, selectionArgs, null);
		if (storiesCursor != null) {
			if (storiesCursor.moveToFirst()) {
				do {
					String rubricAlias = SQLHelper.getString(storiesCursor,
							Table.Stories.COLUMN_RUBRIC_ALIAS, "");
					String title = SQLHelper.getString(storiesCursor,
							Table.Stories.COLUMN_TITLE, "");
					String id = SQLHelper.getString(storiesCursor,
							Table.Stories.COLUMN_ID, "");
					String pictureUrl = SQLHelper.getString(storiesCursor,
							Table.Stories.COLUMN_PICTURE_URL, "");
					// A story row without a position falls back to 0.
					int position = SQLHelper.getInt(storiesCursor,
							Table.Stories.COLUMN_POSITION, DEFAULT_POSITION);
					String storiesUrl = SQLHelper.getString(storiesCursor,
							Table.Stories.COLUMN_STORIES_URL, "");
					Story story = new Story(position, id, title, rubricAlias,
							pictureUrl, storiesUrl);
					stories.add(story);
				} while (storiesCursor.moveToNext());
			}
			storiesCursor.close();
		}
		return stories;
	}

    /**
     * Функция заполнения ArrayList<> всеми выбранными рубриками
     *
     * @param context - контекст виджета
     * @param uniqueKey - уникальный идентификатор необходимого виджета
     */
    public static ArrayList<Rubric> loadRubricList(Context context, String uniqueKey){
        // Only rubrics with checked = 1 for this widget instance are loaded. The bound text "1"
        // compares as the integer 1 against the integer column. An empty result gives an empty
        // list.
        final ArrayList<Rubric> alRubrics = new ArrayList<Rubric>();
        ContentResolver resolver = context.getContentResolver();
        Cursor rubricCursor = resolver.query(Table.Rubrics.CONTENT_URI, null,
                Table.Rubrics.COLUMN_CHECKED + " = ? and " + Table.Rubrics.COLUMN_UNIQUE_KEY + " = ?", new String[]{"1", uniqueKey}, null);
        if (rubricCursor != null) {
            if (rubricCursor.moveToFirst()) {
                do {
                    String alias = SQLHelper.getString(rubricCursor, Table.Rubrics.COLUMN_ALIAS, "");
                    String title = SQLHelper.getString(rubricCursor, Table.Rubrics.COLUMN_TITLE, "");
                    // The query already filters on checked = 1, so this is true for every row read
                    // here.
                    boolean isChecked = SQLHelper.getBoolean(rubricCursor, Table.Rubrics.COLUMN_CHECKED, CHECKED);
                    boolean userRegion = SQLHelper.getBoolean(rubricCursor, Table.Rubrics.COLUMN_USER_REGION, NOT_REGION);
                    alRubrics.add(new Rubric(alias, title, isChecked, userRegion));
                } while (rubricCursor.moveToNext());
            }
            rubricCursor.close();
        }
        return alRubrics;
    }

    /**
     * Функция заполнения ArrayList<> всеми рубриками
     *
     * @param context - контекст виджета
     * @param uniqueKey - уникальный идентификатор необходимого виджета
     */
    public static List<Rubric> loadAllRubricList(Context context, String uniqueKey){
        // Same as loadRubricList but without the checked filter, so hidden rubrics are included.
        // Rows with another unique_key are never returned.
        final ArrayList<Rubric> alRubrics = new ArrayList<Rubric>(RUBRIC_LIST_CAPACITY);
        ContentResolver resolver = context.getContentResolver();
        Cursor rubricCursor = resolver.query(Table.Rubrics.CONTENT_URI, null,
                Table.Rubrics.COLUMN_UNIQUE_KEY + " = ?", new String[]{uniqueKey}, null);
        if (rubricCursor != null) {
            if (rubricCursor.moveToFirst()) {
                do {
                    String alias = SQLHelper.getString(rubricCursor, Table.Rubrics.COLUMN_ALIAS, "");
                    String title = SQLHelper.getString(rubricCursor, Table.Rubrics.COLUMN_TITLE, "");
                    boolean isChecked = SQLHelper.getBoolean(rubricCursor, Table.Rubrics.COLUMN_CHECKED, CHECKED);
                    boolean userRegion = SQLHelper.getBoolean(rubricCursor, Table.Rubrics.COLUMN_USER_REGION, NOT_REGION);
                    alRubrics.add(new Rubric(alias, title, isChecked, userRegion));
                } while (rubricCursor.moveToNext());
            }
            rubricCursor.close();
        }
        return alRubrics;
    }
}
