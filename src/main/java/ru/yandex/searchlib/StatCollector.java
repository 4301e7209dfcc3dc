/*
 * Counts named events in memory, persists the counters through PreferencesManager and sends them
 * to a statistics server as query parameters of a GET request. Logging methods build a string key
 * and pass it to incrementKey, which adds one to that key in the shared stats table. getInstance
 * and loadStats call maybeUploadData, which starts an upload when no upload time is recorded or
 * the interval has passed, and only while no other upload runs. The upload thread clears the
 * counters, saves them and records the upload time only when the server answers 404. The splash
 * screen status is kept separately in the stat_collector shared preferences, which getGlobalThings
 * also sends with each upload.
 */
package ru.yandex.searchlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.search.BaseSearchProvider;

public class StatCollector {
    /**
     * Name of the SharedPreferences file read by getGlobalThings and used for the splash status.
     */
    public static final String STAT_COLLECTOR_PREFERENCES="stat_collector";

    static final String ACTION_STARTUP="startup";
    static final String ACTION_SHOW = "s";
    static final String ACTION_CLICK = "c";
    static final String ACTION_FILTER = "f";
    /**
     * Keys with %d are filled with NotificationPreferences.getInformersState(), so a state of 2
     * yields notification_click_2.
     */
    static final String ACTION_NOTIFICATION_CLICK = "notification_click_%d";
    static final String ACTION_NOTIFICATION_ENABLED = "notification_enabled_%d";
    static final String ACTION_NOTIFICATION_DISABLED = "notification_disabled_%d";
    public static final String ACTION_NOTIFICATION_WEATHER_ENABLED = "notification_weather_enabled_%d";
    public static final String ACTION_NOTIFICATION_WEATHER_DISABLED = "notification_weather_disabled_%d";
    public static final String ACTION_NOTIFICATION_JAMS_ENABLED = "notification_jams_enabled_%d";
    public static final String ACTION_NOTIFICATION_JAMS_DISABLED = "notification_jams_disabled_%d";
    static final String ACTION_VOICE_QUERY = "v_q";
    static final String ACTION_VOICE_RECOGNIZED = "v_r";
    static final String ACTION_VOICE_CALL = "v_c";
    static final String ACTION_VOICE_NOT_RECOGNIZED = "v_nr";
    static final String ACTION_SERVICE_OPEN = "svc_o";
    static final String ACTION_INITIAL_INFORMERS_ENABLED = "initial_informers_enabled";
    static final String ACTION_INITIAL_INFORMERS_DISABLED = "initial_informers_disabled";

    public static final String ACTION_SPLASH_SHOW = "splash_show";
    public static final String ACTION_SPLASH_YES = "splash_yes";
    public static final String ACTION_SPLASH_NO = "splash_no";
    public static final String ACTION_SPLASH_BACK = "splash_back";
    public static final String ACTION_SPLASH_OK = "splash_ok";

    public static final String KEY_SPLASH_SCREEN = "splash_screen_status";

    /**
     * Codes stored as strings under KEY_SPLASH_SCREEN by setSplashScreenStatus;
     * SPLASH_SCREEN_UNDEF is also the result when nothing readable is stored.
     */
    public static final int SPLASH_SCREEN_NONE = 0;
    public static final int SPLASH_SCREEN_BACK = 1;
    public static final int SPLASH_SCREEN_OK  = 2;
    public static final int SPLASH_SCREEN_YES = 3;
    public static final int SPLASH_SCREEN_NO = 4;
    public static final int SPLASH_SCREEN_ALREADY_DONE = 5;
    public static final int SPLASH_SCREEN_OFF = 6;
    public static final int SPLASH_SCREEN_INVALID_COUNTER = 7;
    public static final int SPLASH_SCREEN_UNDEF  = -1;

    static final String THING_NOTIFICATION_TYPE_KEY="notification_type";

    public static final String ACTION_UPDATE_MESSAGE_SHOW = "update_message_show";
    public static final String ACTION_UPDATE_MESSAGE_CLICKED = "update_message_clicked";
    public static final String ACTION_UPDATE_MESSAGE_CLOSED = "update_message_closed";

    public static final String ACTION_SETTINGS_MESSAGE_SHOW = "settings_message_show";
    public static final String ACTION_SETTINGS_MESSAGE_CLICKED = "settings_message_clicked";
    public static final String ACTION_SETTINGS_MESSAGE_CLOSED = "settings_message_closed";

    public static final String TAG="[YSearchLib:StatCollector]";

