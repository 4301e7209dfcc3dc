/*
 * Reads every text message, newest first, and turns each row into a search item. A query matches a
 * message by its title split on spaces, or by the start of its sender's address.
 */
package ru.yandex.searchlib.search.sms;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SmsSearchItem;
import ru.yandex.searchlib.search.ISearchManager;
import ru.yandex.searchlib.search.LocalSearchProvider;

/**
 * The text messages, found by their words or their sender's number.
 */
public class SmsSearchProvider extends LocalSearchProvider {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    public SmsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    protected ArrayList<BaseSearchItem> load() {
        ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
        // The projection's order (thread_id, person, body, address) fixes indexes 0 to 3. "date
        // DESC" puts the newest messages first, and filtering keeps that order.
        Cursor cursor = searchActivity.getContentResolver().query(SMS_URI,
                new String[]{"thread_id", "person", "body", "address"}, null, null, "date DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new SmsSearchItem(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), null));
            }
            cursor.close();
        }
        return items;
    }

    @Override
    protected boolean matches(BaseSearchItem item, String query) {
        String address = ((SmsSearchItem) item).getAddress();
        // The address is matched only as a prefix. Query "+12" finds messages from "+1234", while
        // "34" does not.
        return isFoundByDelimiter(item.getTitle(), " ", query) || address != null && address.startsWith(query);
    }

    @Override
    public String statName() {
        return "s";
    }
}
