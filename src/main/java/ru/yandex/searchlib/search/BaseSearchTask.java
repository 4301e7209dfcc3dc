/*
 * Background task base for providers. Subclasses compute results in doInBackground and may publish
 * single items as progress, which onProgressUpdate forwards to the provider's cache on the main
 * thread. onPostExecute decides how the final list reaches the provider, based on isAsync and on
 * whether the task was started with a query.
 */
package ru.yandex.searchlib.search;

import android.os.AsyncTask;

import java.util.ArrayList;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.BaseSearchItem;

public abstract class BaseSearchTask extends AsyncTask<Void, BaseSearchTask.SearchItemResult, ArrayList<BaseSearchItem>> {
    protected BaseSearchActivity searchActivity;
    protected BaseSearchProvider searchProvider;
    protected String queryInitiatedWith;

    public BaseSearchTask(BaseSearchActivity searchActivity, BaseSearchProvider searchProvider, String queryInitiatedWith) {
        this.searchActivity = searchActivity;
        this.searchProvider = searchProvider;
        this.queryInitiatedWith = queryInitiatedWith;
    }

    protected void onProgressUpdate(SearchItemResult... progress) {
        // Only progress[0] is read, so each publishProgress call hands over one item.
        SearchItemResult itemResult = progress[0];
        // TODO: check query with actual query from search text
        searchProvider.onSearchItemFound(itemResult.getItem());
    }

    protected void onPostExecute(ArrayList<BaseSearchItem> result) {
        super.onPostExecute(result);

        if (!searchProvider.isAsync()) {
            // store results in cache
            if (queryInitiatedWith == null) {
                // provider search task - put to cache only
                searchProvider.store(result, queryInitiatedWith);
            } else {
                // interactive user search task - reduce results from provider
                searchProvider.onSearchComplete(result);
            }
        } else {
            // Async providers receive items through progress updates, so the final list is passed
            // on only when it is null or empty; onSearchComplete then sets hasNewItems and, for
            // null, keeps the cache.
            if (result == null || result.size() == 0)
                searchProvider.onSearchComplete(result);
        }
    }

    /**
     * Pairs an item with the query it was found for; as an inner class, each instance needs an
     * enclosing task.
     */
    public class SearchItemResult {
        public SearchItemResult(BaseSearchItem item, String query) {
            this.item = item;
            this.query = query;
        }
        private BaseSearchItem item;
        private String query;

        public BaseSearchItem getItem() {
            return item;
        }

        public String getQuery() {
            return query;
        }
    }
}