    private static StatCollector instance=null;
    /**
     * Counter table keyed by event name. It is replaced by loadStats and by a 404 upload, and the
     * upload thread reads it through a clone.
     */
    private Hashtable<String, Long> stats=new Hashtable<String, Long>();
    private AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Context from the first getInstance call, kept for PreferencesManager and the UUID lookup.
     */
    private Context context;
    private PreferencesManager preferencesManager;

    /**
     * Get active instance of StatCollector.
     * An existing instance checks whether its data should be uploaded.
     */
    public static StatCollector getInstance(Context context) {
        if (instance==null) {
            instance=new StatCollector(context);
        }
        else {
            instance.maybeUploadData();
        }

        return instance;
    }

    /**
     * Create a new StatCollector.
     *
     * If there is data of deferred uploading from previous session,
     * load it
     */
    private StatCollector(Context context) {
        this.context = context;
        this.preferencesManager = PreferencesManager.getPreferencesManager(this.context);
        try {
            // loadStats catches its own errors, but this outer catch also covers maybeUploadData,
            // which loadStats calls.
            loadStats();
        }
        catch(Throwable t) {
            Utils.e(t);
        }
    }

    /**
     * Load statistics gathered during previous sessions from settings.
     */
    public void loadStats() {
        try {
            // On failure the previous table stays (an empty one on first creation), and the upload
            // check still runs.
            stats=preferencesManager.getStatData();
        }
        catch(Throwable t) {
            Utils.e(t);
        }
        maybeUploadData();
    }

    /**
     * Check, whether gathered statistics should be sent to server,
     * and send it, if yes
     */
    private void maybeUploadData() {
        // An empty table never triggers an upload, so nothing is sent until some event has been
        // counted.
        if (stats.size()>0) {
            // Stays null until a 404 reply has been handled, so until then every check with
            // counters passes the time test.
            Date uploadDate = preferencesManager.getStatUploadDate();

            // STAT_UPLOAD_INTERVAL is one hour. The time check runs first so the flag is taken only
            // when an upload will start. getAndSet lets just one upload run at a time; the flag is
            // cleared in the upload thread's finally.
            if ((uploadDate == null || new Date().getTime() - uploadDate.getTime() > Config.STAT_UPLOAD_INTERVAL)
                    && !uploading.getAndSet(true)) {
                uploadData();
            }
        }
    }

