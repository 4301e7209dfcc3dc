/*
 * Turns each start intent into a background data task and broadcasts that task's result to
 * widgets. onStartCommand reads the "type_of_loaded_data" extra to build a task: stories for the
 * index rubric or the selected rubric, a rubric list by coordinates or by region, region
 * suggestions, or a locator lookup. It can cancel queued tasks, records the caller's customer type
 * under the task's hash code, and runs the task. When resultsOfTheTask is called, the task leaves
 * the queue, is tagged as story or rubric, and is broadcast with action TASK_RESULT along with its
 * alias, customer type and widget id.
 */
package ru.yandex.news.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.yandex.mobile.news.service.DataService;
import com.yandex.mobile.news.service.TaskInfo;
import com.yandex.mobile.news.service.TaskResult;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.Config;
import ru.yandex.news.R;
import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.WifiNetworks;
import ru.yandex.news.db.Table;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.network.SuggestRegionRequest;
import ru.yandex.news.utils.Util;

public class WidgetUpdateService extends DataService {

    public static final String IP_KEY = "IP_KEY";

    public static final String GSM_CELLS_ARRAY_KEY = "GSM_CELLS_ARRAY_KEY";

    public static final String CURR_GSM_CELL_KEY = "CURR_GSM_CELL_KEY";

    public static final String WIFI_KEY = "WIFI_KEY";

    /**
     * Holds the tasks started through the common path at the end of onStartCommand. An entry
     * leaves when its result arrives, or when a start intent sets need_cancel_task.
     */
    private List<TaskInfo> mQueueTaskInfo = new ArrayList<>();

    private final static int PICTURE_COUNT = 1;

    /**
     * LAT extra key from intent
     */
    public static final String LAT_EXTRA_KEY = "lat_extra";

    /**
     * LNG extra key from intent
     */
    public static final String LNG_EXTRA_KEY = "lng_extra_key";

    /**
     * Fallback used when the intent carries no latitude extra; it is passed to setCoordinate
     * unchanged, like DEFAULT_LNG below.
     */
    public static final double DEFAULT_LAT = -1.d;

    public static final double DEFAULT_LNG = -1.d;

    public static final String REGION_KEY = "region_key";

    public static final String TASK_RESULT = "TASK_RESULT";

    /**
     * Alias key from intent
     */
    public final static String ALIAS_KEY = "alias_key";

    public final static int TIME_LIFE = 10;

    /**
     * Overwritten by every start command and read when any result arrives, so a broadcast carries
     * the widget id of the most recent start, not necessarily that of the command that created the
     * task.
     */
    private int appWidgetId = 0;

    /**
     * Keyed by a task's hashCode, holding the customer type from the intent that started it;
     * resultsOfTheTask looks it up with the hash code of the returned task info.
     */
    private SparseArray<CustomerType> customerTypeMap = new SparseArray<>();

    /**
     * Builds a stories task with one square picture whose side is story_image_height. doclang is
     * applied only when it is non-empty and the configured release type is UA.
     */
    private static StoriesTaskInfo createStoriesTaskInfo(Context context, ReleaseType releaseType, int timeLife, String doclang) {
        StoriesTaskInfo storiesTaskInfo = new StoriesTaskInfo(context, releaseType, timeLife);
        final int picHeight = context.getResources().getDimensionPixelSize(R.dimen.story_image_height);

        storiesTaskInfo.setPictureDim(PICTURE_COUNT, picHeight, picHeight);

        if (!TextUtils.isEmpty(doclang) && ReleaseType.UA.equals(Config.getReleaseType(context))) {
            storiesTaskInfo.setDoclang(doclang);
        }
        return storiesTaskInfo;
    }

