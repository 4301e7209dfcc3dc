/*
 * Coordinates search for one MainActivity. Provider classes are registered statically through
 * addProvider, and each manager builds its own instances by reflection in reloadProviders, keeping
 * only the enabled ones. doSearch empties every adapter, then either shows the history or asks
 * each provider to search. The poll runnable runs on the main looper every 100 ms between resume
 * and pause, and puts filtered results from providers flagged with new items into adapters keyed
 * by provider. Each of these changes ends in redrawAll, which hands the adapters to the activity
 * in a fixed order.
 */
package ru.yandex.searchlib;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.json.JacksonParser;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.search.BaseSearchProvider;
import ru.yandex.searchlib.search.HistoryRecord;
import ru.yandex.searchlib.search.ISearchManager;

/**
 * The search providers that the application registers, built for one search screen, and the
 * search history. While the screen is resumed it looks for providers with new items and, for a
 * query that is not empty, hands their filtered results to the screen.
 */
public class MainSearchManager implements ISearchManager {

    public static final String HISTORY_KEY = "history";
    /**
     * Delay between polls in milliseconds: up to ten checks a second while the screen is resumed.
     */
    private static final int POLL_MILLIS = 100;
    /**
     * Shared by every manager in the process. The list keeps registration order, which becomes the
     * order of results on screen.
     */
    private static final List<Class<? extends BaseSearchProvider>> providerClasses =
            new ArrayList<Class<? extends BaseSearchProvider>>();

    private final MainActivity activity;
    private final List<BaseSearchProvider> providers = new ArrayList<BaseSearchProvider>();
    private final Map<String, MainActivity.PreviewAdapter> adapters = new HashMap<String, MainActivity.PreviewAdapter>();
    /**
     * Bound to the main looper, so poll and the screen updates it triggers run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<BaseSearchItem> history;
    private String query = "";
    private boolean resumed = false;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            for (BaseSearchProvider provider : providers) {
                if (provider.isHasNewItems()) {
                    provider.setHasNewItems(false);
                    // With an empty query the flag is still cleared, but nothing is shown, because
                    // the history fills the screen then.
                    if (query.length() > 0) {
                        ArrayList<BaseSearchItem> result = provider.filter(query);
                        // A null filter result counts as no items, which clears that provider's
                        // rows.
                        setNewResults(provider, result != null ? result : new ArrayList<BaseSearchItem>());
                    }
                }
            }
            // Reposts itself only while resumed. pause also removes a run that is already queued.
            if (resumed) {
                handler.postDelayed(this, POLL_MILLIS);
            }
        }
    };

    public static void addProvider(Class<? extends BaseSearchProvider> providerClass) {
        // Registering the same class twice has no effect.
        if (!providerClasses.contains(providerClass)) {
            providerClasses.add(providerClass);
        }
    }

    public MainSearchManager(MainActivity activity) {
        this.activity = activity;
        reloadProviders();
    }

    @Override
    public void reloadProviders() {
        // Adapters of providers dropped here stay in the map, but redrawAll only draws keys of
        // providers still listed.
        providers.clear();
        PreferencesManager preferences = PreferencesManager.getPreferencesManager(activity);
        for (Class<? extends BaseSearchProvider> providerClass : providerClasses) {
            try {
                // Each provider class needs a public constructor taking (BaseSearchActivity,
                // ISearchManager). A class without one, or whose constructor throws, is logged and
                // skipped.
                Constructor<? extends BaseSearchProvider> constructor =
                        providerClass.getConstructor(BaseSearchActivity.class, ISearchManager.class);
                BaseSearchProvider provider = constructor.newInstance(activity, this);
                // A provider that cannot be disabled is always enabled. The others follow the
                // preference stored under their class name.
                provider.setEnabled(!provider.canBeDisabled()
                        || preferences.getIsProviderEnabled(providerClass.getName()));
                if (provider.isEnabled()) {
                    providers.add(provider);
                }
            } catch (Exception e) {
                Utils.e(e);
            }
        }
    }

    @Override
    public void invalidateCache() {
        for (BaseSearchProvider provider : providers) {
            provider.invalidateCache();
        }
    }

    @Override
    public void fillCache() {
        for (BaseSearchProvider provider : providers) {
            provider.fillCache();
        }
        PreferencesManager.getPreferencesManager(activity).setLastFillCacheTime();
    }

    @Override
    public void resume() {
        // Prevents a second poll chain when resume is called twice in a row.
        if (!resumed) {
            resumed = true;
            handler.post(poll);
        }
    }

    @Override
    public void pause() {
        resumed = false;
        handler.removeCallbacks(poll);
    }

    @Override
    public void storeToHistory(BaseSearchItem item, boolean doCanonize, boolean doWarmHistoryUp) {
        // Nothing is stored when history saving is off. invalidateHistory makes the next
        // getHistory reload from preferences, and doWarmHistoryUp makes that reload happen at
        // once.
        if (NotificationPreferences.getSaveSearchHistory()) {
            PreferencesManager.getPreferencesManager(activity).addToHistory(item);
            invalidateHistory();
            if (doWarmHistoryUp) {
                getHistory();
            }
        }
    }

    /** An empty query shows the history; any other goes to every provider. */
    @Override
    public void doSearch(String query) {
        this.query = query;
        // Old results are emptied first, so no rows of the previous query remain while providers
        // look for new ones.
        for (MainActivity.PreviewAdapter adapter : adapters.values()) {
            adapter.setItems(new ArrayList<BaseSearchItem>());
        }
        if (query.length() == 0) {
            setNewResults(null, getHistory());
        } else {
            for (BaseSearchProvider provider : providers) {
                // Providers whose isForEmptyStringOnly is true get no call for a typed query.
                if (!provider.isForEmptyStringOnly()) {
                    provider.doSearch(query, false);
                }
            }
        }
        redrawAll();
    }

