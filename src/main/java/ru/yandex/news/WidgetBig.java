/*
 * Runs a home-screen news widget that shows stories for one selected rubric, with arrows to cycle
 * rubrics, a refresh button and a settings button. Broadcasts reach onReceive or onUpdate and lead
 * to startUpdate. startUpdate loads the cached rubric list from DBHelper under the saved rubric
 * key and asks WidgetUpdateService for stories, or for the rubric list first through
 * startRubricTask when nothing is cached. The service reports back with a TASK_RESULT broadcast.
 * processingOfTheTaskResult then saves the new rubric key and chains to startStoriesTask, or binds
 * the story list through updateWidgetView. The selected alias and position persist in Util
 * preferences. The static rubric lists and isOldOnline last as long as the process, while instance
 * fields last only as long as this receiver object.
 */
package ru.yandex.news;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.news.service.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.yandex.news.beans.Region;
import ru.yandex.news.beans.Rubric;
import ru.yandex.news.db.DBHelper;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.service.ScreenStateService;
import ru.yandex.news.service.WidgetUpdateService;
import ru.yandex.news.ui.ListBigWidgetService;
import ru.yandex.news.ui.activities.BigSettingsActivity;
import ru.yandex.news.utils.PendingIntentType;
import ru.yandex.news.utils.Util;
import ru.yandex.news.widget.WidgetUIHelper;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetBig extends AppWidgetProvider {
    public static final String TAG = WidgetBig.class.getSimpleName();
    /**
     * Fallback alias saved whenever the selected alias is not among the loaded rubrics; it is
     * always paired with position 0.
     */
    public static final String INDEX = "index";
    /**
     * Country code that makes story requests carry an extra doclang value.
     */
    public static final String UA = "UA";
    /**
     * Network state seen at the previous connectivity broadcast, so only an offline-to-online
     * change reloads rubrics; it starts false, so the first broadcast received while online
     * triggers a reload.
     */
    private static boolean isOldOnline = false;
    /**
     * Aliases of the last loaded rubric list in the same order; each story result removes its
     * alias, and a result whose alias is absent while this list is non-null resets the selection
     * to INDEX.
     */
    private static ArrayList<String> rubricsAlias;
    /**
     * Last rubric list loaded from the database; getRubricList reuses it instead of reading the
     * database again while it is non-empty.
     */
    private static ArrayList<Rubric> rubrics;
    /**
     * RemoteViews built by WidgetUIHelper and edited by several steps before being pushed;
     * getBigWidgetView builds a fresh one when this is null.
     */
    private RemoteViews bigWidgetView;
    /**
     * Index of the selected rubric in the rubric list, kept in step with the saved preference.
     */
    private int position;

    /**
     * Binds the refresh, left, right and settings buttons to broadcasts addressed to this class;
     * each action string here must match a case in onReceive's switch.
     */
    public static void updateButtonsIntent(RemoteViews rView, Context context) {
        rView.setOnClickPendingIntent(R.id.btn_refresh,
                Util.getPendingIntent(context, "ACTION_REFRESH_CLICK",
                        PendingIntentType.BROADCAST, WidgetBig.class));
        rView.setOnClickPendingIntent(R.id.left_rubric, Util.getPendingIntent(context, "ACTION_LEFT_CLICK",
                PendingIntentType.BROADCAST, WidgetBig.class));
        rView.setOnClickPendingIntent(R.id.right_rubric, Util.getPendingIntent(context, "ACTION_RIGHT_CLICK",
                PendingIntentType.BROADCAST, WidgetBig.class));
        rView.setOnClickPendingIntent(R.id.btn_settings,
                Util.getPendingIntent(context, "ACTION_SETTINGS_CLICK",
                        PendingIntentType.BROADCAST, WidgetBig.class));
    }

    /**
     * Обновление рубрики и историй с проверкой сети и с обработкой старой версии
     */
    private void startUpdate(Context context, boolean needReload) {
        // Reassigned first, so getBigWidgetView below returns this same object and every later
        // edit lands in the one view pushed at the end of the online branch.
        bigWidgetView = WidgetUIHelper.bigWidgetView(context);

        RemoteViews rView = getBigWidgetView(context);
        // Saved position; it is reset to 0 below if the selected alias has disappeared from the
        // rubric list.
        position = Util.getBigWidgetRubricPosition(context);
        if (Util.isNetworkAvailable(context)) {
            showProgressBar(rView);
            Log.d(TAG, "startUpdate");
            Intent intent = new Intent(context, WidgetUpdateService.class);
            // The service receives needReload unchanged: true from onUpdate, refresh and
            // ALL_WIDGET_UPDATE, false from arrow taps and ACTION_SCREEN_ON.
            intent.putExtra("refresh", needReload);
            intent.putExtra("customer_type", CustomerType.BIG_WIDGET);
            if (UA.equals(Util.getCountryCode(context))) {
                intent.putExtra("doclang", Util.getStoriesDoclang(context));
            }
            // The key is written by processingOfTheTaskResult after a rubric task, so this reads
            // the rubric set from the latest rubric fetch.
            String key = Util.getRubricKey(context);
            rubrics = DBHelper.loadRubricList(context, key);
            if (!rubrics.isEmpty()) {
                // The list is non-empty here, so the arrows are hidden only when exactly one
                // rubric exists.
                boolean isOne = rubrics.size() <= 1;
                changeControlVisibility(bigWidgetView, isOne);
                rubricsAlias = getRubricAliasList(rubrics);
                for (int i = 0; i < rubricsAlias.size(); i++) {
                    Log.d(TAG, "alias = " + rubricsAlias.get(i));
                }
                String alias = Util.getSelectedRubricAlias(context);
                // Example: the saved alias belongs to a rubric that the new list no longer has, so
                // INDEX and position 0 are saved and the next arrow tap counts from the first
                // rubric.
                if (!rubricsAlias.contains(alias)) {
                    Util.saveSelectedRubricAlias(context, INDEX);
                    position = 0;
                    Util.saveBigWidgetRubricPosition(context, position);

                }
                intent.putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC);
                // The whole rubric list goes to the service; story results come back tagged with
                // alias_key, and only the one matching the selected alias redraws the list.
                intent.putParcelableArrayListExtra("rubrics_list", rubrics);
                // Set only here; startStoriesTask leaves the extra out, and startRubricTask sends
                // false.
                intent.putExtra("need_cancel_task", true);
                Log.d(TAG, "startUpdate !rubrics.isEmpty()");
                context.startService(intent);
            } else {
                // With no cached rubrics, the rubrics are fetched first; their successful result
                // saves a key and calls startStoriesTask, which reads the list again.
                startRubricTask(context);
            }
            // Pushes the progress state; the story list itself is bound later, when a TASK_RESULT
            // arrives.
            WidgetUIHelper.widgetUpdate(context, rView, WidgetBig.class);
        } else {
            fetchedFailed(rView, context, context.getString(R.string.no_internet_err_msg));
        }

    }

    /**
     * Shared error path for no network, API errors and network errors: it hides the progress bar
     * and story list, shows the text, logs an analytics event and pushes the view at once.
     */
    private void fetchedFailed(RemoteViews rView, Context context, CharSequence text) {
        rView.setViewVisibility(R.id.progress, View.GONE);
        rView.setViewVisibility(R.id.error_text, View.VISIBLE);
        rView.setTextViewText(R.id.error_text, text);
        rView.setViewVisibility(R.id.story, View.GONE);
        YandexMetrica.reportEvent("Ошибка интернет соединения");
        WidgetUIHelper.widgetUpdate(context, rView, WidgetBig.class);
    }

    /**
     * Keeps the order of the rubric list, so an index in the alias list is the same index in the
     * rubric list; updateWidgetView relies on this to turn an alias into a position.
     */
    private ArrayList<String> getRubricAliasList(List<Rubric> list) {
        int size = list.size();
        ArrayList<String> rubricList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            rubricList.add(list.get(i).getAlias());
        }
        return rubricList;
    }

    /**
     * Отображение индикатора загрузки
     *
     * @param views объект RemoteViews виджета
     */
    private void showProgressBar(RemoteViews views) {
        // Only edits the views; the caller must still push them through WidgetUIHelper for
        // anything to appear.
        Log.d(TAG, "show progress bar");
        views.setViewVisibility(R.id.story, View.GONE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        views.setViewVisibility(R.id.error_text, View.GONE);
    }

    /**
     * Старт задачи обновления рубрик с проверкой версии виджета
     *
     * @param context контекст
     */
    private void startRubricTask(Context context) {
        // Chooses one of three requests: a first run goes through oldWidgetCompatible, a saved and
        // selected region asks for rubrics with that city, and otherwise the saved coordinates are
        // sent.
        Intent intent = new Intent(context, WidgetUpdateService.class);
        double lat = Util.getLat(context);
        double lng = Util.getLng(context);
        Region region = Util.getRegionPrefs(context);
        String alias = Util.getSelectedRubricAlias(context);
        intent.putExtra("alias_key", alias);
        intent.putExtra("customer_type", CustomerType.BIG_WIDGET);
        intent.putExtra("refresh", false);
        intent.putExtra("need_cancel_task", false);
        // On first run the flag is saved before migration, and the saved-region and coordinate
        // branches below are not used.
        boolean firstRun = Util.getBigWidgetProviderFirstStart(context);
        if (firstRun) {
            Util.saveBigWidgetProviderFirstStart(context);
            oldWidgetCompatible(context, intent, lat, lng);
        } else if (region != null && !TextUtils.isEmpty(region.getId()) && region.isSelected()) {
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC_WITH_CITY);
            intent.putExtra("region_key", region.getId());
            Log.d(TAG, "region_id" + region.getId());
            Log.d(TAG, " startRubricTask region != null && !TextUtils.isEmpty(region.getId()) && region.isSelected()");
            context.startService(intent);
        } else {
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC);
            intent.putExtra("lat_extra", lat);
            intent.putExtra("lng_extra_key", lng);
            Log.d(TAG, " startRubricTask else");
            context.startService(intent);
        }

    }


    /**
     * Переезд настроек из старого виджета в новый
     *
     * @param context контекст
     * @param intent  интент
     * @param lat     широта
     * @param lng     долгота
     */

    private void oldWidgetCompatible(Context context, Intent intent, double lat, double lng) {
        // Carries the old widget's release action into the new preference only when it is
        // non-empty.
        String action = Util.getBigOldRelease(context);
        if (!TextUtils.isEmpty(action)) {
            Util.saveOldRelease(context, action);
        }
        //переезд настроек из старого виджета
        Region region = Util.getOldRegion(context);
        Region autoRegion = Util.getAutoOldRegion(context);
        if (region != null && !TextUtils.isEmpty(region.getId())) {
            Log.d(TAG, "old region id" + region.getId());
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC_WITH_CITY);
            intent.putExtra("region_key", region.getId());
            Log.d(TAG, " oldWidgetCompatible oldRegion != null && !TextUtils.isEmpty(oldRegion.getId())");
            context.startService(intent);
            // Only the explicit old region is written into the current region preferences, so
            // later rubric tasks can use it; an auto-detected region is used for this one request
            // only.
            Util.saveRegionPreferences(context, region.getId(), region.getTitle(), region.isSelected());
        } else if (autoRegion != null && !TextUtils.isEmpty(autoRegion.getId())) {
            Log.d(TAG, "old region id" + autoRegion.getId());
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC_WITH_CITY);
            intent.putExtra("region_key", autoRegion.getId());
            Log.d(TAG, " oldWidgetCompatible oldAutoRegion != null && !TextUtils.isEmpty(oldAutoRegion.getId())");
            context.startService(intent);
        } else {
            intent.putExtra("type_of_loaded_data", DataType.ALL_RUBRIC);
            intent.putExtra("lat_extra", lat);
            intent.putExtra("lng_extra_key", lng);
            Log.d(TAG, " oldWidgetCompatible else");
            context.startService(intent);
        }

    }

    /**
     * Старт задачи для обновления историй выбранной рубрики
     *
     * @param context контекст
     */
    private void startStoriesTask(Context context) {
        // Like the online branch of startUpdate, but it always asks for a refresh, checks no
        // network, shows no progress bar and does not set need_cancel_task.
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.putExtra("refresh", true);
        intent.putExtra("customer_type", CustomerType.BIG_WIDGET);
        if (UA.equals(Util.getCountryCode(context))) {
            intent.putExtra("doclang", Util.getStoriesDoclang(context));
        }
        String key = Util.getRubricKey(context);
        // Runs after a rubric result saved its key, so this reads the freshly fetched rubrics; an
        // empty result falls back to another rubric task.
        rubrics = DBHelper.loadRubricList(context, key);
        if (!rubrics.isEmpty()) {
            boolean isOne = rubrics.size() <= 1;
            changeControlVisibility(getBigWidgetView(context), isOne);
            rubricsAlias = getRubricAliasList(rubrics);
            String alias = Util.getSelectedRubricAlias(context);
            if (!rubricsAlias.contains(alias)) {
                Util.saveSelectedRubricAlias(context, INDEX);
                position = 0;
                Util.saveBigWidgetRubricPosition(context, position);
            }
            intent.putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC);
            intent.putParcelableArrayListExtra("rubrics_list", rubrics);
            Log.d(TAG, "  startStoriesTask !rubrics.isEmpty()");
            context.startService(intent);
        } else {
            startRubricTask(context);
        }
    }

    /**
     * Returns the shared view when present; otherwise it builds a new one without storing it, so
     * edits to that copy are lost unless the caller pushes it.
     */
    private RemoteViews getBigWidgetView(Context context) {
        return bigWidgetView != null ? bigWidgetView : WidgetUIHelper.bigWidgetView(context);
    }

    private void changeControlVisibility(RemoteViews remoteViews, boolean isOneRubric) {
        remoteViews.setViewVisibility(R.id.left_rubric, isOneRubric ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(R.id.right_rubric, isOneRubric ? View.GONE : View.VISIBLE);
    }

    /**
     * Reloads rubrics with a progress bar when online, otherwise shows the no-internet error; used
     * on connectivity recovery and when arrow taps find no rubrics.
     */
    private void startUpdateRubric(Context context) {
        RemoteViews views = getBigWidgetView(context);
        if (Util.isNetworkAvailable(context)) {
            Log.d(TAG, "starts update rubric");
            showProgressBar(views);
            startRubricTask(context);
            WidgetUIHelper.widgetUpdate(context, views, WidgetBig.class);
        } else {
            fetchedFailed(views, context, context.getString(R.string.no_internet_err_msg));
        }

    }

    /**
     * Returns the static list itself when it is non-empty, so changing the returned list changes
     * what every later caller sees.
     */
    public List<Rubric> getRubricList(Context context) {
        ArrayList<Rubric> tempList;
        if (rubrics == null || rubrics.isEmpty()) {
            String key = Util.getRubricKey(context);
            tempList = DBHelper.loadRubricList(context, key);
        } else {
            tempList = rubrics;
        }
        return tempList;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The screen-state service is started on every update and stopped in onDisabled and on
        // widget deletion.
        context.startService(new Intent(context, ScreenStateService.class));
        Log.d(TAG, "old_widget true");
        Util.oldBigWidgetUkraineRelease(context);
        bigWidgetView = WidgetUIHelper.bigWidgetView(context);
        // No load is started while the screen is off; onReceive handles ACTION_SCREEN_ON with
        // startUpdate(context, false). isInteractive exists from API 20, and older systems use
        // isScreenOn.
        PowerManager powm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powm.isInteractive()) {
                startUpdate(context, true);
            }
        } else {
            if (powm.isScreenOn()) {
                startUpdate(context, true);
            }
        }

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The screen-state service is stopped even if small widgets remain.
        context.stopService(new Intent(context, ScreenStateService.class));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        // Shared preferences are reset only when no WidgetSmall instances remain: rubric position
        // 0, coordinates -1.0 and -1.0, and empty country code and region.
        if (appWidgetIds.length == 0) {
            Util.saveRubricPosition(context, 0);
            Util.saveCoordinates(context, -1.0, -1.0);
            Util.setCountryCodeInPrefs(context, "");
            Util.saveRegionPreferences(context, "", "", false);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts to onUpdate, onDisabled and similar
        // methods; the switch below still runs afterwards, so a disabled broadcast reaches both
        // onDisabled and the id-release case.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d(TAG, "widget_update " + action);
        switch (action) {
            case "ACTION_RIGHT_CLICK":
                moveToNext(context, false);
                break;
            case "ACTION_LEFT_CLICK":
                moveToNext(context, true);
                break;
            case "TASK_RESULT":
                // Result broadcast from WidgetUpdateService for a rubric or story task.
                processingOfTheTaskResult(context, intent);
                break;
            case "ALL_WIDGET_UPDATE":
                Log.d(TAG, "ALL_WIDGET_UPDATE");
                startUpdate(context, true);
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                Log.d(TAG, "android.intent.action.LOCALE_CHANGED");
                // A locale change rebuilds the view and reloads rubrics without checking the
                // network first.
                bigWidgetView = WidgetUIHelper.bigWidgetView(context);
                RemoteViews views = getBigWidgetView(context);
                position = Util.getBigWidgetRubricPosition(context);
                showProgressBar(views);
                startRubricTask(context);
                WidgetUIHelper.widgetUpdate(context, views, WidgetBig.class);
                break;
            case "UPDATE_WITH_RELOAD_RUBRIC_ACTION":
                Log.d(TAG, "UPDATE_WITH_RELOAD_RUBRIC_ACTION");
                bigWidgetView = WidgetUIHelper.bigWidgetView(context);
                RemoteViews remoteViews = getBigWidgetView(context);
                position = Util.getBigWidgetRubricPosition(context);
                showProgressBar(remoteViews);
                startRubricTask(context);
                WidgetUIHelper.widgetUpdate(context, remoteViews, WidgetBig.class);
                break;
            case "ru.yandex.news.utils.Actions.BIG_WIDGET_UPDATE":
                Log.d(TAG, "ru.yandex.news.utils.Actions.BIG_WIDGET_UPDATE");
                // Defaults to false, so a broadcast without the extra updates with needReload
                // false.
                boolean needLoadFromInternet = intent.getBooleanExtra("need_load_from_internet", false);
                startUpdate(context, needLoadFromInternet);
                break;
            case "ACTION_SCREEN_ON":
                startUpdate(context, false);
                break;
            case "ACTION_REFRESH_CLICK":
                refreshWidgetData(context);
                break;
            case "ACTION_SETTINGS_CLICK":
                startSettingsActivity(context);
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // Example: isOldOnline is false and the network comes up, so rubrics reload and
                // the flag becomes true; later broadcasts while still online do nothing until the
                // network drops again.
                if (Util.isNetworkAvailable(context) && !isOldOnline) {
                    startUpdateRubric(context);

                }
                isOldOnline = Util.isNetworkAvailable(context);
                break;
            // Deleting a widget stops the screen service, then falls through to release the deleted
            // widget ids; disabling releases every id left.
            case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                context.stopService(new Intent(context, ScreenStateService.class));
                // falls through to release the widget ids
            case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                // Ids come from the broadcast extra when present, otherwise every id of this
                // provider is released.
                AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 0);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                        ? intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                        : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetBig.class));
                for (int id : appWidgetIds) {
                    mAppWidgetHost.deleteAppWidgetId(id);
                }
                break;
        }
    }

    private void processingOfTheTaskResult(Context context, Intent intent) {
        // Dispatches on the result code: a rubric success saves the new key and chains to stories,
        // a story success redraws when it matches the selection, and errors show a message.
        TaskResult taskResult = intent.getParcelableExtra("TASK_RESULT");
        String alias = intent.getStringExtra("alias_key");
        String selectedAlias = Util.getSelectedRubricAlias(context);
        CustomerType customerType = (CustomerType) intent.getSerializableExtra("customer_type");
        RemoteViews views = getBigWidgetView(context);
        // Only TASK_RESULT_OK is filtered by customer type. TASK_RESULT_ERROR_API and
        // TASK_RESULT_ERROR_NETWORK are handled whatever customer the task was started for.
        if (taskResult.getTaskResult() == TaskResult.TASK_RESULT_OK && CustomerType.BIG_WIDGET.equals(customerType)) {
            TaskResult.TaskInfoType taskInfoType = taskResult.getTaskInfoType();
            if (TaskResult.TaskInfoType.rubric.equals(taskInfoType)) {
                // The unique key selects which stored rubric list startStoriesTask and later
                // updates load.
                Util.saveRubricKey(context, taskResult.getUniqueKey());
                startStoriesTask(context);
            } else if (TaskResult.TaskInfoType.story.equals(taskInfoType)) {
                // Example: "sport" is selected and its result arrives, so the view redraws; a
                // result for "world" that is still in rubricsAlias only removes "world" and leaves
                // the view alone.
                if (selectedAlias.equals(alias)) {
                    position = Util.getBigWidgetRubricPosition(context);
                    Log.d(TAG, alias + " in processingOfTheTaskResult, position = " + position);
                    updateWidgetView(views, context, selectedAlias, position);
                } else if (rubricsAlias != null && !rubricsAlias.contains(alias)) {
                    Util.saveSelectedRubricAlias(context, INDEX);
                    position = 0;
                    Util.saveBigWidgetRubricPosition(context, position);
                    updateWidgetView(views, context, INDEX, position);
                } else if (rubricsAlias != null && rubricsAlias.isEmpty()) {
                    //TODO сделать обработку если нет данных
                }
                // Removed after handling, whichever branch ran.
                removeAliasFromList(alias);
            }
        } else if (taskResult.getTaskResult() == TaskResult.TASK_RESULT_ERROR_API) {
            TaskResult.TaskInfoType taskInfoType = taskResult.getTaskInfoType();
            if (TaskResult.TaskInfoType.rubric.equals(taskInfoType)) {
                fetchedFailed(views, context, context.getString(R.string.no_data_err_msg));
            } else if (TaskResult.TaskInfoType.story.equals(taskInfoType)) {
                // A story error for a rubric that is not selected does not replace the visible
                // list with an error.
                if (selectedAlias.equals(alias)) {
                    fetchedFailed(views, context, context.getString(R.string.no_data_err_msg));
                }
                removeAliasFromList(alias);
            }
        } else if (taskResult.getTaskResult() == TaskResult.TASK_RESULT_ERROR_NETWORK) {
            // Network errors show the message whatever the task type or customer.
            fetchedFailed(views, context, context.getString(R.string.no_internet_err_msg));
        }
    }

    private void removeAliasFromList(String alias) {
        if (rubricsAlias != null) {
            rubricsAlias.remove(alias);
        }
    }

    private void startSettingsActivity(Context context) {
        Intent i = new Intent(context, BigSettingsActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, which is not an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The change flag is cleared before the settings screen opens.
        Util.saveBigSettingsChangesStatus(context, false);
        context.startActivity(i);
    }

    private void refreshWidgetData(Context context) {
        // Online, it reloads with needReload true; offline, it shows the error on a freshly built
        // view. The analytics event is sent in both cases.
        if (Util.isNetworkAvailable(context)) {
            startUpdate(context, true);
        } else {
            RemoteViews remoteViews = WidgetUIHelper.bigWidgetView(context);
            fetchedFailed(remoteViews, context, context.getString(R.string.no_internet_err_msg));
        }

        YandexMetrica.reportEvent("Кнопка обновления");
    }

    private void moveToNext(Context context, boolean isLeftDirection) {
        List<Rubric> list = getRubricList(context);

        position = Util.getBigWidgetRubricPosition(context);
        int oldPosition = position;
        RemoteViews rView = WidgetUIHelper.bigWidgetView(context);
        if (!list.isEmpty()) {
            if (isLeftDirection) {
                // Wraps around: with 4 rubrics, left from 0 gives 3 and right from 3 gives 0.
                position = position > 0 ? position - 1 : list.size() - 1;
                YandexMetrica.reportEvent("Тап на стрелки влево");
            } else {
                position = position < list.size() - 1 ? position + 1 : 0;
                YandexMetrica.reportEvent("Тап на стрелки вправо");
            }
            // Position and alias are saved before startUpdate, which reads both back from
            // preferences.
            Util.saveBigWidgetRubricPosition(context, position);
            String alias;
            String title;
            try {
                alias = list.get(position).getAlias();
                Util.saveSelectedRubricAlias(context, alias);
                title = list.get(position).getTitle();
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                alias = list.get(oldPosition).getAlias();
                Util.saveSelectedRubricAlias(context, alias);
                title = list.get(oldPosition).getTitle();

            }
            startUpdate(context, false);
        } else {
            // With no rubrics known, the list is fetched again instead of moving.
            startUpdateRubric(context);
        }

        WidgetUIHelper.widgetUpdate(context, rView, WidgetBig.class);
    }

    /**
     * Looks up the alias in the current rubric list and, when found, saves its index and shows its
     * title. Example: for aliases [index, world, sport] and "sport", index 2 is saved. An alias
     * that is not found leaves the title and position unchanged but still binds the list.
     */
    private void updateWidgetView(RemoteViews views, Context context, String alias, int position) {
        Log.d(TAG, "widget_update yes " + alias);
        List<Rubric> list = getRubricList(context);
        List<String> tempAliases = getRubricAliasList(list);
        int rubricPosition = tempAliases.indexOf(alias);
        if (rubricPosition >= 0 && rubricPosition < list.size()) {
            Log.d(TAG, "bw_position_wv " + rubricPosition);
            Util.saveBigWidgetRubricPosition(context, rubricPosition);
            views.setTextViewText(R.id.rubric, list.get(rubricPosition).getTitle());
        }
        updateListView(context, views, alias);
    }

    private void updateListView(Context context, RemoteViews rView, String alias) {
        Log.d(TAG, "widget_update listview");
        rView.setViewVisibility(R.id.error_text, View.GONE);
        rView.setViewVisibility(R.id.progress, View.GONE);
        rView.setViewVisibility(R.id.story, View.VISIBLE);
        Intent adapter = new Intent(context, ListBigWidgetService.class);
        adapter.putExtra("rubric_alias_extra", alias);
        // The random suffix gives the intent data a different value on every call; intents that
        // differ only in extras compare as equal, so the distinct data stops the list reusing the
        // factory made for another alias.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME) + new Random().nextGaussian()));
        rView.setRemoteAdapter(R.id.story, adapter);
        Intent activity = new Intent(Intent.ACTION_VIEW);
        // Row clicks open whatever fill-in intent each row supplies, merged into this ACTION_VIEW
        // template.
        PendingIntent pending = PendingIntent.getActivity(context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);
        rView.setPendingIntentTemplate(R.id.story, pending);
        List<Rubric> list = getRubricList(context);
        // Rechecks arrow visibility, because this path can run without startUpdate having set it
        // on this view.
        boolean isOne = list.size() <= 1;
        changeControlVisibility(rView, isOne);
        // The final push of a successful load goes through bigWidgetUpdate rather than
        // widgetUpdate.
        WidgetUIHelper.bigWidgetUpdate(context, rView);
    }

}