    /**
     * A refresh gives the task a lifetime of TIME_LIFE (10) instead of Config.EXPIRATION_TIME.
     */
    private static int calculateTimeLife(boolean refresh) {
        // 15 minutes in milliseconds when not refreshing
        return (refresh) ? TIME_LIFE : Config.EXPIRATION_TIME;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context context = getApplicationContext();

        // Falls back to INVALID_APPWIDGET_ID when the intent names no widget.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        String docLang = intent.getStringExtra("doclang");

        boolean refresh = intent.getBooleanExtra("refresh", false);
        int timeLife = calculateTimeLife(refresh);

        TaskInfo taskInfo = null;
        final ReleaseType releaseType = Config.getReleaseType(context);

        Log.d("service release type", releaseType.toString());

        final DataType dataType = (DataType) intent.getSerializableExtra("type_of_loaded_data");
        final CustomerType customerType = (CustomerType) intent.getSerializableExtra("customer_type");
        // Most cases set taskInfo for the common run path below. STORIES_FOR_RUBRIC and
        // SUGGEST_REGION start their own tasks and leave taskInfo null, and any other type throws.
        switch (dataType) {
            case MAIN_RUBRIC_STORIES: {
                StoriesTaskInfo storiesTaskInfo = new StoriesTaskInfo(context, releaseType, timeLife);
                // The main rubric sizes its picture from the small widget dimension rather than
                // story_image_height, so it builds its task inline instead of calling
                // createStoriesTaskInfo.
                final int picHeight = Util.getSmallWidgetImageDim(context);

                storiesTaskInfo.setPictureDim(PICTURE_COUNT, picHeight, picHeight);

                if (!TextUtils.isEmpty(docLang) && ReleaseType.UA.equals(Config.getReleaseType(context))) {
                    storiesTaskInfo.setDoclang(docLang);
                }

                // The main rubric is always the fixed alias "index", sent both as the rubric and
                // as the alias parameter.
                Rubric rubric = new Rubric("index", "");

                storiesTaskInfo.setRubric(rubric);
                storiesTaskInfo.setRubricAliasParam("index");
                taskInfo = storiesTaskInfo;
                break;
            }
            case STORIES_FOR_RUBRIC: {
                final ArrayList<Rubric> rubricList = intent.getParcelableArrayListExtra("rubrics_list");
                // An empty or absent list is reported at once as TASK_RESULT_ERROR_API with no
                // task info. A non-empty list with no rubric matching the selected alias runs
                // nothing and reports nothing.
                if (rubricList != null && !rubricList.isEmpty()) {
                    int length = rubricList.size();
                    final String currentAlias = Util.getSelectedRubricAlias(context);
                    for (int i = 0; i < length; i++) {
                        Rubric rubric = rubricList.get(i);
                        // Only the first rubric whose alias equals the selected alias is run,
                        // because the loop breaks there.
                        if (rubric.getAlias().equals(currentAlias)) {
                            runStoriesTask(context, docLang, timeLife, releaseType, customerType, rubric);
                            break;
                        }
                    }
                } else {
                    TaskResult taskResult = new TaskResult(null, TaskResult.TASK_RESULT_ERROR_API);
                    resultsOfTheTask(taskResult);
                }
                break;
            }
            case ALL_RUBRIC: {
                final double latitude = intent.getDoubleExtra(LAT_EXTRA_KEY, DEFAULT_LAT);
                final double longitude = intent.getDoubleExtra(LNG_EXTRA_KEY, DEFAULT_LNG);
                RubricListTaskInfo rubricListTaskInfo = new RubricListTaskInfo(context, releaseType, timeLife);
                rubricListTaskInfo.setCoordinate(latitude, longitude);
                taskInfo = rubricListTaskInfo;
                break;
            }
            case ALL_RUBRIC_WITH_CITY:
                RubricListTaskInfo rubricListTaskInfo = new RubricListTaskInfo(context, releaseType, timeLife);
                final String region = intent.getStringExtra(REGION_KEY);
                rubricListTaskInfo.setUserRegion(region);
                taskInfo = rubricListTaskInfo;
                break;

            case SUGGEST_REGION:
                final String searchText = intent.getStringExtra("SUGGEST_TEXT");
                // Runs directly with its own expiration time. It is not tracked for cancelling and
                // has no customer type.
                runTask(new SuggestRegionTaskInfo(Table.SuggestRegions.CONTENT_URI,
                                                  new SuggestRegionRequest(searchText),
                                                  Config.EXPIRATION_TIME_REGION_SUGGEST));
                break;

            case LOCATOR:
                final List<GSMCells> gsmCellsList = intent.getParcelableArrayListExtra(GSM_CELLS_ARRAY_KEY);
                final GSMCells currentGSMCell = intent.getParcelableExtra(CURR_GSM_CELL_KEY);
                final List<WifiNetworks> wifiNetworksList = intent.getParcelableArrayListExtra(WIFI_KEY);
                final String ip = intent.getStringExtra(IP_KEY);
                taskInfo = new YandexLocatorTaskInfo(ip, gsmCellsList, currentGSMCell, wifiNetworksList);
                break;

            default:
                throw new IllegalArgumentException("Wrong type downloaded data, see ru.yandex.news.network" +
                                                           ".DataType.java");

        }

        // The cancel runs after the new task is built but before it is queued, so it stops only
        // earlier tasks and never the one from this intent.
        final boolean needCancelTask = intent.getBooleanExtra("need_cancel_task", false);
        if (needCancelTask) {
            Log.d("canceltask", "size = " + mQueueTaskInfo.size());
            for (TaskInfo task : mQueueTaskInfo) {
                cancelTask(task);
            }

            mQueueTaskInfo.clear();
        }

        if (taskInfo != null) {

            // The customer type is registered and the task queued before runTask, so a later
            // cancel request and the result lookup can both find it.
            customerTypeMap.append(taskInfo.hashCode(), customerType);
            mQueueTaskInfo.add(taskInfo);
            runTask(taskInfo);
        }

        return START_NOT_STICKY;
    }

