/*
 * Saves and reads one long, the API time delta, in a private preferences file that both methods
 * open by the same name.
 */
package com.yandex.mobile.news.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static final String SHARED_PREFS_NAME = "YANDEX_NEWS_SHAREDPREFERENCES";
    public static final String KEY_TIME_DELTA = "time_delta";

    public static void saveTimeDeltaApi(Context context, long timeDelta) {
        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(KEY_TIME_DELTA, timeDelta);
        // commit writes synchronously, so the value is stored before the method returns.
        prefsEditor.commit();
    }

    public static long getTimeDeltaApi(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);

        // Gives -1 when no delta has been saved.
        return prefs.getLong(KEY_TIME_DELTA, -1L);
    }
}
