/*
 * Runs a home-screen news widget that shows one story at a time. Broadcasts and onUpdate lead to
 * startUpdate for each widget id, which shows a progress view and starts WidgetUpdateService. The
 * service's TASK_RESULT broadcast comes back to onReceive, which loads stories from DBHelper,
 * keeps up to five and starts a timer. Every 15 seconds the timer calls refresh and
 * updateWidgetView to show the next story. The index, isUpdate flag and story list belong to each
 * instance, while the timer and currentStory are static and so shared by every instance of this
 * class.
 */
package ru.yandex.news;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.news.service.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.yandex.news.beans.Story;
import ru.yandex.news.db.DBHelper;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.ScreenStateService;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.ui.activities.SmallSettingsActivity;
import ru.yandex.news.utils.PendingIntentType;
import ru.yandex.news.utils.Util;
import ru.yandex.news.widget.WidgetUIHelper;

public class WidgetSmall extends AppWidgetProvider {
    public static final String TAG = WidgetSmall.class.getSimpleName();

    /**
     * Country code that, when Util.getCountryCode matches it, makes startUpdate also pass a
     * doclang extra to the service.
     */
    public static final String UA = "UA";
    /**
     * SQL-style filter handed to DBHelper.loadStories so only stories of the "index" rubric are
     * read.
     */
    private static final String SELECTION = "rubric_alias = \"index\" ";
    private static final long INTERVAL_MILLIS = 15 * 60 * 1000;
    /**
     * Target class for the button broadcasts and for the AppWidgetManager id lookups.
     */
    public static final Class<WidgetSmall> PROVIDER_CLASS
            = WidgetSmall.class;

    /**
     * Position in indexStoryList of the story on screen; -1 means nothing has been shown yet by
     * this instance.
     */
    private int index = -1;
    /**
     * Set when a refresh click starts work, and cleared only when a TASK_RESULT for the small
     * widget arrives, so clicks in between are not acted on.
     */
    private boolean isUpdate = false;
    /**
     * Static, so startTimer and clearTimer see the same timer whichever instance calls them.
     */
    public static Timer newsSwitchTimer;
    /**
     * Period in milliseconds between story switches: 15 * 1000 = 15000, that is 15 s.
     */
    public static final int NEWS_SWITCH_PERIOD = 15 * 1000;
    public static final String INDEX_ALIAS = "index";
    public static final int INDEX_STORY_LIST_CAPACITY = 5;
    /**
     * Last story shown; refresh shows it again when the list is empty.
     */
    public static Story currentStory;

    private List<Story> indexStoryList = new ArrayList<>(INDEX_STORY_LIST_CAPACITY);

    /**
     * Online, pushes a loading state to one widget and asks the service to fetch; the stories
     * arrive later through the TASK_RESULT case of onReceive. Offline, no service is started and
     * every widget of this provider shows the no-internet error.
     */
    public void startUpdate(final Context context, final int appWidgetId, boolean needLoadNewDataFromInternet) {
        if (Util.isNetworkAvailable(context)) {
            RemoteViews remoteViews = WidgetUIHelper.smallWidgetView(context);
            remoteViews.setViewVisibility(R.id.error_text, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.story_title, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.story_image, View.INVISIBLE);
            updateButtonsIntent(context, remoteViews);

            Intent intent = new Intent(context, WidgetUpdateService.class);
            intent.putExtra("refresh", needLoadNewDataFromInternet);
            if (Util.getCountryCode(context).equals(UA))
                intent.putExtra("doclang", Util.getStoriesDoclang(context));
            intent.putExtra("appWidgetId", appWidgetId);
            // The data type and customer type are what let the TASK_RESULT case recognise the
            // reply as meant for this widget.
            intent.putExtra("type_of_loaded_data", DataType.MAIN_RUBRIC_STORIES);
            intent.putExtra("customer_type", CustomerType.SMALL_WIDGET);

            Log.d(TAG, "startUpdate small !rubrics.isEmpty()");
            context.startService(intent);
            // Pushes the loading view only to the given appWidgetId.
            WidgetUIHelper.widgetUpdate(context, remoteViews, appWidgetId);
        } else {
            fetchedFailed(context, context.getString(R.string.no_internet_err_msg));
        }
    }