    /**
     * Stories tasks started here are registered in customerTypeMap but not added to
     * mQueueTaskInfo, so need_cancel_task does not cancel them.
     */
    private void runStoriesTask(Context context,
                                String doclang,
                                int timeLife,
                                ReleaseType releaseType,
                                CustomerType customerType,
                                Rubric rubric) {
        StoriesTaskInfo storiesTaskInfo = createStoriesTaskInfo(context, releaseType, timeLife, doclang);

        // The result names the rubric whatever it sends. A checked, non-region rubric sends its
        // alias as the rubric parameter. A region rubric sends it as the user region instead.
        storiesTaskInfo.setRubric(rubric);
        // A rubric that is neither checked nor a region sets neither parameter and is sent with
        // only the rubric attached.
        if (rubric.getChecked() == 1 && rubric.getUserRegion() == 0) {
            storiesTaskInfo.setRubricAliasParam(rubric.getAlias());
        } else if (rubric.getUserRegion() == 1) {
            storiesTaskInfo.setUserRegion(rubric.getAlias());
        }

        customerTypeMap.append(storiesTaskInfo.hashCode(), customerType);
        runTask(storiesTaskInfo);
    }

    @Override
    public void resultsOfTheTask(TaskResult taskResult) {
        Intent widgetUpdateIntent = new Intent();
        TaskInfo taskInfo = taskResult.getTaskInfo();
        // Task info is null for the empty rubric list error. The broadcast then carries only the
        // widget id and the result, with no alias or customer type.
        if (taskInfo != null) {
            mQueueTaskInfo.remove(taskInfo);
            if (taskInfo instanceof StoriesTaskInfo) {
                StoriesTaskInfo storiesTaskInfo = (StoriesTaskInfo) taskInfo;
                final String taskAlias = storiesTaskInfo.getRubric().getAlias();
                widgetUpdateIntent.putExtra(ALIAS_KEY, taskAlias);

                taskResult.setTaskInfoType(TaskResult.TaskInfoType.story);
                //<debug-build>
                Log.d("widget_update", taskAlias + ": results of the task");
                //</debug-build>
            } else if (taskInfo instanceof RubricListTaskInfo) {
                taskResult.setTaskInfoType(TaskResult.TaskInfoType.rubric);
            }

            final CustomerType customerType = customerTypeMap.get(taskResult.getTaskInfo().hashCode());
            if (customerType != null) {
                widgetUpdateIntent.putExtra("customer_type", customerType);
            }

        }

        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        widgetUpdateIntent.putExtra(TASK_RESULT, taskResult);
        // Receivers match on the TASK_RESULT action, and the same string is also the extra key for
        // the result.
        widgetUpdateIntent.setAction(TASK_RESULT);

        sendBroadcast(widgetUpdateIntent);
    }
}
