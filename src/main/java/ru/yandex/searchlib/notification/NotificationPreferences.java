/*
 * Keeps the notification bar's settings as static methods over one lazily created
 * CommonPreferences file, which is also used as a plain SharedPreferences. The bar, weather and
 * traffic setters write only when the value changes or the key is missing, and log real changes to
 * StatCollector; informer changes also raise a flag that the version check reads. update()
 * refreshes the store and then runs that check, which on first run or upgrade settles the
 * splash-screen flag and the informer defaults. getNotificationBarState folds the bar flag and the
 * informers into one number, reported as "bar_exp=N".
 */
package ru.yandex.searchlib.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ru.yandex.ClidApplication;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.CommonPreferences;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.Config;
import ru.yandex.searchlib.StatCollector;

public class NotificationPreferences {

    /**
     * Values stored under KEY_NOTIFICATION_STATUS_CODE; UNKNOWN (0) is what the getter returns
     * when nothing is stored.
     */
    public static final int NOTIFICATION_STATUS_CODE_UNKNOWN = 0;
    public static final int NOTIFICATION_STATUS_CODE_OK = 1;
    public static final int NOTIFICATION_STATUS_CODE_YES = 2;
    public static final int NOTIFICATION_STATUS_CODE_NO = 3;
    public static final int NOTIFICATION_STATUS_CODE_BACK = 4;

    /**
     * Tens part of the bar-state number: 10 when the bar is off, 0 when it is on, added to an
     * informer code from 0 to 3.
     */
    public static final int EXP_BAR_OFF = 10;
    public static final int EXP_BAR_ON = 0;

    public static final int EXP_NO_INFORMERS = 0;
    public static final int EXP_WEATHER_INFORMER = 1;
    public static final int EXP_JAMS_INFORMER = 2;
    /**
     * BOTH is 3, which equals WEATHER + JAMS, so each informer acts like a bit in the combined
     * code.
     */
    public static final int EXP_BOTH_INFORMERS = 3;

    public static final String FILENAME = "preferences";
    public static final String AUTO_SPEECH_LANGUAGE = "auto";
    public static final String KEY_SPLASH_SCREEN_TIME = "splash-screen-time";
    public static final String KEY_SPLASH_SCREEN_ON = "splash-screen-on";

    public static final String EXPERIMENT_PREFIX = "bar_exp";

    /**
     * Created on first use by getCommonPreferences and then shared by every method here except the
     * splash-count pair.
     */
    private static CommonPreferences commonPreferences = null;

    public static final String TAG = "[YSearch:NotificationPreferences]";

    private static final String KEY_NOTIFICATION_ENABLED = "notification-enabled";
    private static final String KEY_NOTIFICATION_STATUS_CODE = "notification-status-code";
    private static final String KEY_NOTIFICATION_SPLASH_PACKAGE = "notification-status-package";
    private static final String KEY_WEATHER_ENABLED = "weather-enabled";
    private static final String KEY_TRAFFIC_ENABLED = "traffic-enabled";
    private static final String KEY_PREFERENCES_HINT_ENABLED = "preferences-hint-enabled";
    private static final String KEY_CURRENT_VERSION = "current-version";
    private static final String KEY_PREVIOUS_VERSION_208 = "previous-version-208";
    private static final String KEY_FIRST_START_BLOCKED = "first-start-blocked";
    private static final String KEY_SPEECH_LANGUAGE = "speech-language";
    private static final String KEY_SAVE_SEARCH_HISTORY = "save-search-history";
    private static final String KEY_SEARCH_PHONE_CONTENT = "search-phone-content";
    private static final String KEY_NB_CLICKED = "nb-clicked";
    private static final String KEY_SPLASH_SCREEN_COUNT = "splash-screen-count";
    private static final String KEY_PREFS_CHANGED = "prefs-changed";

    private static CommonPreferences getCommonPreferences() {
        if (commonPreferences == null) {
            commonPreferences = new CommonPreferences(ClidApplication.getAppContext(), FILENAME);
        }
        return commonPreferences;
    }

    /**
     * Refreshes the store before firstTimeCheck so the version check reads current values.
     */
    public static void update() {
        getCommonPreferences().update();
        firstTimeCheck();
    }

