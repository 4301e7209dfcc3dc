/*
 * Keeps an ongoing status-bar notification that can show weather and traffic informers. It runs
 * only while this package is the application that ClidManager.getMaxVersionApplication returns for
 * the plugin identity and CLID_TYPE[1], and while notifications are enabled. The static entry
 * points build start intents and pass them to maybeStartService, which waits for ClidManager to be
 * ready, checks ownership and preferences, and then starts the service or cancels the notification
 * and stops it. Each onStart repeats that check and draws RemoteViews from data in the intent or
 * in the cache. Missing or stale data triggers a request on a shared OneResponseModel, whose
 * listener caches the result, restarts the service with it, and plans the next update once the
 * model is IDLE.
 */
package ru.yandex.searchlib.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.sql.Date;
import java.text.SimpleDateFormat;

import ru.yandex.ClidApplication;
import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.model.OneResponseModel;
import ru.yandex.common.model.State;
import ru.yandex.common.startup.UuidProvider;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.MainActivity;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.R;
import ru.yandex.searchlib.network.WeatherRequest;
import ru.yandex.searchlib.network.WeatherResponse;
import ru.yandex.searchlib.weather.WeatherFormatter;

public class NotificationService extends Service {
    public static final String TAG = "[YSearchLib:NotificationService]";
    public static final String INTENT_FROM_NOTIFICATION_KEY = "notification";
    public static final int NOTIFICATION_ID = 19810816;
    public static final String KEY_SETTINGS_CHANGED = "settingsChanged";
    public static final String KEY_INFORMERS_DATA = "informers_data";
    public static final String KEY_FORCE_START_BAR = "force_start_bar";
    public static final String KEY_UPDATE_PREFERENCES = "update_preferences";
    /**
     * 15 * 60 * 1000 = 900,000 ms, the delay scheduleInformersUpdate adds to the current
     * wall-clock time for the next update alarm.
     */
    public static final int UPDATE_TIME = 15 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600,000 ms; getDataForInformers starts a new request once the cached entry
     * is older than this, even when some data was found.
     */
    public static final int MIN_UPDATE_TIME = 10 * 60 * 1000;
    /**
     * Key under which the latest WeatherResponse is stored in and read from CacheProvider.
     */
    public static final String CACHE_ID = "ru.yandex.searchlib.notification";
    /**
     * Created lazily on the first refresh and then reused for later requests by the same service
     * instance.
     */
    private OneResponseModel<WeatherResponse> model;
    public static final String LOG_FILE = "notification.log";
    /**
     * A single listener per service instance; it is attached to the model again before each
     * request.
     */
    private ResponseListener responseListener = new ResponseListener();

