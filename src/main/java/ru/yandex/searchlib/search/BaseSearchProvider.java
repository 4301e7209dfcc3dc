/*
 * Base for search sources that keep a per-provider result cache filled by a BaseSearchTask.
 * doSearch records the current query and either starts a task or, when the cache is filled, hands
 * the cache straight to onSearchComplete. Tasks feed results back through onSearchItemFound, store
 * and onSearchComplete, and each of those sets hasNewItems for callers to read. These methods
 * synchronize on lockObj, while the getters, setters and invalidateCache do not. Subclasses supply
 * the task, icon, stat name and filter.
 */
package ru.yandex.searchlib.search;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.yandex.searchlib.BaseSearchActivity;
import ru.yandex.searchlib.items.BaseSearchItem;

public abstract class BaseSearchProvider {
    /**
     * Public, so code outside the class can hold the same monitor that doSearch, store and the
     * completion callbacks use.
     */
    public final Object lockObj = new Object();
    protected BaseSearchActivity searchActivity;

    protected String key;

    protected ArrayList<BaseSearchItem> filtered = new ArrayList<BaseSearchItem>();
    protected String currentQuery = null;
    /**
     * Set by both completion callbacks and never cleared in this class; setHasNewItems is the only
     * way to reset it.
     */
    protected boolean hasNewItems = false;

    protected BaseSearchTask task;
    protected ArrayList<BaseSearchItem> cache;

    protected Boolean isEnabled = false;

    public ISearchManager searchManager;

    public ArrayList<BaseSearchItem> getFiltered() {
        return filtered;
    }
    public void setFiltered(ArrayList<BaseSearchItem> filtered) {
        this.filtered = filtered;
    }
    public Boolean isEnabled() {
        return isEnabled;
    }
    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    public boolean canBeDisabled() { return true; }

    public boolean isHasNewItems() {
        return hasNewItems;
    }
    public void setHasNewItems(boolean hasNewItems) {
        this.hasNewItems = hasNewItems;
    }
    public String getCurrentQuery() {
        return currentQuery;
    }

    public BaseSearchProvider(BaseSearchActivity searchActivity, ISearchManager searchManager) {
        this.searchActivity = searchActivity;
        this. searchManager = searchManager;

        // The key is the runtime subclass name, so two instances of one concrete class share a
        // key.
        key = this.getClass().getName();
    }

    public boolean isForEmptyStringOnly() { return false; }

    public abstract int getIconResourceId();
    public boolean showOnlyInPreview() { return false; }
    public abstract BaseSearchTask getTask(String query);
    public boolean isStartTaskOnDoQuery() { return false; }

    /**
     * Starts a search task when needed; if results are already cached,
     * passes them to onSearchComplete instead
     *
     * @param query
     * @param justCache
     */
    public void doSearch(String query, boolean justCache) {
        synchronized (lockObj) {

            // A real query replaces currentQuery. A cache-only call keeps the last query and uses
            // the empty string only when none was set, so fillCache after a search runs that same
            // query again.
            if (justCache == false) {
                if (!query.equals(currentQuery)) {
                    // TODO: record search task and cancel if new one is available
                    currentQuery = query;
                }
            } else {
                if (currentQuery == null)
                    currentQuery = "";
            }

            // Providers that start a task on every query cancel the previous task and always start
            // a new one, bypassing the cache.
            if (isStartTaskOnDoQuery()) {
                if (task != null)
                    task.cancel(true);

                task = getTask(currentQuery);
                task.execute();
                return;
            }

            // Otherwise a task starts only when the cache is null and no earlier task is pending
            // or running; a second call while the first task is RUNNING does nothing. Each start
            // builds a new task, since an AsyncTask can be executed only once.
            if (cache == null) {
                if (task == null ||
                        task.getStatus() == AsyncTask.Status.FINISHED) {
                    task = getTask(currentQuery);
                    task.execute();
                }
            } else {
                // A filled cache is passed back synchronously on the calling thread, which also
                // sets hasNewItems.
                onSearchComplete(cache);
            }
        }
    }

    /**
     * Method is invoked on search task done
     *
     * @param result
     */
    public void store(ArrayList<BaseSearchItem> result, String query) {
        synchronized (lockObj) {
            // The query argument is not used; store only swaps the cache reference.
            if (cache != result) {
                cache = result;
            }
        }
    }

    public void onSearchComplete(ArrayList<BaseSearchItem> result) {
        synchronized (lockObj) {
            // A null result keeps the previous cache but still flags new items.
            if (result != null) {
                store(result, currentQuery);
            }
            hasNewItems = true;
        }
    }

    public void onSearchItemFound(BaseSearchItem item) {
        synchronized (lockObj) {
            // Items arrive one at a time from task progress. The cache is created on the first
            // item and appended to, so items pile up until invalidateCache.
            if (cache == null) {
                cache = new ArrayList<BaseSearchItem>();
            }
            cache.add(item);

            hasNewItems = true;
        }
    }

    public abstract ArrayList<BaseSearchItem> filter(String query);

    /**
     * Case-insensitive prefix match against the whole trimmed text or any delimiter-separated
     * part. For example, 'New York' with delimiter ' ' and query 'yo' fails on the whole text but
     * matches on 'york'. The query is lowercased but not trimmed, and Pattern.quote makes the
     * delimiter match literally rather than as a regex.
     */
    protected boolean isFoundByDelimiter(String itemToSearch, String delimiter, String query) {
        itemToSearch = itemToSearch.toLowerCase().trim();
        query = query.toLowerCase();
        if (itemToSearch.startsWith(query))
            return true;
        String[] splitTitle = itemToSearch.split(Pattern.quote(delimiter));
        for (String s : splitTitle) {
            s = s.toLowerCase().trim();
            if (s.startsWith(query))
                return true;
        }
        return false;
    }

    /**
     * After clearing, the next doSearch starts a task instead of passing back the cache.
     */
    public void invalidateCache() {
        cache = null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Cache-only search: keeps currentQuery and starts a task only if the cache is null.
     */
    public void fillCache() {
        doSearch("", true);
    }
    public boolean cacheIsNull() {
        return cache == null;
    }

    /**
     * Unlike cacheIsNull, this treats an empty list as having no items.
     */
    public boolean hasItems() {
        return cache != null && cache.size() > 0;
    }

    public abstract String statName();
    public boolean collectStat() { return true; }

    public boolean isAsync() { return false; }

}
