/*
 * Persists global and per-widget settings in one CommonPreferences store, with an in-memory map in
 * front so that values written through this instance are read back without touching storage. On
 * first construction it copies the entries of the app's default shared preferences into the store,
 * rewriting one package prefix inside keys, and sets KEY_INIT so the copy runs only once. Global
 * keys get a "__" prefix and widget keys a "widget-<id>-" prefix, so both namespaces share one
 * file. Byte arrays go to private files named by the widget key instead. Setters commit at once
 * unless transactionEditor is non-null, in which case they only stage their edits on it.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.common.util.Log;

public abstract class BasePreferencesManager {

    public static final String TAG = "[YSearch:BasePreferencesManager]";

    public static final String DEFAULT_PREFERENCES = "default_common_preferences";
    /**
     * Prepended to global keys: "clid" becomes "__clid". This keeps them apart from widget keys
     * and from KEY_INIT, which is stored without a prefix.
     */
    private static final String GLOBAL_PREFERENCE_PREFIX = "__";

    public static final String KEY_INIT = "key_init";

    private static final String OLD_PROVIDERS_PACKAGE_NAME = "ru.yandex.searchplugin";
    private static final String NEW_PROVIDERS_PACKAGE_NAME = "ru.yandex.searchlib";

    /**
     * Sentinel meaning "absent" for the Integer and Long getters. A stored or cached -999 comes
     * back as null, so a real value of -999 can't be told apart from no value.
     */
    public static final int INT_LIKE_NULL_VALUE = -999;

    /**
     * Format pattern for widget keys. With widgetId 7 and preference "theme", the key is
     * "widget-7-theme".
     */
    protected static final String WIDGET_PREFERENCE_PREFIX = "widget-%s-";

    protected SharedPreferences sharedPreferences;
    protected Context context;


    /**
     * When non-null, the setters backed by shared preferences and removeGlobal stage their changes
     * here instead of committing. The cache is updated at once either way, so getters see a staged
     * value before it reaches storage.
     */
    private SharedPreferences.Editor transactionEditor = null;

    /**
     * Holds values written through this instance, keyed by the full prefixed key, and getters look
     * here first. It is a plain HashMap, so the methods that touch it are synchronized on the
     * instance.
     */
    private Map<String, Object> cache;

    public BasePreferencesManager(Context context) {
        this.context = context;
        SharedPreferences preferences = new CommonPreferences(this.context, DEFAULT_PREFERENCES);
        ((CommonPreferences)preferences).update();
        this.sharedPreferences = preferences;
        // Migration runs once per store. When KEY_INIT is absent or false, the old default
        // preferences are copied, and KEY_INIT is written in the same commit so later
        // constructions skip the copy.
        if (!sharedPreferences.contains(KEY_INIT) ||
                !sharedPreferences.getBoolean(KEY_INIT, false)) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putBoolean(KEY_INIT, true);
            SharedPreferences oldPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this.context);
            for (Map.Entry<String, ?> entry : oldPreferences.getAll().entrySet()) {
                // Each occurrence of OLD_PROVIDERS_PACKAGE_NAME in a key is replaced with
                // NEW_PROVIDERS_PACKAGE_NAME. Keys that don't contain it are copied unchanged.
                String key = entry.getKey().replace(OLD_PROVIDERS_PACKAGE_NAME,
                        NEW_PROVIDERS_PACKAGE_NAME);
                // Only String, Integer, Long, Float and Boolean values are copied. Values of other
                // types, such as string sets, are skipped.
                if (entry.getValue() instanceof String) {
                    editor.putString(key, (String)entry.getValue());
                }
                if (entry.getValue() instanceof Integer) {
                    editor.putInt(key, (Integer)entry.getValue());
                }
                if (entry.getValue() instanceof Long) {
                    editor.putLong(key, (Long)entry.getValue());
                }
                if (entry.getValue() instanceof Float) {
                    editor.putFloat(key, (Float)entry.getValue());
                }
                if (entry.getValue() instanceof Boolean) {
                    editor.putBoolean(key, (Boolean)entry.getValue());
                }
            }
            editor.commit();
        }
        // Created after migration, so migrated values are first read from preferences rather than
        // from the cache.
        cache = new HashMap<String, Object>();
    }

    private static String formatGlobalPreferenceName(String preference) {
        return GLOBAL_PREFERENCE_PREFIX + preference;
    }

    private static String formatWidgetPreferenceName(int widgetId, String preference) {
        return String.format(WIDGET_PREFERENCE_PREFIX, widgetId) + preference;
    }


    /**
     * Checks committed storage only, ignoring the cache, so a value staged on transactionEditor
     * but not yet committed is not seen here.
     */
    protected boolean containsGlobal(String preference) {
        String key = formatGlobalPreferenceName(preference);
        return sharedPreferences.contains(key);
    }

    protected synchronized String getGlobalString(String preference) {
        String key = formatGlobalPreferenceName(preference);
        return cache.containsKey(key) ?
                (String)cache.get(key) :
                sharedPreferences.getString(key, null);
    }

    protected synchronized void setGlobalString(String preference, String value) {
        String key = formatGlobalPreferenceName(preference);
        // Write pattern shared by the setters: use the open transaction editor if there is one,
        // otherwise use a fresh editor and commit it synchronously right away.
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.putString(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(key, value);
    }

    protected synchronized boolean getGlobalBoolean(String preference) {
        return getGlobalBoolean(preference, false);
    }

    protected synchronized boolean getGlobalBoolean(String preference, boolean defaultValue) {
        String key = formatGlobalPreferenceName(preference);
        return cache.containsKey(key) ? (Boolean)cache.get(key) :
                sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Three-state read: the cached value, then the stored value, otherwise null when the key was
     * never written. This lets callers tell "unset" from false.
     */
    protected synchronized Boolean getGlobalBooleanDefNull(String preference) {
        String key = formatGlobalPreferenceName(preference);
        return cache.containsKey(key) ?
                (Boolean)cache.get(key) :
                sharedPreferences.contains(key) ? sharedPreferences.getBoolean(key, false) : null;
    }

    protected synchronized void removeGlobal(String preference) {
        String key = formatGlobalPreferenceName(preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to remove");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.remove(key);
        if (transactionEditor == null) {
            e.commit();
        }
        // Dropping the cache entry makes the next read fall through to the committed preferences.
        cache.remove(key);
    }

    protected synchronized void setGlobalBoolean(String preference, boolean value) {
        String key = formatGlobalPreferenceName(preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.putBoolean(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(key, value);
    }

    protected synchronized Long getGlobalLong(String preference) {
        String key = formatGlobalPreferenceName(preference);
        long result;
        if (cache.containsKey(key)) {
            result = (Long)cache.get(key);
            Log.d(Config.LOG_ID, "From cache: " + key + " = " + result);
        } else {
            result = sharedPreferences.getLong(key, INT_LIKE_NULL_VALUE);
        }
        // Both paths use -999 as the miss marker, so a cached -999 and an absent stored key both
        // yield null.
        return result == INT_LIKE_NULL_VALUE ? null : result;
    }

    protected synchronized void setGlobalLong(String preference, Long value) {
        String key = formatGlobalPreferenceName(preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        // value must be non-null, because putLong unboxes it and this method substitutes no
        // sentinel for null.
        e.putLong(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        Log.d(Config.LOG_ID, "To cache: " + key + " = " + value);
        cache.put(key, value);
    }

    protected synchronized Integer getGlobalInt(String preference) {
        String key = formatGlobalPreferenceName(preference);
        int result;
        if (cache.containsKey(key)) {
            result = (Integer)cache.get(key);
        } else {
            result = sharedPreferences.getInt(key, INT_LIKE_NULL_VALUE);
        }
        return result == INT_LIKE_NULL_VALUE ? null : result;
    }

    protected synchronized void setGlobalInt(String preference, Integer value) {
        String key = formatGlobalPreferenceName(preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        // value must be non-null, because putInt unboxes it.
        e.putInt(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(key, value);
    }

    protected synchronized String getWidgetString(String preference, int widgetId) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        String value;
        if (cache.containsKey(key)) {
            value = ((String)cache.get(key));
        } else {
            value = sharedPreferences.getString(key, null);
        }
        Log.d(Config.LOG_ID, "Getting '" + key + "' with value '" + value + "'");
        return value;
    }

    protected synchronized void setWidgetString(String preference, int widgetId, String value) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.putString(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(key, value);
    }

    protected synchronized boolean getWidgetBoolean(String preference, int widgetId) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        // An absent key reads as false. Unlike getGlobalBooleanDefNull, there is no null state
        // here.
        return cache.containsKey(key) ?
                ((Boolean)cache.get(key)).booleanValue() :
                sharedPreferences.getBoolean(key, false);
    }

    protected synchronized void setWidgetBoolean(String preference, int widgetId, boolean value) {
        String preferenceName = formatWidgetPreferenceName(widgetId, preference);
        Log.d(Config.LOG_ID, "Setting '" + preferenceName + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.putBoolean(preferenceName, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(preferenceName, value);
    }

    protected synchronized Integer getWidgetInt(String preference, int widgetId) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        int result;
        if (cache.containsKey(key)) {
            result = (Integer)cache.get(key);
        } else {
            result = sharedPreferences.getInt(key, INT_LIKE_NULL_VALUE);
        }
        Log.d(Config.LOG_ID, "Getting '" + key + "' with value '" + result + "'");
        return result == INT_LIKE_NULL_VALUE ? null : result;
    }

    protected synchronized void setWidgetInt(String preference, int widgetId, Integer value) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        Log.d(Config.LOG_ID, "Setting '" + key + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        e.putInt(key, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(key, value);
    }

    /**
     * Byte arrays are kept in private files named by the widget key rather than in shared
     * preferences, and a cache hit skips the file.
     */
    protected synchronized byte[] getWidgetBytes(String preference, int widgetId) {
        String key = formatWidgetPreferenceName(widgetId, preference);
        byte[] value;
        if (cache.containsKey(key)) {
            value = (byte[])cache.get(key);
        } else {
            value = null;
            InputStream reader = null;
            try {
                reader = context.openFileInput(key);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Copies the stream one byte at a time while available() reports more. The array
                // is built only after the loop, so an IOException while reading leaves the result
                // null.
                while (reader.available() > 0) {
                    output.write(reader.read());
                }
                value = output.toByteArray();
            } catch (FileNotFoundException e) {
                Utils.e(e);
            } catch (IOException e) {
                Utils.e(e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Utils.e(e);
                    }
                }
            }
        }
        // A value read from the file is not put into the cache, so each call without a prior
        // setWidgetBytes reopens the file.
        return value;
    }

    protected synchronized void setWidgetBytes(String preference, int widgetId, byte[] value) {
        String preferenceName = formatWidgetPreferenceName(widgetId, preference);
        Log.d(Config.LOG_ID, "Setting '" + preferenceName + "'");
        FileOutputStream writer = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name, so the new array overwrites
            // the old one.
            writer = context.openFileOutput(preferenceName, Context.MODE_PRIVATE);
            writer.write(value);
        } catch (FileNotFoundException e) {
            Utils.e(e);
        } catch (IOException e) {
            Utils.e(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Utils.e(e);
                }
            }
        }
        // The array is cached once the write attempt finishes, whatever its outcome, and later
        // reads in this instance return it from memory.
        cache.put(preferenceName, value);
    }

    protected synchronized void setSystemBoolean(String preference, boolean value) {
    }

    protected synchronized boolean getSystemBoolean(String preference, boolean defaultValue) {
        return defaultValue;
    }

    protected synchronized Long getWidgetLong(String preference, int widgetId) {
        String preferenceName = formatWidgetPreferenceName(widgetId, preference);
        long result;
        if (cache.containsKey(preferenceName)) {
            result = (Long)cache.get(preferenceName);
        } else {
            result = sharedPreferences.getLong(preferenceName, INT_LIKE_NULL_VALUE);
        }
        return result == INT_LIKE_NULL_VALUE ? null : result;
    }

    protected synchronized void setWidgetLong(String preference, int widgetId, Long value) {
        String preferenceName = formatWidgetPreferenceName(widgetId, preference);
        Log.d(Config.LOG_ID, "Setting '" + preferenceName + "' to value '" + value + "'");
        SharedPreferences.Editor e = transactionEditor;
        if (e == null) {
            e = sharedPreferences.edit();
        }
        // Null is stored as -999 so that getWidgetLong later returns null for it. The cache holds
        // the sentinel too.
        if (value == null) {
            value = (long) INT_LIKE_NULL_VALUE;
        }
        e.putLong(preferenceName, value);
        if (transactionEditor == null) {
            e.commit();
        }
        cache.put(preferenceName, value);
    }
}
