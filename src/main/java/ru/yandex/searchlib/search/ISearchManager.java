/*
 * Declares what search code needs from the object that owns all providers: cache and lifecycle
 * control, history storage and cleanup, query dispatch, delivery of a provider's results, access
 * to providers by index, and preview adapters stored and fetched by provider key.
 * BaseSearchProvider keeps a reference to it as searchManager.
 */
package ru.yandex.searchlib.search;

import java.util.ArrayList;

import ru.yandex.searchlib.MainActivity;
import ru.yandex.searchlib.items.BaseSearchItem;

public interface ISearchManager {
    public void invalidateCache();
    public void fillCache();

    public void resume();
    public void pause();

    public void reloadProviders();

    public void storeToHistory(BaseSearchItem item, boolean doCanonize, boolean doWarmHistoryUp);
    public void doSearch(String query);
    public void setNewResults(final BaseSearchProvider provider, final ArrayList<BaseSearchItem> result);

    public BaseSearchProvider getProvider(int position);
    public int getProvidersCount();
    public void invalidateHistory();

    public void setAdapter(String providerKey, MainActivity.PreviewAdapter adapter);
    public MainActivity.PreviewAdapter getAdapter(String providerKey);

    public void redrawAll();

    public void clearHistory();
    public void removeFromHistory(BaseSearchItem item);
    public boolean hasHistory();


    public boolean hasAnythingExceptSuggest();
}