    /** A null provider stands for the history. */
    @Override
    public void setNewResults(BaseSearchProvider provider, ArrayList<BaseSearchItem> result) {
        // Adapters are keyed by provider key, or by HISTORY_KEY for the history, and one is
        // created on the first results for each key.
        String key = provider != null ? provider.getKey() : HISTORY_KEY;
        MainActivity.PreviewAdapter adapter = getAdapter(key);
        if (adapter == null) {
            // PreviewAdapter is an inner class of MainActivity, so it has to be created through
            // the activity instance.
            adapter = activity.new PreviewAdapter(provider);
            setAdapter(key, adapter);
        }
        adapter.setItems(result);
        redrawAll();
    }

    @Override
    public BaseSearchProvider getProvider(int position) {
        return providers.get(position);
    }

    @Override
    public int getProvidersCount() {
        return providers.size();
    }

    @Override
    public void invalidateHistory() {
        history = null;
    }

    /** The stored history, newest first, each item marked as coming from it. */
    private ArrayList<BaseSearchItem> getHistory() {
        // Cached until invalidateHistory. Each record names its item class and holds the item's
        // JSON.
        if (history == null) {
            history = new ArrayList<BaseSearchItem>();
            for (HistoryRecord record : PreferencesManager.getPreferencesManager(activity).getHistory()) {
                try {
                    Class<?> itemClass = Class.forName(record.getClassName());
                    // A record whose class cannot be found is logged and skipped, and one that
                    // parses to null is skipped without a log.
                    BaseSearchItem item = (BaseSearchItem) JacksonParser.get().parse(record.getJson(), itemClass);
                    if (item != null) {
                        item.setFromHistory(true);
                        item.setHistoryDate(record.getDate());
                        // Runs after the history flag and date are set on the item.
                        item.afterCreatedFromJSON();
                        history.add(item);
                    }
                } catch (ClassNotFoundException e) {
                    Utils.e(e);
                }
            }
        }
        return history;
    }

    @Override
    public void setAdapter(String providerKey, MainActivity.PreviewAdapter adapter) {
        adapters.put(providerKey, adapter);
    }

    @Override
    public MainActivity.PreviewAdapter getAdapter(String providerKey) {
        return adapters.get(providerKey);
    }

    /** The history first, then each provider's results in the order they were registered. */
    @Override
    public void redrawAll() {
        List<MainActivity.PreviewAdapter> ordered = new ArrayList<MainActivity.PreviewAdapter>();
        // The history adapter goes first, then the adapters in provider order. A provider with no
        // adapter yet is skipped.
        if (adapters.containsKey(HISTORY_KEY)) {
            ordered.add(adapters.get(HISTORY_KEY));
        }
        for (BaseSearchProvider provider : providers) {
            if (adapters.containsKey(provider.getKey())) {
                ordered.add(adapters.get(provider.getKey()));
            }
        }
        activity.showResults(ordered);
    }

    @Override
    public void clearHistory() {
        PreferencesManager.getPreferencesManager(activity).clearHistory();
        invalidateHistory();
    }

    @Override
    public void removeFromHistory(BaseSearchItem item) {
        PreferencesManager.getPreferencesManager(activity).removeFromHistory(item);
        invalidateHistory();
    }

    @Override
    public boolean hasHistory() {
        // Loads the history from preferences if it is not cached.
        return !getHistory().isEmpty();
    }

    @Override
    public boolean hasAnythingExceptSuggest() {
        for (BaseSearchProvider provider : providers) {
            // True as soon as any provider whose showOnlyInPreview is false has items.
            if (!provider.showOnlyInPreview() && provider.hasItems()) {
                return true;
            }
        }
        return false;
    }
}
