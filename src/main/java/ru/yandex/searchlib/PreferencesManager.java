/*
 * Keeps the library's persisted settings behind one shared instance, built on the global getters
 * and setters of BasePreferencesManager. Structured values are stored as JSON strings. The
 * statistics counters are a string-to-long table and the search history is a list of
 * HistoryRecord, both converted by JacksonParser with a TypeReference so the generic types survive
 * parsing. Each history change reads the whole list, edits it in memory and writes it all back.
 * Per-provider and per-package flags use keys built by filling a class name into a format string.
 */
package ru.yandex.searchlib;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import ru.yandex.searchlib.items.BaseSearchItem;
import ru.yandex.searchlib.json.JacksonParser;
import ru.yandex.searchlib.search.HistoryRecord;

public class PreferencesManager extends BasePreferencesManager {

    /**
     * Created on the first getPreferencesManager call and returned for every later call, so it
     * keeps the Context passed that first time.
     */
    private static PreferencesManager preferencesManager;

    private final String GLOBAL_HISTORY_PREFERENCE_NAME = "history";
    /**
     * Filled with a class name by String.format, so a class named Foo is stored under
     * provider-Foo-enabled; GLOBAL_PACKAGE_ALWAYS_WEB_NAME works the same way.
     */
    private final String GLOBAL_PROVIDER_ENABLED_NAME = "provider-%s-enabled";
    private final String GLOBAL_PACKAGE_ALWAYS_WEB_NAME = "package-%s-always-web";
    private final String GLOBAL_STAT_DATA_PREFERENCE_NAME = "stat-data";
    private final String GLOBAL_STAT_UPLOAD_DATE_PREFERENCE_NAME = "stat-upload-date";
    private static final String GLOBAL_LAST_FILL_CACHE_DATE = "last-fill-cache-date";
    private static final String GLOBAL_NOTIFICATION_TYPE = "notification-type";
    private static final String GLOBAL_NOTIFICATION_ENABLED = "notification-enabled";
    private static final String GLOBAL_MAIN_SCREEN_HINT_SHOWS_COUNT = "main-screen-hint-shows-count";

    protected PreferencesManager(Context context) {
        super(context);
    }

    public static PreferencesManager getPreferencesManager(Context context) {

        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager(context);
        }

