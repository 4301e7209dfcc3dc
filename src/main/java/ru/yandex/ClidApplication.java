/*
 * Holds static, process-wide state for the search library's host app. onCreate must run first,
 * because it stores the Context every other method uses; it also sets up caching, logging and
 * startup, registers the search providers the app has permissions for, and starts UUID retrieval
 * with the startup clid. After that, each onActivityStart schedules a splash check that counts
 * launches against a limit read from the manifest or resources. Once the ClidManager is ready,
 * that check refreshes preferences and statistics and may open the splash activity. The UUID is
 * cached in a static field that mirrors the settings preferences.
 */
package ru.yandex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;

import java.util.Calendar;

import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.startup.StartupHelper;
import ru.yandex.common.startup.UuidProvider;
import ru.yandex.common.util.Log;
import ru.yandex.common.util.Utils;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.MainSearchManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.SplashManager;
import ru.yandex.searchlib.StatCollector;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.SplashActivity;
import ru.yandex.searchlib.search.applications.ApplicationsSearchProvider;
import ru.yandex.searchlib.search.browser.BrowserSearchProvider;
import ru.yandex.searchlib.search.contacts.ContactsSearchProvider;
import ru.yandex.searchlib.search.sms.SmsSearchProvider;
import ru.yandex.searchlib.search.suggest.SuggestionsSearchProvider;

public class ClidApplication {
    /**
     * Set by initMaxSplashCount. The value -1 means no limit was found; for any stored count of -1
     * or more, maybeShowSplash then skips counting and goes straight to the ready-state branch.
     */
    private static int MAX_SPLASH_COUNT = -1;

    private static int SPLASH_ALWAYS = -10;

    public static final String TAG = "[ClidApplication:YApplication]";

    protected static Context sContext;

    private static String uuid = null;

	public static final String PACKAGE_SEARCHPLUGIN = "ru.yandex.searchplugin";

	/**
	 * Meta-data name (хранится в теге application
	 */
	public static final String KEY_SPLASH = "ru.yandex.nbar.splash.count";

    /**
     * Non-null only while waiting for the ClidManager ready state; this guard keeps
     * maybeShowSplash from registering a second listener or starting another clid update.
     */
    private static ClidManagerReadyStateListener clidManagerReadyStateListener;

