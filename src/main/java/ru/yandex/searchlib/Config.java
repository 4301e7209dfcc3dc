/*
 * Gathers process-wide constants for the search library: a version string and its integer form
 * read from app resources, the installed package's versionCode, preference keys, request
 * parameters, intervals in milliseconds, and request URLs built from a host read from resources.
 * All of these resolve during class initialization through ClidApplication, so its context and
 * resources must be ready before Config is first touched. canCall adds a lazily computed,
 * process-wide check for phone-call support.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import ru.yandex.ClidApplication;

public class Config {
    static final boolean DEBUG = false;

    public static final String APP_VERSION =
            ClidApplication.getResourceString(R.string.searchlib_version_number);
    /**
     * Parsed from APP_VERSION, so the resource must be a plain integer string, or class
     * initialization fails with NumberFormatException.
     */
    public static final int VERSION = Integer.parseInt(APP_VERSION);

    public static final String IDENTITY = "ru.yandex.searchplugin";
    public static final String USER_AGENT = "Yandex Search Plugin Android/" + APP_VERSION;

    /**
     * Assigned in the static block: the versionCode of the app's own package, or 0 when the
     * package manager reports NameNotFoundException.
     */
    public static final int BUILD_VERSION;
    static {
        int build;
        try {
            PackageInfo info = ClidApplication.getAppContext().getPackageManager()
                    .getPackageInfo(ClidApplication.getAppContext().getPackageName(), 0);
            build = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            build = 0;
        }
        BUILD_VERSION = build;
    }

    static final String LOG_ID = "yaSearchWidget";
    static final String PREF_CLID = "clid";
    public static final String PREF_UUID = "uuid";

    /**
     * Evaluated in int arithmetic as 86,400,000, which fits below Integer.MAX_VALUE, and then
     * widened to long.
     */
    public static final long UPDATE_MESSAGE_INTERVAL = 1 * 24 * 60 * 60 * 1000; // 1 day

    static final int EXAMPLE_VERSION = 1;
    static final String PREF_EXAMPLES_VERSION = "examples_version";

    public static final String SETTINGS = "settings";
    public static final String SETTINGS_EXAMPLES = "examples";
    public static final String LEGACY_SETTINGS_SEARCH_HISTORY = "history";

    static final int HISTORY_COUNT = 15;

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    public static final long MAX_FILL_CACHE_TIME = 5 * 60 * 1000; // 5 min

    public static final String APP_HISTORY_PARAM = "&reqmethod=history";
    public static final String APP_INPUT_PARAM = "&reqmethod=input";
    public static final String APP_SUGGEST_PARAM = "&reqmethod=suggest";
    public static final String VOICE_QUERY_PARAM = "&qvoice=1";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final long STAT_UPLOAD_INTERVAL = 60 * 60 * 1000; // 1 hour
    static final long GPS_TIME_ACCURACY = 10 * 1000; // 10 seconds

    public static final String MAPS_AUDIO_URL = "http://mobile.maps.yandex.net/searchaudio?&widget_sample=1";
    static final String SEARCH_URL_LBS = "http://api.lbs.mobile.maps.yandex.net/getlocation?geolocation=%s&url=%s";


    /**
     * Static fields initialize in source order, so this must stay above the URL constants that
     * concatenate it.
     */
    private static final String STARTUP_HOST = ClidApplication.getResourceString(R.string.searchlib_startup_url);

    static final String STARTUP_URL = "http://" + STARTUP_HOST + "/yamobile/startup?app_version=" + APP_VERSION + "&" + "app_platform=android&gzip=true&";

    static final String GET_URL = "http://" + STARTUP_HOST + "/yamobile/get?app_version=" + APP_VERSION + "&" + "app_platform=android&widgettype=3&gzip=true&";

    public static final String URL = "http://" + STARTUP_HOST + "/yamobile/";

    public static final String STAT_URL = "http://" + STARTUP_HOST + "/yamobile/metric?app_version=" + APP_VERSION + "&" + "app_platform=android&widgettype=3&";

    public static final String SUGGESTION_URL = "http://suggest.yandex.ru/suggest-mobile?mob=1&sn=10&part=";

    /**
     * Cached result for canCall. It is null until the first call resolves it and is then reused
     * for the rest of the process.
     */
    private static Boolean canCall = null;


    /**
     * Checks whether any activity resolves an ACTION_CALL intent for a tel: URI. The Context
     * passed on the first call decides the cached answer, and later contexts are not consulted.
     */
    public static boolean canCall(Context context) {
        if (canCall == null) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:123"));
            canCall = callIntent.resolveActivity(context.getPackageManager()) != null;
        }
        return canCall;
    }
}
