package ru.yandex.searchlib.search;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;

/**
 * A provider over the phone's own data: its task loads every item once into the cache, and each
 * query is answered by filtering that cache.
 */
public abstract class LocalSearchProvider extends BaseSearchProvider {

    public LocalSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    /** Reads all the items; runs off the main thread. */
    protected abstract ArrayList<BaseSearchItem> load();

    protected abstract boolean matches(BaseSearchItem item, String query);

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_icon;
    }

    @Override
    public BaseSearchTask getTask(String query) {
        return new BaseSearchTask(searchActivity, this, query) {
            @Override
            protected ArrayList<BaseSearchItem> doInBackground(Void... params) {
                return load();
            }
        };
    }

    @Override
    public ArrayList<BaseSearchItem> filter(String query) {
        ArrayList<BaseSearchItem> found = new ArrayList<BaseSearchItem>();
        synchronized (lockObj) {
            if (cache != null) {
                for (BaseSearchItem item : cache) {
                    if (matches(item, query)) {
                        found.add(item);
                    }
                }
            }
        }
        return found;
    }
}