    /**
     *
     * @param intent intent to determine whether to update preferences data
     * @return whether should start
     */
    private static boolean process(final Intent intent) {
        Log.d("[YSearchLib:NotificationService]", ClidApplication.getAppContext().getPackageName() + " process " + ClidManager.getInstance().getMaxVersionApplication("ru.yandex.searchplugin".split(":")[0],ClidManager.CLID_TYPE[1]));
        // A missing extra counts as true, so intents that never set KEY_UPDATE_PREFERENCES (the
        // no-argument maybeStartService and ClidManagerListener) refresh preferences here. A null
        // intent skips the refresh.
        if (intent != null && intent.getBooleanExtra(KEY_UPDATE_PREFERENCES, true)) {
            NotificationPreferences.update();
        }
        // These are the same two conditions maybeStartService checks. They are repeated because
        // the update alarm starts the service through a PendingIntent that never passes through
        // maybeStartService.
        if (ClidApplication.getAppContext().getPackageName().equals(ClidManager.getInstance().getMaxVersionApplication("ru.yandex.searchplugin".split(":")[0],ClidManager.CLID_TYPE[1])) && NotificationPreferences.getIsNotificationEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Works whether or not the service is running, because it goes through the application
     * context; it removes whatever was posted under NOTIFICATION_ID.
     */
    public static void cancelNotification() {
        ((NotificationManager) ClidApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * The context only names the component; the start itself goes through maybeStartService. That
     * method updates preferences before starting, so KEY_UPDATE_PREFERENCES is false here to skip
     * a second update in process.
     */
    public static void restartOnSettingChanged(final Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(KEY_SETTINGS_CHANGED, true);
        intent.putExtra(KEY_UPDATE_PREFERENCES, false);
        Log.infile(LOG_FILE, TAG, "START SERVICE: restartOnSettingChanged");
        maybeStartService(intent);
    }

    /**
     * Addresses the service class inside another package by name. FLAG_INCLUDE_STOPPED_PACKAGES
     * lets the intent reach a package in the stopped state. A null application is logged and
     * nothing is started.
     */
    public static void restartOnSettingChanged(final Context context, String application) {

        if (application == null) {
            Log.e(TAG, "APPLICATION TO START NOTIFICATION BAR IS NULL");
            return;
        }
        Intent intent = new Intent()
                .setComponent(new ComponentName(application, NotificationService.class.getCanonicalName()))
                .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(KEY_SETTINGS_CHANGED, true);
        intent.putExtra(KEY_UPDATE_PREFERENCES, false);
        Log.infile(LOG_FILE, TAG, "START SERVICE: restartOnSettingChanged (application)");
        maybeStartService(intent);
    }

    /**
     * Puts the fetched data into KEY_INFORMERS_DATA, so the next onStart draws it directly;
     * getDataForInformers reads it back with getParcelableExtra instead of using the cache.
     */
    public static void restartOnInformersUpdated(final Context context, final WeatherResponse weatherData) {
        Log.d(TAG, "Restart on informers updated");

        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(KEY_SETTINGS_CHANGED, false);
        intent.putExtra(KEY_UPDATE_PREFERENCES, false);
        intent.putExtra(KEY_INFORMERS_DATA, weatherData);
        Log.infile(LOG_FILE, TAG, "START SERVICE: restartOnInformersUpdated");
        maybeStartService(intent);
    }

    /**
     * Cancels first, so the notification is removed even if no service instance is running to do
     * it.
     */
    public static void stopService() {
        cancelNotification();
        Intent stopIntent = new Intent(ClidApplication.getAppContext(), NotificationService.class);
        ClidApplication.getAppContext().stopService(stopIntent);
    }

    public static void maybeStartService()  {
        final Intent intent = new Intent(ClidApplication.getAppContext(), NotificationService.class);
        maybeStartService(intent);
    }

    /**
     * Checks ClidManager readiness first. If ClidManager is not ready, the intent is parked in a
     * listener and ClidService.startToUpdate is called; once ready, the listener calls this method
     * again. If ClidManager is ready, preferences are refreshed and the two checks below decide
     * between stopService and startService.
     */
    private static void maybeStartService(final Intent intent)  {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE");
        if (ClidManager.isInReadyState()) {
            Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE: CLID MANAGER IS READY");
            NotificationPreferences.update();
            // Another package is returned for the plugin identity, so this package removes its own
            // notification and stops its service.
            if (!ClidApplication.getAppContext().getPackageName().equals(ClidManager.getInstance().getMaxVersionApplication("ru.yandex.searchplugin".split(":")[0],ClidManager.CLID_TYPE[1]))) {
                Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE: EXIT 1");
                stopService();
            } else if (!NotificationPreferences.getIsNotificationEnabled()) {
                Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE: EXIT 2");
                stopService();
            } else {
                Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE: START SERVICE");
                ClidApplication.getAppContext().startService(intent);
            }
        } else {
            Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "MAYBE START SERVICE: CLID MANAGER IS NOT READY");
            ClidManager.getInstance().addOnReadyStateListener(new ClidManagerReadyStateListener(intent));
            ClidService.startToUpdate();
        }
    }

    /**
     * Carries the intent until ClidManager becomes ready, then replays it through
     * maybeStartService.
     */
    private static class ClidManagerReadyStateListener implements ClidManager.OnReadyStateListener {
        private final Intent intent;

        ClidManagerReadyStateListener(final Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onReadyState() {
            maybeStartService(intent);
            // Removing itself after the replay makes each listener fire at most once.
            ClidManager.getInstance().removeOnReadyStateListener(this);
        }
    }

    /**
     * The alarm intent has no KEY_INFORMERS_DATA, so the service it starts reads the cache and may
     * request new data. With request code 0 and FLAG_UPDATE_CURRENT, a new call matches the
     * existing PendingIntent for this service, so am.set replaces the earlier alarm. For example,
     * a call at 12:00:00 schedules a start at 12:15:00.
     */
    public static void scheduleInformersUpdate(final Context context) {
        final Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(KEY_SETTINGS_CHANGED, false);
        intent.putExtra(KEY_UPDATE_PREFERENCES, false);
        final  AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.infile(LOG_FILE, TAG, " Schedule next update on: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + UPDATE_TIME )));
        // RTC uses wall-clock time and does not wake the device; the alarm is delivered when the
        // device is next awake.
        am.set(AlarmManager.RTC,
                System.currentTimeMillis() + UPDATE_TIME,
                PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Acts only when the changed entry is the plugin identity with CLID_BAR. Its intent leaves
     * KEY_UPDATE_PREFERENCES unset, so process also refreshes preferences.
     */
    public static class ClidManagerListener implements ClidManager.OnMaxVersionApplicationChangedListener {

        @Override
        public void onMaxVersionApplicationChanged(String identity, String type, String application) {
            Log.d(TAG, ClidApplication.getAppContext().getPackageName() + "START SERVICE: onMaxVersionApplicationChanged");
            if ("ru.yandex.searchplugin".equals(identity) && ClidManager.CLID_BAR.equals(type)) {
                Context context = ClidApplication.getAppContext();
                Log.d(TAG, context.getPackageName() + " ClidManagerListener!");
                Intent intent = new Intent(context, NotificationService.class);
                intent.putExtra(KEY_SETTINGS_CHANGED, true);
                Log.d(TAG, context.getPackageName() + " Intent " + intent.toString());
                Log.infile(LOG_FILE, TAG, "START SERVICE: onMaxVersionApplicationChanged");
                maybeStartService(intent);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The service is only started, never bound, so there is no binder to return.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Notification service created");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, getPackageName() + " NotificationService:OnStart Intent: " + intent);

        if(intent != null) {
            Log.d(TAG, getPackageName() + " NotificationService:OnStart Intent: " + intent.toString());
        }

        // Must run before process, so that a disabled flag migrated from the old preferences
        // already counts in this start's decision.
        firstStartCheck();

        if (process(intent)) {
            createNotification(intent);
        } else {
            cancelNotification();
            stopSelf();
        }
    }

    // Moves an explicit "disabled" flag from the old preferences into NotificationPreferences
    private void firstStartCheck() {
        PreferencesManager preferencesManager = PreferencesManager.getPreferencesManager(this);
        if (preferencesManager.getIsNotificationEnabled() != null &&
                !preferencesManager.getIsNotificationEnabled()) {
            NotificationPreferences.setIsNotificationEnabled(false);
        }
        // Removed after being read, so later starts find null and leave NotificationPreferences
        // alone. Only an explicit false is copied; true or null changes nothing.
        preferencesManager.removeIsNotificationEnabled();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, getPackageName() + " ONDESTROY");
        super.onDestroy();
    }

    private void setAlarm() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, getClass());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,  System.currentTimeMillis(), pendingIntent);
    }


    /**
     * NO_CLEAR and ONGOING_EVENT keep the notification from being cleared by the user. Posting
     * under the fixed NOTIFICATION_ID replaces the existing notification, so every start updates
     * it in place.
     */
    private void createNotification(final Intent intent) {
        final NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = new Notification(
                R.drawable.searchlib_notification_icon, null, System.currentTimeMillis());

        // A tap opens MainActivity with a fixed data URI and extras that mark the notification and
        // CLID_BAR as the source.
        final Intent stubIntent = new Intent(this, MainActivity.class);
        stubIntent.setData(Uri.parse("searchPlugin://notification"));
        stubIntent.putExtra(INTENT_FROM_NOTIFICATION_KEY, true);
        stubIntent.putExtra("clid_type", ClidManager.CLID_BAR);

        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, stubIntent, 0);

        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.contentIntent = pendingIntent;
        notification.contentView = drawNotification(this, intent);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Hides the settings hint if the preference is off or the bar has been clicked at least once.
     * The informer row is then hidden in four cases: both informers disabled, a null intent, a
     * NullPointerException while loading, or no usable data. Otherwise each informer is shown only
     * if it is enabled and has its values.
     */
    public RemoteViews drawNotification(final Context context, final Intent intent) {
        final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.searchlib_z_z_notification_first);

        if (!NotificationPreferences.getShowPreferenceHint() ||
                NotificationPreferences.getNbClickedCount() >= 1) {
            contentView.setViewVisibility(R.id.message_settings_close_notification, View.GONE);
        }

        if  (!NotificationPreferences.getIsWeatherNotificationEnabled() &&
                !NotificationPreferences.getIsTrafficNotificationEnabled()) {
            Log.infile(LOG_FILE, TAG, " Draw Notifications: INFORMERS DISABLED");
            contentView.setViewVisibility(R.id.temp, View.GONE);
            contentView.setViewVisibility(R.id.jams, View.GONE);
            contentView.setViewVisibility(R.id.temp_jams_layout, View.GONE);
            return contentView;
        } else if (intent == null) {
            Log.infile(LOG_FILE, TAG, " Draw Notifications: intent is null!");
            Log.e(TAG, " Draw Notifications: intent is null!");
            contentView.setViewVisibility(R.id.temp, View.GONE);
            contentView.setViewVisibility(R.id.jams, View.GONE);
            contentView.setViewVisibility(R.id.temp_jams_layout, View.GONE);
            return contentView;
        }
        final WeatherResponse informersData;

        try {
            informersData = getDataForInformers(intent);
        } catch (NullPointerException e) {
            Log.infile(LOG_FILE, TAG, " Draw Notifications: Unknown NULL POINTER EXCEPTION " + e);
            Log.e(TAG, " Draw Notifications: Unknown NULL POINTER EXCEPTION ", e );
            contentView.setViewVisibility(R.id.temp, View.GONE);
            contentView.setViewVisibility(R.id.jams, View.GONE);
            contentView.setViewVisibility(R.id.temp_jams_layout, View.GONE);
            return contentView;
        }

        // Drawing continues if at least one value exists. For example, a response with temp null
        // and jams level present goes on to the traffic block only.
        if (informersData == null || (informersData.getTemp() == null &&
                informersData.getJamsLevel() == null)) {
            Log.infile(LOG_FILE, TAG, " Draw Notifications: response is null");
            contentView.setViewVisibility(R.id.temp, View.GONE);
            contentView.setViewVisibility(R.id.jams, View.GONE);
            contentView.setViewVisibility(R.id.temp_jams_layout, View.GONE);
            return contentView;
        }

        // The row starts hidden and becomes visible only if at least one informer block below sets
        // it VISIBLE.
        contentView.setViewVisibility(R.id.temp_jams_layout, View.GONE);

        if (NotificationPreferences.getIsWeatherNotificationEnabled() && informersData.getTemp() != null &&
                informersData.getNamedIcon() != null) {
            contentView.setViewVisibility(R.id.temp_jams_layout, View.VISIBLE);
            contentView.setViewVisibility(R.id.temp, View.VISIBLE);
            contentView.setViewVisibility(R.id.temp_icon, View.VISIBLE);
            contentView.setTextViewText(R.id.temp,
                    WeatherFormatter.format(informersData.getTemp().getTemperature(), false,
                            false));
            // The drawable is resolved by name at run time; getIdentifier returns 0 when no
            // drawable of that name exists in this package.
            contentView.setImageViewResource(R.id.temp_icon, getResources().
                    getIdentifier(informersData.getNamedIcon().getIconDrawableId(), "drawable", getPackageName()));
        } else {
            contentView.setViewVisibility(R.id.temp_icon, View.GONE);
            contentView.setViewVisibility(R.id.temp, View.GONE);
        }

        if (NotificationPreferences.getIsTrafficNotificationEnabled() && informersData.getJamsLevel() != null
                && informersData.getJamsIcon() != null) {
            contentView.setViewVisibility(R.id.temp_jams_layout, View.VISIBLE);
            contentView.setViewVisibility(R.id.jams, View.VISIBLE);
            contentView.setViewVisibility(R.id.jams_icon, View.VISIBLE);

            contentView.setTextViewText(R.id.jams, informersData.getJamsLevel());
            // The drawable name is built from a prefix plus the jams icon value; a value X
            // resolves the drawable "searchlib_ic_jams_X".
            contentView.setImageViewResource(R.id.jams_icon, getResources().getIdentifier(
                    "searchlib_ic_jams_" + informersData.getJamsIcon(), "drawable", getPackageName()));
        } else {
            contentView.setViewVisibility(R.id.jams_icon, View.GONE);
            contentView.setViewVisibility(R.id.jams, View.GONE);
        }

        return contentView;
    }

    /**
     * Prefers data passed in the intent and otherwise falls back to the cache, then returns at
     * once, possibly with stale data or null. A refresh started here reports later through
     * ResponseListener, which restarts the service with the new data. If both informers are
     * disabled, the method returns null and starts no request.
     */
    private WeatherResponse getDataForInformers(final Intent intent) {
        Log.d(TAG, getPackageName() + " getDataForInformers ");
        WeatherResponse informersData = null;
        if (NotificationPreferences.getIsWeatherNotificationEnabled() || NotificationPreferences
                .getIsTrafficNotificationEnabled()) {
            if (intent.hasExtra(KEY_INFORMERS_DATA)) {
                informersData = intent.getParcelableExtra(KEY_INFORMERS_DATA);
            }
            if (informersData == null) {
                Log.d(TAG, getPackageName() + " Response is null - getting from cache ");
                Log.infile(LOG_FILE, TAG, " LOADING RESPONSE FROM CACHE: cache old nano: "
                        + (System.nanoTime() - CacheProvider.getTimestamp(CACHE_ID)));
                informersData = (WeatherResponse) CacheProvider.retrieve(CACHE_ID);
            } else {
                Log.infile(LOG_FILE, TAG, " LOADING RESPONSE FROM INTENT. cache old nano: "
                        + (System.nanoTime() - CacheProvider.getTimestamp(CACHE_ID)));
                Log.d(TAG, getPackageName() + " Response is NOT null ");
            }

            if (informersData == null) {
                Log.infile(LOG_FILE, TAG, " Draw Notifications: response is null");
            } else if (informersData.getTemp() == null) {
                Log.infile(LOG_FILE, TAG, " Draw Notifications: weather: null, jams: " + informersData.getJamsLevel());
            } else {
                Log.infile(LOG_FILE, TAG, " Draw Notifications: weather: " +
                        WeatherFormatter.format(informersData.getTemp().getTemperature(), false, false) +
                        ", jams: " + informersData.getJamsLevel());
            }


            // The cache age is checked even when the data came from the intent. Because RESULT
            // stores to the cache before restarting, the restarted service finds a fresh entry and
            // does not request again. Without that store, each result would start a new request.
            if (informersData == null || CacheProvider.isOutdated(CACHE_ID, MIN_UPDATE_TIME)) {
                    if (model == null) {
                        model = new OneResponseModel<WeatherResponse>("notification.data.model");
                    }
                    // Set before every execute, so events from the model reach this service
                    // instance's listener.
                    model.setListener(responseListener);

                    Log.d(TAG, getPackageName() + " request new data for informers!");
                    Log.infile(LOG_FILE, TAG, " HTTP weather request ");
                    model.execute(new WeatherRequest(UuidProvider.getInstance().getUuid()));
            }
        }
        return informersData;
    }

    /**
     * An inner class, so it can schedule, restart and stop through the enclosing service instance.
     */
    private class ResponseListener implements OneResponseModel.Listener {

        @Override
        public void onModelEvent(final OneResponseModel model) {
            if (model == null) {
                return;
            }
            Log.d(TAG, getPackageName() + " getDataForInformers onModelEvent " + State.STRING[model.getState()]);

            switch (model.getState()) {
                // IDLE: the next refresh is scheduled and the service stops itself 10 s later; it
                // returns early, so the reset to IDLE below is skipped.
                case State.IDLE:
                    // back in the initial state: plan the next update and stop shortly after
                    scheduleInformersUpdate(NotificationService.this);
                    // The Handler attaches to the Looper of the thread that delivers this event,
                    // and the stop runs on that thread 10,000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, getPackageName() + " STOP SELF! ");
                            stopSelf();
                        }
                    }, 10 * 1000);
                    return;
                case State.RESULT:
                    // Stored before the restart, so the restarted service sees fresh cache and
                    // skips the outdated check's request.
                    CacheProvider.store(CACHE_ID, (WeatherResponse) model.getResult());
                    Log.d(TAG, getPackageName() + "getDataForInformers: stored " + CACHE_ID);
                    // Goes through maybeStartService, so ownership and the enabled setting are
                    // checked again before the new data is drawn.
                    restartOnInformersUpdated(NotificationService.this, ((WeatherResponse) model.getResult()));
                    break;
                case State.CANCELLED:
                // Error and cancel states cache nothing and trigger no restart, so the
                // notification keeps what it last showed; they fall through to the reset to IDLE.
                case State.NETWORK_ERROR:
                case State.HTTP_ERROR:
                case State.PARSE_ERROR:
                case State.EMPTY_RESPONSE:
                case State.TIMEOUT:
                case State.SERVER_ERROR:
                case State.UNKNOWN_ERROR:
                    break;
                default:
                    return;
            }
            // Only the ending states, CANCELLED to UNKNOWN_ERROR, reach this reset to IDLE. IDLE
            // and unknown states return before it.
            model.setState(State.IDLE);
        }
    }
}