    public static boolean getIsNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_NOTIFICATION_ENABLED, false);
    }

    /**
     * Writes when the value differs or the key is absent, so the key is stored even on a first
     * call that matches the default. Example: no key and value false gives orig false, equal, key
     * absent, so false is written and nothing is logged. initSplashScreen depends on whether this
     * key exists.
     */
    public static void setIsNotificationEnabled(boolean value) {
        boolean orig = getIsNotificationEnabled();
        if(orig != value || !getCommonPreferences().contains(KEY_NOTIFICATION_ENABLED)) {
            if(orig != value ) {
                StatCollector.getInstance(ClidApplication.getAppContext())
                        .logNotificationNewState(value);
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_NOTIFICATION_ENABLED, value);
            editor.commit();
        }
    }

    public static int getNotificationStatusCode() {
        return getCommonPreferences().getInt(KEY_NOTIFICATION_STATUS_CODE,
                NOTIFICATION_STATUS_CODE_UNKNOWN);
    }

    /**
     * Same write-on-change-or-missing rule as the bar flag, but with no statistics.
     */
    public static void setNotificationStatusCode(int code) {
        int orig = getNotificationStatusCode();
        if(orig != code || !getCommonPreferences().contains(KEY_NOTIFICATION_STATUS_CODE)) {
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putInt(KEY_NOTIFICATION_STATUS_CODE, code);
            editor.commit();
        }
    }

    public static String getLastSplashApplication() {
        return getCommonPreferences().getString(KEY_NOTIFICATION_SPLASH_PACKAGE, null);
    }

    /**
     * Writes when nothing is stored, when the stored package differs from pkg, or when the key is
     * missing.
     */
    public static void setLastSplashApplication(String pkg) {
        String orig = getLastSplashApplication();
        if(orig == null || !orig.equals(pkg) ||
                !getCommonPreferences().contains(KEY_NOTIFICATION_SPLASH_PACKAGE)) {
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putString(KEY_NOTIFICATION_SPLASH_PACKAGE, pkg);
            editor.commit();
        }
    }

    public static boolean getIsWeatherNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_WEATHER_ENABLED, true);
    }

    /**
     * Weather defaults to true. A real change is logged and also marks the informers as changed,
     * which firstTimeCheck uses on upgrade to keep the user's choice.
     */
    public static void setIsWeatherNotificationEnabled(boolean value) {
        boolean orig = getIsWeatherNotificationEnabled();
        if(orig != value || !getCommonPreferences().contains(KEY_WEATHER_ENABLED)) {
            if(orig != value ) {
                StatCollector.getInstance(ClidApplication.getAppContext())
                        .logWeatherInformerNewState(value);
                setInformersStateChanged();
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_WEATHER_ENABLED, value);
            editor.commit();
        }
    }

    public static boolean getIsTrafficNotificationEnabled() {
        return getCommonPreferences().getBoolean(KEY_TRAFFIC_ENABLED, true);
    }

    /**
     * Same rules as the weather setter, with traffic defaulting to true and logged as the jams
     * informer.
     */
    public static void setIsTrafficNotificationEnabled(boolean value) {
        boolean orig = getIsTrafficNotificationEnabled();
        if(orig != value || !getCommonPreferences().contains(KEY_TRAFFIC_ENABLED)) {
            if(orig != value ) {
                StatCollector.getInstance(ClidApplication.getAppContext())
                        .logJamsInformerNewState(value);
                setInformersStateChanged();
            }
            SharedPreferences.Editor editor = getCommonPreferences().edit();
            editor.putBoolean(KEY_TRAFFIC_ENABLED, value);
            editor.commit();
        }
    }

    public static boolean getShowPreferenceHint() {
        return getCommonPreferences().getBoolean(KEY_PREFERENCES_HINT_ENABLED, true);
    }

    public static void setShowPreferenceHint(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_PREFERENCES_HINT_ENABLED, value);
        editor.commit();
    }

    /**
     * Runs on every update() and returns early unless the stored version is older than
     * Config.VERSION or no version is stored. A missing version is read as 205.
     */
    private static void firstTimeCheck() {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                +" NOTIFICATION PREFERENCES FIRST TIME CHECK ");

        SharedPreferences preferences = getCommonPreferences();
        if(preferences.contains(KEY_CURRENT_VERSION)) { // в смысле результат проверки уже есть
            int version = preferences.getInt(KEY_CURRENT_VERSION, 205);

            // если версия не изменилась, то выходим
            if(Config.VERSION <= version) return;

            // On upgrade the splash flag is settled with the old stored version first. The next
            // lines write back that same old version, so the stored value only moves to
            // Config.VERSION further down.
            initSplashScreen(version);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(KEY_CURRENT_VERSION, version);
            editor.commit();
        }


        // Reached on upgrade or when no version was stored. In the second case the version is
        // taken as 205, so splash decisions treat a fresh install like version 205.
        SharedPreferences prefs = getCommonPreferences();
        int version = prefs.getInt(KEY_CURRENT_VERSION, 205);
        // A no-op if the call above already ran, because initSplashScreen always leaves
        // KEY_SPLASH_SCREEN_ON set.
        initSplashScreen(version);

        // Since a stored version returns early when it is at least Config.VERSION, this branch is
        // only reached with no stored version and Config.VERSION at most 205.
        if(version >= Config.VERSION) {
            // это повторный запуск
            Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                    +" NOTIFICATION PREFERENCES: IT IS !NOT! FIRST TIME ");
            Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                    +" WEATHER:  "+getIsWeatherNotificationEnabled());
            Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                    +" JAMS:  "+getIsTrafficNotificationEnabled());
        }
        else if(isInformersStateChanged()) {
            // приложение обновлялось, и state информеров уже меняли
            Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                    +" NOTIFICATION PREFERENCES: INFORMERS STATE CHANGED ");
            // The informers are kept as the user set them; the upgrade is handled once.
            SharedPreferences.Editor editor = prefs.edit();
            // Storing Config.VERSION makes later update() calls return early, so this branch runs
            // once per upgrade.
            editor.putInt(KEY_CURRENT_VERSION, Config.VERSION);
            editor.commit();
        }
        else {

            // The version is recorded before the informers are forced on.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_CURRENT_VERSION, Config.VERSION);
            editor.commit();

            Log.d(TAG, ClidApplication.getAppContext().getPackageName());

            // значит мы запускаемся впервые, те значит у нас точно включены информеры
            // (информеры теперь всегда включены)
            setIsWeatherNotificationEnabled(true);
            // When the keys are absent, both values already read as true. Each setter then just
            // persists true, without logging a change or raising the prefs-changed flag.
            setIsTrafficNotificationEnabled(true);
            // Reports the initial informer state as on, once, together with the version bump
            // above.
            StatCollector.getInstance(ClidApplication.getAppContext())
                    .logInitialInformersState(true);
        }

    }

    /**
     * Returns "auto" when no language has been chosen.
     */
    public static String getSpeechLanguage() {
        // по умполчанию распознавание авто
        return getCommonPreferences().getString(KEY_SPEECH_LANGUAGE, AUTO_SPEECH_LANGUAGE);
    }

    public static void setSpeechLanguage(String speechLanguage) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putString(KEY_SPEECH_LANGUAGE, speechLanguage);
        editor.commit();
    }

    public static boolean getSaveSearchHistory() {
        return getCommonPreferences().getBoolean(KEY_SAVE_SEARCH_HISTORY, true);
    }

    public static void setSaveSearchHistory(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SAVE_SEARCH_HISTORY, value);
        editor.commit();
    }

    public static boolean getSearchPhoneContent() {
        return getCommonPreferences().getBoolean(KEY_SEARCH_PHONE_CONTENT, true);
    }

    public static void setSearchPhoneContent(boolean value) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SEARCH_PHONE_CONTENT, value);
        editor.commit();
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it, so once set, every later
     * upgrade keeps the informers as they are.
     */
    public static void setInformersStateChanged() {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_PREFS_CHANGED, true);
        editor.commit();
    }

    public static boolean isInformersStateChanged() {
        return getCommonPreferences().getBoolean(KEY_PREFS_CHANGED, false);
    }

    /**
     * Example: bar on with only weather gives 0 + 1 = 1; bar off with both informers gives 10 + 3
     * = 13.
     */
    public static int getNotificationBarState() {
        int value = getIsNotificationEnabled() ? EXP_BAR_ON : EXP_BAR_OFF;
        value += getInformersState();
        return value;
    }

    /**
     * Returns 0 to 3. Both on gives 3, only weather 1, only traffic 2, neither 0.
     */
    public static int getInformersState() {
        boolean isWeather = getIsWeatherNotificationEnabled();
        boolean isJams = getIsTrafficNotificationEnabled();
        int value = EXP_NO_INFORMERS;
        if(isWeather && isJams) {
            value += EXP_BOTH_INFORMERS;
        }
        else if(isWeather) {
            value += EXP_WEATHER_INFORMER;
        }
        else if(isJams) {
            value += EXP_JAMS_INFORMER;
        }
        return value;
    }


    /**
     * For example "bar_exp=13" when the bar is off and both informers are on.
     */
    public static String getInformersStateString() {
        return EXPERIMENT_PREFIX + "=" + getNotificationBarState();
    }

    public static int getNbClickedCount() {
        return getCommonPreferences().getInt(KEY_NB_CLICKED, 0);
    }

    public static void setNbClickedCount(int count) {
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putInt(KEY_NB_CLICKED, count);
        editor.commit();
    }

    /**
     * Reads the platform SharedPreferences for FILENAME directly instead of the cached
     * CommonPreferences, and defaults to 1 when unset.
     */
    public static int getSplashScreenCount() {
        return ClidApplication.getAppContext()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE)
                .getInt(KEY_SPLASH_SCREEN_COUNT, 1);
    }

    /**
     * Writes through the same direct SharedPreferences path as the getter, so the pair stays
     * consistent.
     */
    public static void setSplashScreenCount(int count) {
        SharedPreferences.Editor editor = ClidApplication.getAppContext()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE)
                .edit();
        editor.putInt(KEY_SPLASH_SCREEN_COUNT, count);
        editor.commit();
    }

    /**
     * Long.MAX_VALUE means no splash time has been recorded.
     */
    public static long getSplashTime() {
        return getCommonPreferences().getLong(KEY_SPLASH_SCREEN_TIME, Long.MAX_VALUE);
    }

    public static void setSplashTime(long time) {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                +" SET SPLASH SCREEN TIME: "+time);
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putLong(KEY_SPLASH_SCREEN_TIME, time);
        editor.commit();
    }

    /**
     * Off until initSplashScreen or turnOnSplashScreen stores the flag.
     */
    public static boolean isSplashScreenOn() {
        return getCommonPreferences().getBoolean(KEY_SPLASH_SCREEN_ON, false);
    }

    public static void turnOffSplashScreen() {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                +" SET SPLASH SCREEN OFF!!");
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SPLASH_SCREEN_ON, false);
        editor.commit();
    }

    public static void turnOnSplashScreen() {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName()
                +" SET SPLASH SCREEN ON!!");
        SharedPreferences.Editor editor = getCommonPreferences().edit();
        editor.putBoolean(KEY_SPLASH_SCREEN_ON, true);
        editor.commit();
    }

    /**
     * Decides the splash flag only once, while KEY_SPLASH_SCREEN_ON is absent; every path through
     * the first if/else stores it. The splash is shown for version 207 or lower when the user
     * never stored a bar setting or a click count. Otherwise it is shown unless the bar was
     * already enabled, in which case it stays off and the service is restarted.
     */
    private static void initSplashScreen(int version) {
        if(!getCommonPreferences().contains(KEY_SPLASH_SCREEN_ON)) {
            Log.d(TAG, "INIT SPLASH SCREEN - VERSION = "+version);

            if(version <= 207 &&
                    !getCommonPreferences().contains(KEY_NOTIFICATION_ENABLED) &&
                    !getCommonPreferences().contains(KEY_NB_CLICKED)) {
                Log.d(TAG, "INIT SPLASH SCREEN - 3");
                // Нужно показывать сплеш-скрин
                turnOnSplashScreen();
            }
            else {
                Log.d(TAG, "INIT SPLASH SCREEN - 1");
                // Юзер уже использует нотификейшен бар. Его сплэш-скрином не беспокоим.
                if(getCommonPreferences().getBoolean(KEY_NOTIFICATION_ENABLED, false)) {
                    setIsNotificationEnabled(true);
                    turnOffSplashScreen();
                    // Restarts the notification service for the currently active bar application,
                    // since the bar stays enabled.
                    NotificationService.restartOnSettingChanged(ClidApplication.getAppContext(),
                            ClidManager.getActiveBarApplication());
                }
                else {
                    turnOnSplashScreen();
                }
            }


            // при установленном searchplugin версий 205-207 сплеш-скрин не показываем
            try {
                // The package check runs after the decision above and can only turn the splash
                // off. A missing package throws NameNotFoundException, which is ignored, so the
                // earlier decision stands.
                PackageInfo searchplugin = ClidApplication.getAppContext().getPackageManager()
                        .getPackageInfo("ru.yandex.searchplugin", 0);
                // Example: an installed searchplugin with versionCode 206 turns the splash off
                // even if it was just turned on above.
                if(searchplugin.versionCode == 205 ||
                        searchplugin.versionCode == 206 ||
                        searchplugin.versionCode == 207)  {

                    turnOffSplashScreen();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * Public no-argument overload. It only logs whether the splash flag has been decided and
     * changes no stored value.
     */
    public static void initSplashScreen() {
        Log.d(TAG, "INIT SPLASH SCREEN");
        if(getCommonPreferences().contains(KEY_SPLASH_SCREEN_ON)) {
            Log.d(TAG, "INIT SPLASH SCREEN: ALREADY DONE");
        }
    }

}
