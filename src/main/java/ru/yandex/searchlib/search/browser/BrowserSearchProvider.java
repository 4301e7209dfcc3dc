package ru.yandex.searchlib.search.browser;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.BrowserSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

/**
 * The browser's bookmarks and history, found by title or address.
 */
public class BrowserSearchProvider extends BaseSearchProvider {

    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

    public BrowserSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_icon;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        return new BrowserSearchTask(searchActivity, this, query);
    }

    @Override
    public ArrayList<BaseSearchItem> filter(String query) {
        ArrayList<BaseSearchItem> found = new ArrayList<BaseSearchItem>();
        synchronized (lockObj) {
            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    if (isFoundByDelimeter(item.getTitle(), " ", query)
                            || isFoundByDelimeter(item.getUrl().replaceFirst("^https?://(www\\.)?", ""), ".", query)) {
                        found.add(item);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public String statName() {
        return "b";
    }

    static class BrowserSearchTask extends BaseSearchTask {

        BrowserSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider provider, String query) {
            super(searchActivity, provider, query);
        }

        @Override
        protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
            ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
            Cursor cursor = searchActivity.getContentResolver().query(BOOKMARKS_URI,
                    new String[]{"title", "url", "favicon", "bookmark"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cursor.getString(1) != null) {
                        items.add(new BrowserSearchItem(cursor.getString(0) != null ? cursor.getString(0) : cursor.getString(1),
                                cursor.getString(1), cursor.getBlob(2), cursor.getInt(3) == 1));
                    }
                }
                cursor.close();
            }
            return items;
        }
    }
}