    /**
     * Send gathered statistics to server
     */
    private void uploadData() {
        Log.d(TAG, ClidApplication.getAppContext().getPackageName() + " UPLOAD DATA START ");

        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Counts added during this delay are still included, because the table is
                    // copied only afterwards.
                    Thread.sleep (1000*10); // wait 10 secs
                    StringBuilder builder = new StringBuilder(Config.STAT_URL);
                    builder.append("clid=");
                    builder.append(ClidApplication.getStartupClid());
                    builder.append("&");
                    // The uuid parameter is left out when Utils.getUUID returns null.
                    if (Utils.getUUID(context) != null) {
                        builder.append("uuid=");
                        builder.append(Utils.getUUID(context));
                        builder.append("&");
                    }
                    builder.append(getGlobalThings());
                    // Iterates a clone of the table so increments from other threads cannot
                    // disturb this loop. For example, counters s=3 and c=1 add s=3&c=1& in table
                    // order, leaving a trailing ampersand.
                    for (Map.Entry<String, Long> entry : ((Hashtable<String, Long>) stats.clone()).entrySet()) {
                        builder.append(entry.getKey());
                        builder.append("=");
                        builder.append(entry.getValue());
                        builder.append("&");
                    }
                    String uri = builder.toString();
                    Log.d(TAG, "STAT URI" + uri);
                    HttpUriRequest request = new HttpGet(uri);
                    AbstractHttpClient client = Utils.getHttpClient();
                    try {
                        Log.d(TAG, ClidApplication.getAppContext().getPackageName() + " UPLOAD DATA RUN: " + String.valueOf(request.getURI()));
                        HttpResponse response = client.execute(request);
                        // Only a 404 status resets the counters, saves the empty table and stamps
                        // the upload time; any other status or an IOException keeps them for the
                        // next attempt.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                            stats = new Hashtable<String, Long>();
                            storeToSettings();
                            preferencesManager.setStatUploadDate(new Date().getTime());
                        }
                    } catch (IOException ex) {
                        Utils.e(ex);
                    }
                } catch(Throwable t) {
                    Utils.e(t);
                } finally {
                    // Runs after success and after every caught error alike, so a failed upload
                    // does not block later ones.
                    uploading.set(false);
                }
            }
        });
        uploadThread.start();
    }

    /**
     * Get global things for statistics server: every value stored in
     * the stat collector preferences as a query parameter.
     */
    private String getGlobalThings() {
        StringBuilder sb = new StringBuilder();
        // Every entry of the stat_collector file is read with getString, so each must be a string.
        // setSplashScreenStatus stores its code that way, and it is sent as
        // splash_screen_status=<code>&.
        SharedPreferences pref = ClidApplication.getAppContext().getSharedPreferences(STAT_COLLECTOR_PREFERENCES, Context.MODE_PRIVATE);

        for (String key : pref.getAll().keySet()) {
            sb.append(String.format("%s=%s&", key, pref.getString(key, "")));
        }

        return sb.toString();
    }

    public void log(BaseSearchProvider provider, String action) {
        // Providers whose collectStat is false are not counted; otherwise a provider with statName
        // x and ACTION_CLICK is counted under x_c.
        if (provider.collectStat()) {
            String key = provider.statName() + "_" + action;
            incrementKey(key);
        }
    }

    public void logAction(String action) {
        incrementKey(action);
    }

    public void logServiceClick(Service service) {
        // A service with key maps is counted under svc_maps_c.
        String key = "svc_" + service.getKey() + "_c";
        incrementKey(key);
    }

    public void logNotificationClick() {
        String key = String.format(ACTION_NOTIFICATION_CLICK, NotificationPreferences.getInformersState());
        incrementKey(key);
    }

    public void logNotificationNewState(boolean isNew) {
        // isNew picks the enabled or disabled template before the informer state fills its %d.
        String key = String.format(isNew ? ACTION_NOTIFICATION_ENABLED : ACTION_NOTIFICATION_DISABLED, NotificationPreferences.getInformersState());
        incrementKey(key);
    }

    private void incrementKey (String key){
        Log.d(TAG, "Incrementing key " + key);
        // A key not yet present starts at 1; otherwise the stored count grows by one. The change
        // lives only in memory until storeToSettings runs.
        Long newValue=stats.get(key);

        if (newValue==null) {
            newValue=1L;
        }
        else {
            newValue++;
        }
        stats.put(key, newValue);
    }

    public void storeToSettings() {
        // Writes the whole in-memory table as JSON, replacing what was stored.
        preferencesManager.setStatData(stats);
    }

    public void logInitialInformersState(boolean enabled) {
        String event = enabled ? ACTION_INITIAL_INFORMERS_ENABLED : ACTION_INITIAL_INFORMERS_DISABLED;
        incrementKey(event);
    }

    public void logWeatherInformerNewState(boolean isNew) {
        final String key = String.format(isNew
                ? ACTION_NOTIFICATION_WEATHER_ENABLED : ACTION_NOTIFICATION_WEATHER_DISABLED,
                NotificationPreferences.getInformersState());
        incrementKey(key);
    }

    public void logJamsInformerNewState(boolean isNew) {
        final String key = String.format(isNew
                ? ACTION_NOTIFICATION_JAMS_ENABLED : ACTION_NOTIFICATION_JAMS_DISABLED,
                NotificationPreferences.getInformersState());
        incrementKey(key);
    }

    public void logMainScreenHintAction(String action) {
        incrementKey(action);
    }

    public int getSplashScreenStatus(){

        Log.d(TAG, "GET SPLASH SCREEN STATUS");
        int status = SPLASH_SCREEN_UNDEF;
        try{

            SharedPreferences pref = ClidApplication.getAppContext().getSharedPreferences(STAT_COLLECTOR_PREFERENCES, Context.MODE_PRIVATE);
            // A missing value reads as the string -1, so it parses to SPLASH_SCREEN_UNDEF.
            String statusStr = pref.getString(KEY_SPLASH_SCREEN, Integer.toString(SPLASH_SCREEN_UNDEF));
            status = Integer.parseInt(statusStr);

        }catch (NumberFormatException nfe){

            // A stored value that is not a number also ends as SPLASH_SCREEN_UNDEF.
            Log.e(TAG,"GET SPLASH SCREEN STATUS ERROR", nfe);

        }

        return status;
    }

    public void setSplashScreenStatus(int status){

        Log.d(TAG, "SET SPLASH SCREEN STATUS: " + status);

        SharedPreferences pref = ClidApplication.getAppContext().getSharedPreferences(STAT_COLLECTOR_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Storing the code as a string keeps it readable by the getString calls in
        // getGlobalThings; commit writes to storage before returning.
        editor.putString(KEY_SPLASH_SCREEN, Integer.toString(status));
        editor.commit();

    }

}
