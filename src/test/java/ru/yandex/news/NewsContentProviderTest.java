/*
 * Drives the app's content provider through the ContentResolver. Rubrics are updated and counted
 * through DBHelper, suggest regions are inserted, stories are reached per rubric by appending its
 * alias to the stories URI, and an unknown path is refused.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.yandex.news.db.DBHelper;
import ru.yandex.news.db.Table;

@RunWith(RobolectricTestRunner.class)
public class NewsContentProviderTest {

    /**
     * Passes null selection args when none are given, and closes each cursor so no call leaves one
     * open.
     */
    private static int count(Uri uri, String selection, String... args) {
        Cursor cursor = TestData.app().getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void rubricsAndSuggestionsAreInsertedQueriedUpdatedAndDeleted() {
        ContentResolver resolver = TestData.app().getContentResolver();
        // Arguments come in alias/title pairs, so this seeds two rubrics.
        TestData.rubrics("index", "Главное", "sport", "Спорт");
        ContentValues unchecked = new ContentValues();
        unchecked.put(Table.Rubrics.COLUMN_CHECKED, 0);
        // After sport is unchecked, loadRubricList is expected to return only the checked one (1),
        // and loadAllRubricList both (2).
        assertEquals(1, resolver.update(Table.Rubrics.CONTENT_URI, unchecked, "alias = ?", new String[]{"sport"}));
        assertEquals(1, DBHelper.loadRubricList(TestData.app(), TestData.KEY).size());
        assertEquals(2, DBHelper.loadAllRubricList(TestData.app(), TestData.KEY).size());
        assertEquals(2, resolver.delete(Table.Rubrics.CONTENT_URI, null, null));

        ContentValues city = new ContentValues();
        city.put(Table.SuggestRegions.COLUMN_TEXT, "Москва");
        city.put(Table.SuggestRegions.COLUMN_TEXT_ID, "213");
        // The same text is inserted twice with different ids. The test expects a single row
        // afterwards, the one with id 1, as the delete of everything then returns 1.
        resolver.insert(Table.SuggestRegions.CONTENT_URI, city);
        city.put(Table.SuggestRegions.COLUMN_TEXT_ID, "1");
        resolver.insert(Table.SuggestRegions.CONTENT_URI, city);
        assertEquals(1, count(Table.SuggestRegions.CONTENT_URI, "text_id = ?", "1"));
        assertEquals(1, resolver.delete(Table.SuggestRegions.CONTENT_URI, null, null));
    }

    @Test
    public void storiesOfOneRubricAreReachedThroughItsPath() {
        ContentResolver resolver = TestData.app().getContentResolver();
        // Three index stories, then sport stories. The test expects sport to end with two stories,
        // one of them carrying the picture.
        TestData.stories("index", 3, "");
        TestData.stories("sport", 2, "");
        TestData.stories("sport", 1, "http://pictures.test/1.jpg");
        Uri sport = Uri.withAppendedPath(Table.Stories.CONTENT_URI, "sport");
        assertEquals(2, count(sport, null));
        assertEquals(1, count(sport, "picture_url = ?", "http://pictures.test/1.jpg"));
        ContentValues title = new ContentValues();
        title.put(Table.Stories.COLUMN_TITLE, "Новый");
        // Update and delete through the rubric path touch only sport's 2 rows, so index's 3
        // remain.
        assertEquals(2, resolver.update(sport, title, null, null));
        assertEquals(2, resolver.delete(sport, null, null));
        assertEquals(3, count(Table.Stories.CONTENT_URI, null));
    }

    /**
     * A path the provider does not know ("news") is expected to raise IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRefused() {
        TestData.app().getContentResolver().query(Uri.parse("content://ru.yandex.news.provider.NewsWidget/news"),
                null, null, null, null);
    }
}