    public static void onCreate(final Context context) {
        sContext = context;

        CacheProvider.initialize(sContext, "ru.yandex.searchlib.cache_provider", "yamobile/cache", "yamobile_cache");
		Log.initialize("enable_logging", "yamobile/log");
		Log.d(TAG, sContext.getPackageName() + " ON CREATE");

		StartupHelper.init(sContext);
        initMaxSplashCount();

        MainSearchManager.addProvider(SuggestionsSearchProvider.class);
        // Browser, contacts and SMS providers are added only when the app holds the matching read
        // permission, while suggestions and applications are always added.
        if(Utils.checkPermission(sContext, "com.android.browser.permission.READ_HISTORY_BOOKMARKS")) {
        	MainSearchManager.addProvider(BrowserSearchProvider.class);
        }
        MainSearchManager.addProvider(ApplicationsSearchProvider.class);
        if(Utils.checkPermission(sContext, "android.permission.READ_CONTACTS")) {
        	MainSearchManager.addProvider(ContactsSearchProvider.class);
        }
        if(Utils.checkPermission(sContext, "android.permission.READ_SMS")) {
        	MainSearchManager.addProvider(SmsSearchProvider.class);
        }

        // Manifest clids are registered before the UUID request is built, because that request
        // includes the startup clid read by getStartupClid.
        ClidManager.getInstance().registerManifestClids();
        UuidProvider.getInstance().init(sContext, "settings",
        		StartupHelper.getRequest(Config.URL, Config.APP_VERSION, getStartupClid()));
        ClidManager.getInstance().addMaxVersionApplicationChangedListener(
                new NotificationService.ClidManagerListener());

        // The Handler is bound to the calling thread's looper, so this needs a thread that has
        // one, such as the main thread; the service start waits 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationService.maybeStartService();
            }
        }, 100);
        NotificationPreferences.initSplashScreen();
    }

	public static final String getStartupClid() {
		return ClidManager.getInstance().getLocalClid(PACKAGE_SEARCHPLUGIN, ClidManager.CLID_STARTUP);
	}

    public static Context getAppContext() {
        return sContext;
    }

    private static String getUUID() {
        return uuid;
    }

    public static void updateUuid() {
        // Reloads the cached value from the settings preferences, and it becomes null if no uuid
        // was saved.
        uuid = sContext.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("uuid", null);
    }

    public static void setUuid(String uuid) {
        final SharedPreferences.Editor editor =
                sContext.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("uuid", uuid);
        // commit writes synchronously, so the preference is stored before the static field is
        // updated.
        editor.commit();
        ClidApplication.uuid = uuid;
    }

    public static void onTerminate() {
        // Persists the collected statistics into settings when the application terminates.
        StatCollector.getInstance(sContext).storeToSettings();
    }

    /**
     * Chooses the first matching status in this order: a recorded splash time (anything but
     * Long.MAX_VALUE) means already done, then splash turned off, then a stored count above
     * MAX_SPLASH_COUNT means an invalid counter, and otherwise none. Example: with
     * MAX_SPLASH_COUNT 3, a count of 5, splash on and no time recorded, the status becomes invalid
     * counter.
     */
    private static void updateSplashScreenStatistic() {
        // General statistic
        if (NotificationPreferences.getSplashTime() != Long.MAX_VALUE)
            StatCollector.getInstance(getAppContext()).
                    setSplashScreenStatus(StatCollector.SPLASH_SCREEN_ALREADY_DONE);
        else if (!NotificationPreferences.isSplashScreenOn())
            StatCollector.getInstance(getAppContext()).
                    setSplashScreenStatus(StatCollector.SPLASH_SCREEN_OFF);
        else if (NotificationPreferences.getSplashScreenCount() > MAX_SPLASH_COUNT)
            StatCollector.getInstance(getAppContext()).
                    setSplashScreenStatus(StatCollector.SPLASH_SCREEN_INVALID_COUNTER);
        else
            StatCollector.getInstance(getAppContext()).
                    setSplashScreenStatus(StatCollector.SPLASH_SCREEN_NONE);
    }

    public static void onActivityStart(final Activity launchActivity) {
        // The splash check runs 500 ms later on this thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                maybeShowSplash();
            }
        }, 500);
    }

    private static boolean isBarStartEnabled()   {
        boolean isBarStartEnable = true;
        try {
            // The bar is disabled only when a string resource named enable_bar exists and equals
            // false. If it is missing, getIdentifier gives 0, getString throws NotFoundException,
            // and the default true stands.
            boolean isDebugMode = "false".equals(sContext.getString(sContext.getResources().
                    getIdentifier("enable_bar", "string", sContext.getPackageName())));
            isBarStartEnable = !isDebugMode;
        } catch (Resources.NotFoundException e) {
        }
        return isBarStartEnable;
    }

    private static void maybeShowSplash() {
        if (isBarStartEnabled()) {
            int splashScreenCount = NotificationPreferences.getSplashScreenCount();

            // The statistic is computed here once while it is still undefined, then recomputed on
            // each ready-state pass below.
            if(StatCollector.getInstance(getAppContext()).getSplashScreenStatus() == StatCollector.SPLASH_SCREEN_UNDEF)
                updateSplashScreenStatistic();

            // Example: with MAX_SPLASH_COUNT 3, the first three checks raise the stored count from
            // 0 to 3 and return. The fourth finds 3 not below 3 and goes on to the ready-state
            // branch.
            if (splashScreenCount < MAX_SPLASH_COUNT)  {
                NotificationPreferences.setSplashScreenCount(++splashScreenCount);
            } else {
                // When ready, preferences are refreshed before the statistic so it reflects the
                // current splash settings. The listener is then removed and cleared, so a later
                // call can register a new one.
                if (ClidManager.isInReadyState())  {
                    NotificationPreferences.update();
                    updateSplashScreenStatistic();

                    Log.d(TAG, "2. MAYBE SHOW SPLASH: MAX_SPLASH_COUNT: " + MAX_SPLASH_COUNT
                            + " SCREEN ON: "  + NotificationPreferences.isSplashScreenOn() );
                    Log.d(TAG, "2. SPLASH TIME: " + NotificationPreferences.getSplashTime());

                    if (SplashManager.showSplash())
                        startSplashScreen();
                    ClidManager.getInstance().removeOnReadyStateListener(clidManagerReadyStateListener);

                    clidManagerReadyStateListener = null;
                } else  {
                    // When the manager is not ready yet, a listener is registered and an update
                    // started only once; when the manager reports ready, the listener calls back
                    // into this method to retry.
                    if (clidManagerReadyStateListener == null)  {
                        clidManagerReadyStateListener = new ClidManagerReadyStateListener();
                        ClidManager.getInstance().addOnReadyStateListener(clidManagerReadyStateListener);
                        ClidService.startToUpdate();
                    }
                }
            }
        }
    }

    private static class ClidManagerReadyStateListener implements ClidManager.OnReadyStateListener {
        @Override
        public void onReadyState() {
            maybeShowSplash();
        }
    }

    private static void startSplashScreen() {
        SplashActivity.actionStartActivity();
        // The splash time is stored right after the activity is started, and from then on
        // updateSplashScreenStatistic reports already done.
        NotificationPreferences.setSplashTime(Calendar.getInstance().getTimeInMillis());
        NotificationPreferences.setLastSplashApplication(getAppContext().getPackageName());
    }

    private static void initMaxSplashCount() {
        try {
            ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key yields -1. A declared value of -1 is treated the
            // same way and also triggers the fallback below.
            MAX_SPLASH_COUNT = ai.metaData != null ? ai.metaData.getInt(KEY_SPLASH, -1) : -1;
        } catch (PackageManager.NameNotFoundException e) {
            MAX_SPLASH_COUNT = -1;
            Log.e(TAG, "Splash count is not found in AndroidManifest", e);
        }
        try {
            // fall back to an integer resource named after the meta-data key
            if (MAX_SPLASH_COUNT == -1) {
                // Example: the key ru.yandex.nbar.splash.count becomes the integer resource
                // ru_yandex_nbar_splash_count. If none exists, getIdentifier returns 0, getInteger
                // throws NotFoundException, and the limit stays -1.
                MAX_SPLASH_COUNT = sContext.getResources().getInteger(
                        sContext.getResources().getIdentifier(KEY_SPLASH.replace(".", "_"),
                                "integer", sContext.getPackageName()));
            }
        } catch (Resources.NotFoundException e) {
            MAX_SPLASH_COUNT = -1;
            Log.e(TAG, "Splash count is not found in Resources", e);
        }
    }

    public static String getResourceString(final int resId)	{
		return sContext.getString(resId);
	}

    public static int getResourceInt(final int resId)	{
        return sContext.getResources().getInteger(resId);
    }

    public static int getSearchlibVersionNumber(){
        // Throws NumberFormatException if the searchlib_version_number string is not a plain
        // integer.
        return Integer.parseInt(ClidApplication.getResourceString(R.string.searchlib_version_number));
    }
}
