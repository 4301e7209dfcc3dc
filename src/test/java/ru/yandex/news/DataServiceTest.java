package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yandex.mobile.news.network.StateRequest;
import com.yandex.mobile.news.service.StateManager;
import com.yandex.mobile.news.service.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.WifiNetworks;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.service.RubricListTaskInfo;
import ru.yandex.news.service.WidgetUpdateService;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private static final String LOCATOR_KEY = "http://api.lbs.yandex.net/geolocation";

    private static Intent lastResult() {
        Intent last = null;
        for (Intent sent : shadowOf(TestData.app()).getBroadcastIntents()) {
            if (WidgetUpdateService.TASK_RESULT.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    @Test
    public void eachDataTypeRunsItsTaskAndPublishesTheResult() {
        TestData.requestDone();
        TestData.requestState(LOCATOR_KEY, StateManager.DONE, System.currentTimeMillis());
        ArrayList<Rubric> rubrics = new ArrayList<>();
        rubrics.add(new Rubric("index", "Главное"));
        DataType[] types = {DataType.MAIN_RUBRIC_STORIES, DataType.STORIES_FOR_RUBRIC, DataType.ALL_RUBRIC,
                DataType.ALL_RUBRIC_WITH_CITY, DataType.LOCATOR};
        for (DataType type : types) {
            Intent request = new Intent(TestData.app(), WidgetUpdateService.class)
                    .putExtra("type_of_loaded_data", type).putExtra("customer_type", CustomerType.BIG_SETTINGS)
                    .putParcelableArrayListExtra("GSM_CELLS_ARRAY_KEY", new ArrayList<GSMCells>())
                    .putParcelableArrayListExtra("WIFI_KEY", new ArrayList<WifiNetworks>())
                    .putParcelableArrayListExtra("rubrics_list", rubrics);
            TestData.app().startService(request);
            TestData.serveNextDataRequest();
            Intent result = lastResult();
            TaskResult taskResult = result.getParcelableExtra(WidgetUpdateService.TASK_RESULT);
            assertEquals(type.toString(), 100, taskResult.getTaskResult());
            assertTrue(taskResult.isUseCache());
        }
        assertEquals(types.length, TestData.broadcasts(WidgetUpdateService.TASK_RESULT));
    }

    @Test
    public void storiesResultNamesItsRubricAndCustomerAndAnEmptyListFails() {
        TestData.requestDone();
        ArrayList<Rubric> rubrics = new ArrayList<>();
        TestData.app().startService(new Intent(TestData.app(), WidgetUpdateService.class)
                .putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC)
                .putParcelableArrayListExtra("rubrics_list", rubrics));
        TestData.serveNextDataRequest();
        assertEquals(101, ((TaskResult) lastResult().getParcelableExtra(WidgetUpdateService.TASK_RESULT)).getTaskResult());

        rubrics.add(new Rubric("index", "Главное"));
        TestData.app().startService(new Intent(TestData.app(), WidgetUpdateService.class)
                .putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC)
                .putExtra("customer_type", CustomerType.BIG_WIDGET)
                .putParcelableArrayListExtra("rubrics_list", rubrics));
        TestData.serveNextDataRequest();
        Intent result = lastResult();
        assertEquals("index", result.getStringExtra(WidgetUpdateService.ALIAS_KEY));
        assertEquals(CustomerType.BIG_WIDGET, result.getSerializableExtra("customer_type"));
        TaskResult taskResult = result.getParcelableExtra(WidgetUpdateService.TASK_RESULT);
        assertEquals(TaskResult.TaskInfoType.story, taskResult.getTaskInfoType());
    }

    @Test
    public void stateManagerKeepsFreshStatesAndExpiresOldOnes() {
        StateManager states = new StateManager(TestData.app());
        RubricListTaskInfo task = new RubricListTaskInfo(TestData.app(), ReleaseType.RU, 900000);
        assertEquals(StateRequest.NEW, states.getRequestState(task));
        states.setRequestState(task, StateRequest.IN_PROGRESS);
        assertEquals(StateRequest.IN_PROGRESS, states.getRequestState(task));
        states.setRequestState(task, StateRequest.DONE);
        assertEquals(StateRequest.DONE, states.getRequestState(task));

        TestData.app().getContentResolver().delete(com.yandex.mobile.news.db.Table.RequestState.CONTENT_URI, null, null);
        TestData.requestState(task.getUniqueKey(), StateManager.IN_PROGRESS, System.currentTimeMillis() - 30000);
        assertEquals(StateRequest.EXPIRED, states.getRequestState(task));
        assertEquals(StateRequest.NEW, states.getRequestState(task));

        RubricListTaskInfo refresh = new RubricListTaskInfo(TestData.app(), ReleaseType.RU, 10);
        TestData.app().getContentResolver().delete(com.yandex.mobile.news.db.Table.RequestState.CONTENT_URI, null, null);
        TestData.requestState(refresh.getUniqueKey(), StateManager.DONE, System.currentTimeMillis() - 1000);
        assertEquals(StateRequest.EXPIRED, states.getRequestState(refresh));
    }
}
