package ru.yandex.searchlib.search.sms;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.items.SmsSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

/**
 * The text messages, found by their words or their sender's number.
 */
public class SmsSearchProvider extends BaseSearchProvider {

    public static final Uri SMS_URI = Uri.parse("content://sms");

    public SmsSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_icon;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        return new SmsSearchTask(searchActivity, this, query);
    }

    @Override
    public ArrayList<BaseSearchItem> filter(String query) {
        ArrayList<BaseSearchItem> found = new ArrayList<BaseSearchItem>();
        synchronized (lockObj) {
            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    String address = ((SmsSearchItem) item).getAddress();
                    if (isFoundByDelimeter(item.getTitle(), " ", query)
                            || address != null && address.startsWith(query)) {
                        found.add(item);
                    }
                }
            }
        }
        return found;
    }

    @Override
    public String statName() {
        return "s";
    }

    static class SmsSearchTask extends BaseSearchTask {

        SmsSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider provider, String query) {
            super(searchActivity, provider, query);
        }

        @Override
        protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
            ArrayList<BaseSearchItem> items = new ArrayList<BaseSearchItem>();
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
    }
}
