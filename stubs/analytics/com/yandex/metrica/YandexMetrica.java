/*
 * Stand-in for the analytics SDK, which can't be had: it activates nothing and reports nowhere,
 * so that the app's calls run. Events are only logged.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
    }

    public static void reportEvent(String eventName) {
        Log.d(TAG, eventName);
    }

    public static void onResumeActivity(Activity activity) {
    }

    public static void onPauseActivity(Activity activity) {
    }

    /** The version of MetricaContentProvider's database. */
    public static int getLibraryApiLevel() {
        return 1;
    }
}
