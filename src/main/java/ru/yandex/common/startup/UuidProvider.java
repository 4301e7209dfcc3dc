/*
 * Keeps this installation's uuid in a private preference file and fetches it from the startup
 * server when none is stored. getInstance hands out one shared object, created on first call. init
 * must run first: it opens the preference file that getUuid reads, and getUuid gives null until
 * then. When no uuid is stored, init starts a background thread that reads the uuid from the JSON
 * reply and commits it, so callers can still see null for a while after init.
 */
package ru.yandex.common.startup;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import ru.yandex.common.util.Log;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.Utils;

/**
 * This installation's uuid: kept under "uuid" in the given preference file, where
 * ru.yandex.searchlib.Utils reads it too, and asked from the startup server while it is unknown.
 */
public class UuidProvider {

    public static final String TAG = "[YSearch:UuidProvider]";
    private static UuidProvider instance;
    private SharedPreferences settings;

    public static synchronized UuidProvider getInstance() {
        if (instance == null) {
            instance = new UuidProvider();
        }
        return instance;
    }

    public void init(Context context, String fileName, final String startupRequest) {
        settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Each init call made while no uuid is stored starts its own request thread. A request
        // that fails, or that answers with a status other than 200, stores nothing and is not
        // retried here.
        if (getUuid() == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestUuid(startupRequest);
                }
            }).start();
        }
    }

    private void requestUuid(String startupRequest) {
        try {
            HttpResponse response = Utils.getHttpClient().execute(new HttpGet(startupRequest));
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String uuid = new JSONObject(Utils.convertStreamToString(response.getEntity().getContent()))
                        .getString(Config.PREF_UUID);
                // commit writes synchronously, which is acceptable here because this runs on the
                // request thread and not on the caller's.
                settings.edit().putString(Config.PREF_UUID, uuid).commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "Startup request failed", e);
        }
    }

    public String getUuid() {
        // Null before init and for as long as no request has stored a value.
        return settings != null ? settings.getString(Config.PREF_UUID, null) : null;
    }
}
