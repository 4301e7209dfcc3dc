/*
 * Connects GetSuggestTask to the search provider framework: getTask makes a new task for each
 * query, the task is started whenever a query runs, and its results appear only in the preview.
 * filter ignores the filter text and hands back the base class's shared cache, and fillCache does
 * nothing.
 */
package ru.yandex.searchlib.search.suggest;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.BaseSearchTask;
import ru.yandex.searchlib.search.ISearchManager;

public class SuggestionsSearchProvider extends BaseSearchProvider {

    public SuggestionsSearchProvider(final BaseSearchActivity searchActivity,
            final ISearchManager searchManager) {
        super(searchActivity, searchManager);
    }

    @Override
    public int getIconResourceId() {
        return R.drawable.searchlib_item_suggest;
    }

    @Override
    public BaseSearchTask getTask(final String queryInitiatedWith) {
        return new GetSuggestTask(searchActivity, this, queryInitiatedWith);
    }

    @Override
    public boolean isStartTaskOnDoQuery() {
        return true;
    }

    @Override
    public boolean showOnlyInPreview() {
        return true;
    }

    @Override
    public ArrayList<BaseSearchItem> filter(final String filter) {
        // Returns the cache list itself, not a copy, so the lock covers only the read of the
        // reference.
        synchronized (lockObj) {
            return cache;
        }
    }

    @Override
    public void fillCache() {
        // logic is in GetSuggestTask
    }

    @Override
    public String statName() {
        return "w";
    }

}