        return preferencesManager;
    }

    public Hashtable<String, Long> getStatData() {
        TypeReference<Hashtable<String, Long>> typeReference = new TypeReference<Hashtable<String, Long>>() {
        };

        // A missing or empty stored string gives a new empty table instead of being parsed.
        String json = getGlobalString(GLOBAL_STAT_DATA_PREFERENCE_NAME);
        Hashtable<String, Long> result;

        if (json == null || json.equals(""))
            result = new Hashtable<String, Long>();
        else result = JacksonParser.get().parse(json, typeReference);

        return result;
    }

    public void setStatData(Hashtable<String, Long> data) {
        TypeReference<Hashtable<String, Long>> typeReference = new TypeReference<Hashtable<String, Long>>() {
        };

        // Replaces the whole stored table with the JSON of data; nothing is merged with what was
        // stored before.
        String json = JacksonParser.get().write(data, typeReference);
        setGlobalString(GLOBAL_STAT_DATA_PREFERENCE_NAME, json);
    }

    public ArrayList<HistoryRecord> getHistory() {
        TypeReference<ArrayList<HistoryRecord>> type = new TypeReference<ArrayList<HistoryRecord>>() {
        };
        ArrayList<HistoryRecord> currentRecords;
        String currentJson = getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);
        // With no stored history this returns an empty list rather than null.
        if (currentJson != null) {
            currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(0);
        }

        return currentRecords;
    }

    public void clearHistory() {
        setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, null);
    }

    public void addToHistory(BaseSearchItem item) {
        // The item supplies its own HistoryRecord, whose class name and JSON identify it in the
        // duplicate check below.
        HistoryRecord record = item.prepareForHistory();
        TypeReference<ArrayList<HistoryRecord>> type = new TypeReference<ArrayList<HistoryRecord>>() {
        };
        ArrayList<HistoryRecord> currentRecords;
        String currentJson = getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);
        if (currentJson != null) {
            currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(1);
        }

        HistoryRecord recordToDelete = null;
        // Only the first record with the same class name and the same JSON, compared ignoring
        // case, counts as a duplicate. Removing it and inserting the new record at index 0 moves a
        // repeated entry to the top instead of listing it twice.
        for (HistoryRecord r : currentRecords) {
            if (r.getClassName().equals(record.getClassName()) && r.getJson().toLowerCase().equals(record.getJson().toLowerCase())) {
                recordToDelete = r;
                break;
            }
        }

        if (recordToDelete != null)
            currentRecords.remove(recordToDelete);

        currentRecords.add(0, record);

        // Trims from the tail so the newest entries stay: with a limit of 3 and 4 records after
        // the insert, i starts at 4 and removes index 3, leaving 3.
        if (currentRecords.size() > Config.HISTORY_COUNT)
            for (int i = currentRecords.size(); i > Config.HISTORY_COUNT; i--) {
                currentRecords.remove(i - 1);
            }

        String newJson = JacksonParser.get().write(currentRecords, type);
        setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, newJson);
    }

    public void removeFromHistory(BaseSearchItem item) {
        TypeReference<ArrayList<HistoryRecord>> type = new TypeReference<ArrayList<HistoryRecord>>() {
        };
        ArrayList<HistoryRecord> currentRecords;
        String currentJson = getGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME);
        if (currentJson != null) {
            currentRecords = JacksonParser.get().parse(currentJson, type);
        } else {
            currentRecords = new ArrayList<HistoryRecord>(1);
        }

        HistoryRecord recordToDelete = null;
        for (HistoryRecord record : currentRecords) {
            // Records are matched by their date against the item's history date, not by content.
            // Only the first match is removed, and the list is written back even when nothing
            // matched.
            if (record.getDate().equals(item.getHistoryDate())) {
                recordToDelete = record;
                break;
            }
        }

        if (recordToDelete != null)
            currentRecords.remove(recordToDelete);


        String newJson = JacksonParser.get().write(currentRecords, type);
        setGlobalString(GLOBAL_HISTORY_PREFERENCE_NAME, newJson);
    }

    public boolean getIsProviderEnabled(String className) {
        // Providers count as enabled until set otherwise, since the default here is true.
        return getGlobalBoolean(String.format(GLOBAL_PROVIDER_ENABLED_NAME, className), true);
    }

    public void setIsProviderEnabled(String className, boolean isEnabled) {
        setGlobalBoolean(String.format(GLOBAL_PROVIDER_ENABLED_NAME, className), isEnabled);
    }

    public boolean getIsAlwaysWeb(String className) {
        return getGlobalBoolean(String.format(GLOBAL_PACKAGE_ALWAYS_WEB_NAME, className), false);
    }

    /**
     * Only ever stores true; nothing in this class sets the flag back to false.
     */
    public void setIsAlwaysWeb(String className) {
        setGlobalBoolean(String.format(GLOBAL_PACKAGE_ALWAYS_WEB_NAME, className), true);
    }

    public Date getStatUploadDate() {
        Long date = getGlobalLong(GLOBAL_STAT_UPLOAD_DATE_PREFERENCE_NAME);

        // A missing value maps to a null Date, which StatCollector treats as no upload recorded.
        return date == null ? null : new Date(date);
    }

    public void setStatUploadDate(long date) {
        setGlobalLong(GLOBAL_STAT_UPLOAD_DATE_PREFERENCE_NAME, date);
    }

    public Date getLastFillCacheTime() {
        Long date = getGlobalLong(GLOBAL_LAST_FILL_CACHE_DATE);

        return date == null ? null : new Date(date);
    }

    public void setLastFillCacheTime() {
        // Records the current time in milliseconds, which getLastFillCacheTime reads back as a
        // Date.
        setGlobalLong(GLOBAL_LAST_FILL_CACHE_DATE, new Date().getTime());
    }

    public void removeIsNotificationEnabled() {
        removeGlobal(GLOBAL_NOTIFICATION_ENABLED);
    }

    /**
     * Boxed Boolean, so the result can be null; removeIsNotificationEnabled deletes the key read
     * here.
     */
    public Boolean getIsNotificationEnabled() {
        return getGlobalBooleanDefNull(GLOBAL_NOTIFICATION_ENABLED);
    }

    public void setIsNotificationEnabled(boolean isEnabled) {
        setGlobalBoolean(GLOBAL_NOTIFICATION_ENABLED, isEnabled);
    }

    public void setMainScreenHintShowsCount(int count) {
        setGlobalInt(GLOBAL_MAIN_SCREEN_HINT_SHOWS_COUNT, count);
    }

    public int getMainScreenHintShowsCount(int def) {
        // Returns def when getGlobalInt gives null for this key.
        Integer result = getGlobalInt(GLOBAL_MAIN_SCREEN_HINT_SHOWS_COUNT);
        return result != null ? result : def;
    }
}