    /**
     * Both buttons send broadcasts back to this class, and their action strings must match the
     * cases in onReceive. Every view built here calls this before it is pushed, so the buttons
     * stay wired after each update.
     */
    private void updateButtonsIntent(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.btn_refresh_small, Util.getPendingIntent(context, "ACTION_REFRESH_CLICK_SMALL", PendingIntentType.BROADCAST, PROVIDER_CLASS));
        remoteViews.setOnClickPendingIntent(R.id.btn_settings_small, Util.getPendingIntent(context, "ACTION_SETTINGS_CLICK_SMALL", PendingIntentType.BROADCAST, PROVIDER_CLASS));
    }

    /**
     * Shows the error text, hides the progress, title and image, and reports a metrics event.
     * Unlike startUpdate, it updates all widgets of the provider class at once.
     */
    private void fetchedFailed(Context context, String error) {
        RemoteViews remoteViews = WidgetUIHelper.smallWidgetView(context);
        remoteViews.setViewVisibility(R.id.error_text, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.story_title, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.story_image, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.error_text, error);
        updateButtonsIntent(context, remoteViews);
        YandexMetrica.reportEvent("Ошибка интернет соединения");
        WidgetUIHelper.widgetUpdate(context, remoteViews, PROVIDER_CLASS);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Util.getSmallWidgetProviderFirstStart(context)) {
            Util.oldSmallWidgetUkraineRelease(context);

            // При первом запуске переносим сохранённый релиз маленького виджета
            String rel = Util.getSmallOldRelease(context);
            if (!TextUtils.isEmpty(rel))
                Util.saveOldRelease(context, rel);
            Util.saveSmallWidgetProviderFirstStart(context);
        }
        refreshWidgetData(context, false);
        context.startService(new Intent(context, ScreenStateService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and onDisabled
        // before the custom actions below are checked; actions with no case here change nothing
        // further.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        final CustomerType customerType = (CustomerType) intent.getSerializableExtra("customer_type");

        Log.d(TAG, "action = " + action);
        switch (action) {
            case "ACTION_SCREEN_ON": {
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                // Each widget reloads from stored data, with no network fetch.
                final int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, PROVIDER_CLASS));
                for (int id : ids) {
                    startUpdate(context, id, false);
                }
                break;
            }
            case "ACTION_REFRESH_CLICK_SMALL": {
                if (!isUpdate) {
                    if (Util.isNetworkAvailable(context)) {
                        refreshWidgetData(context, true);
                    } else {
                        fetchedFailed(context, context.getString(R.string.no_internet_err_msg));
                    }
                    // Set in both branches, so even after an offline click the next click is
                    // ignored until a small-widget TASK_RESULT clears the flag.
                    isUpdate = true;
                }
                YandexMetrica.reportEvent("Кнопка обновления");
                break;
            }
            case "ACTION_SETTINGS_CLICK_SMALL": {
                Intent settingsIntent = new Intent(context, SmallSettingsActivity.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The stored change status is reset to false just before the settings screen
                // opens.
                Util.saveSmallSettingsChangesStatus(context, false);
                context.startActivity(settingsIntent);
                break;
            }
            case "SMALL_WIDGET_UPDATE": {
                // Stops the story cycle first, so the old stories don't overwrite the loading
                // view; the cycle restarts when the next TASK_RESULT brings stories.
                clearTimer();
                Log.d(TAG, "SMALL_WIDGET_UPDATE");

                int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new
                        ComponentName(context, WidgetSmall.class));
                // Without the extra, no network fetch is asked for.
                boolean needLoadNewDataFromInternet = intent.getBooleanExtra("need_load_from_internet", false);
                for (int id : appWidgetIds) {
                    startUpdate(context, id, needLoadNewDataFromInternet);
                }
                break;
            }
            case "TASK_RESULT": {
                Log.d(TAG, "TASK_RESULT");
                // Results sent for other customer types fall through untouched, and isUpdate stays
                // as it was.
                if (CustomerType.SMALL_WIDGET.equals(customerType)) {
                    isUpdate = false;
                    TaskResult taskResult = intent.getParcelableExtra("TASK_RESULT");
                    TaskResult.TaskInfoType taskInfoType = taskResult.getTaskInfoType();
                    String aliasKey = intent.getStringExtra("alias_key");
                    // Only TASK_RESULT_OK for stories of the "index" alias starts cycling.
                    // TASK_RESULT_ERROR_API shows an error: no data while online, no internet
                    // while offline. Other results change nothing.
                    if (taskResult.getTaskResult() == TaskResult.TASK_RESULT_OK && TaskResult.TaskInfoType.story.equals(taskInfoType) && INDEX_ALIAS.equals(aliasKey)) {
                        final List<Story> storyList = DBHelper.loadStories(context, SELECTION);
                        // Cycles at most INDEX_STORY_LIST_CAPACITY (5) stories. With none, the old
                        // list and timer stay as they were.
                        if (!storyList.isEmpty()) {
                            indexStoryList.clear();
                            // subList is a view of the first (at most 5) loaded stories.
                            indexStoryList = storyList.subList(0, Math.min(storyList.size(), INDEX_STORY_LIST_CAPACITY));
                            startTimer(context);
                        }
                    } else if (taskResult.getTaskResult() == TaskResult.TASK_RESULT_ERROR_API) {
                        if (Util.isNetworkAvailable(context)) {
                            fetchedFailed(context, context.getString(R.string.no_data_err_msg));
                        } else {
                            fetchedFailed(context, context.getString(R.string.no_internet_err_msg));
                        }
                    }
                }
                break;
            }
            case "ALL_WIDGET_UPDATE": {
                // Same as SMALL_WIDGET_UPDATE, except that every widget always asks for fresh data
                // from the network.
                clearTimer();
                Log.d(TAG, "ALL_WIDGET_UPDATE");
                int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new
                        ComponentName(context, WidgetSmall.class));
                for (int id : appWidgetIds) {
                    startUpdate(context, id, true);
                }
                break;
            }
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Reacts only when the network is now available; losing the connection leaves the
                // widget as it is.
                if (Util.isNetworkAvailable(context)) {
                    refreshWidgetData(context, true);
                }
                break;
        }

    }

    /**
     * Cancels any running timer first, so only one cycle is active. With a first delay of 0 the
     * ticks fall at 0 s, 15 s, 30 s and so on, and each calls refresh on the timer's background
     * thread.
     */
    private void startTimer(final Context context) {
        clearTimer();
        newsSwitchTimer = new Timer();
        Log.d(TAG, "timer started");
        newsSwitchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refresh(context);
            }
        }, 0, NEWS_SWITCH_PERIOD);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Stops ScreenStateService whenever any widget of this provider is removed.
        context.stopService(new Intent(context, ScreenStateService.class));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called after the last widget is removed; stops the story cycle so the timer no longer
        // pushes views.
        clearTimer();
    }

    /**
     * Can be called repeatedly: cancel stops future runs, purge drops the cancelled tasks, and
     * null marks that no timer exists.
     */
    private void clearTimer() {
        Log.d(TAG, "clearTimer");
        if (newsSwitchTimer != null) {
            newsSwitchTimer.cancel();
            newsSwitchTimer.purge();
            newsSwitchTimer = null;
        }
    }

    /**
     * Calls startUpdate for every widget id of this provider, passing on whether a network fetch
     * is wanted.
     */
    private void refreshWidgetData(Context context, boolean loadNewDataFromInternet) {
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        final int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, PROVIDER_CLASS));
        for (int id : ids) {
            startUpdate(context, id, loadNewDataFromInternet);
        }
    }

    /**
     * Runs on the timer thread. When the list is empty the index stays as it was and currentStory
     * is shown again.
     */
    private void refresh(Context context) {
        if (!indexStoryList.isEmpty()) {
            // Advances with wrap-around. With 5 stories, index 4 goes back to 0 and any other
            // value gains 1. Index starts at -1, so the first tick shows story 0.
            index = index >= indexStoryList.size() - 1 ? 0 : index + 1;
            currentStory = indexStoryList.get(index);
        }
        updateWidgetView(currentStory, context);
    }

    /**
     * Builds one view with the story's title and the same click intent on title and image, then
     * pushes it to every widget of this provider.
     */
    private void updateWidgetView(final Story currentStory, final Context context) {
        Log.d(TAG, "updateWidgetView");
        final ComponentName watchWidget = new ComponentName(context, WidgetSmall.class);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] ids = appWidgetManager.getAppWidgetIds(watchWidget);
        final RemoteViews remoteViews = WidgetUIHelper.smallWidgetView(context);
        remoteViews.setViewVisibility(R.id.error_text, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.story_title, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.story_image, View.VISIBLE);
        updateButtonsIntent(context, remoteViews);

        remoteViews.setTextViewText(R.id.story_title, currentStory.getTitle());

        final Intent startActivityIntent = new Intent(Intent.ACTION_VIEW);
        // Util.getStoryUrl turns the story's URL into the address the view intent opens.
        startActivityIntent.setData(Uri.parse(Util.getStoryUrl(context, currentStory.getStoryUrl())));
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before this one is created.
        final PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.story_title, startActivityPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.story_image, startActivityPendingIntent);

        // The title appears here; the image follows later from the posted runnable.
        appWidgetManager.updateAppWidget(ids, remoteViews);

        // Picasso's into() must be called on the main thread. The timer thread therefore posts the
        // image load to the main looper, and the image arrives after updateAppWidget has pushed
        // the title. It is posted last, so the timer thread no longer changes these views.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(context).load(currentStory.getPictureUrl()).into(remoteViews, R.id.story_image, ids);
            }
        });
    }

}
