package ru.yandex.searchlib.search.browser;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.BrowserSearchItem;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.LocalSearchProvider;

/**
 * The browser's bookmarks and history, found by title or address.
 */
public class BrowserSearchProvider extends LocalSearchProvider {

    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

    public BrowserSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    protected ArrayList<BaseSearchItem> load() {
        ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        // The projection's order (title, url, favicon, bookmark) fixes the indexes 0 to 3 used
        // below.
        Cursor cursor = searchActivity.getContentResolver().query(BOOKMARKS_URI,
                new String[]{"title", "url", "favicon", "bookmark"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                // Rows without an address are skipped. A row without a title uses its address as
                // the title.
                if (url != null) {
                    String title = cursor.getString(0);
                    // Only a bookmark column equal to 1 marks the item as a bookmark, and any
                    // other value gives false.
                    items.add(new BrowserSearchItem(title != null ? title : url, url, cursor.getBlob(2),
                            cursor.getInt(3) == 1));
                }
            }
            cursor.close();
        }
        return items;
    }

    @Override
    protected boolean matches(BaseSearchItem item, String query) {
        return isFoundByDelimiter(item.getTitle(), " ", query)
                || isFoundByDelimiter(item.getUrl().replaceFirst("^https?://(www\\.)?", ""), ".", query);
    }

    @Override
    public String statName() {
        return "b";
    }
}
