/*
 * Robolectric tests of the news data service and the parts behind it. The first two tests start
 * WidgetUpdateService with a data type, serve its queued request through TestData, and inspect the
 * last TASK_RESULT broadcast. Others drive StateManager, StoriesTask and TaskManager directly with
 * stubbed requests and callbacks. The last two check that ApiClient returns a 503 from a local
 * socket server instead of throwing, and which language a rubric-list request URL asks for.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yandex.mobile.news.network.ApiClient;
import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;
import com.yandex.mobile.news.network.StateRequest;
import com.yandex.mobile.news.service.BaseParser;
import com.yandex.mobile.news.service.StateManager;
import com.yandex.mobile.news.service.TaskInfo;
import com.yandex.mobile.news.service.TaskManager;
import com.yandex.mobile.news.service.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.Rubric;
import ru.yandex.news.beans.WifiNetworks;
import ru.yandex.news.network.CustomerType;
import ru.yandex.news.db.DBHelper;
import ru.yandex.news.network.DataType;
import ru.yandex.news.network.DefaultApiResponse;
import ru.yandex.news.network.ReleaseType;
import ru.yandex.news.network.RubricListRequest;
import ru.yandex.news.service.RubricListTaskInfo;
import ru.yandex.news.service.StoriesTask;
import ru.yandex.news.service.StoriesTaskInfo;
import ru.yandex.news.service.WidgetUpdateService;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    /**
     * Key of the locator's stored request state, which the first test sets to DONE before starting
     * the LOCATOR type.
     */
    private static final String LOCATOR_KEY = "http://api.lbs.yandex.net/geolocation";

    /**
     * Walks every broadcast sent so far and keeps the last one with the TASK_RESULT action, so
     * each check sees the result of the most recent start. Returns null if none was sent.
     */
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
        // Marks the locator's request as done at the current time before the LOCATOR type is
        // started.
        TestData.requestState(LOCATOR_KEY, StateManager.DONE, System.currentTimeMillis());
        ArrayList<Rubric> rubrics = new ArrayList<>();
        rubrics.add(new Rubric("index", "Главное"));
        // Five types are started once each. The final assertion requires exactly that many result
        // broadcasts, one per start.
        DataType[] types = {DataType.MAIN_RUBRIC_STORIES, DataType.STORIES_FOR_RUBRIC, DataType.ALL_RUBRIC,
                DataType.ALL_RUBRIC_WITH_CITY, DataType.LOCATOR};
        for (DataType type : types) {
            // Each start carries the same full set of extras: customer type, empty cell and Wi-Fi
            // lists, and the one-rubric list.
            Intent request = new Intent(TestData.app(), WidgetUpdateService.class)
                    .putExtra("type_of_loaded_data", type).putExtra("customer_type", CustomerType.BIG_SETTINGS)
                    .putParcelableArrayListExtra("GSM_CELLS_ARRAY_KEY", new ArrayList<GSMCells>())
                    .putParcelableArrayListExtra("WIFI_KEY", new ArrayList<WifiNetworks>())
                    .putParcelableArrayListExtra("rubrics_list", rubrics);
            TestData.app().startService(request);
            // Serves the request the service queued, so its task runs and broadcasts before
            // lastResult is read.
            TestData.serveNextDataRequest();
            Intent result = lastResult();
            TaskResult taskResult = result.getParcelableExtra(WidgetUpdateService.TASK_RESULT);
            // The type's name is the assertion message, so a failure says which type did not
            // return OK.
            assertEquals(type.toString(), TaskResult.TASK_RESULT_OK, taskResult.getTaskResult());
            assertTrue(taskResult.isUseCache());
        }
        assertEquals(types.length, TestData.broadcasts(WidgetUpdateService.TASK_RESULT));
    }

    @Test
    public void storiesResultNamesItsRubricAndCustomerAndAnEmptyListFails() {
        TestData.requestDone();
        ArrayList<Rubric> rubrics = new ArrayList<>();
        // A stories request with an empty rubric list and no customer type must end in
        // TASK_RESULT_ERROR_API.
        TestData.app().startService(new Intent(TestData.app(), WidgetUpdateService.class)
                .putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC)
                .putParcelableArrayListExtra("rubrics_list", rubrics));
        TestData.serveNextDataRequest();
        assertEquals(TaskResult.TASK_RESULT_ERROR_API, ((TaskResult) lastResult().getParcelableExtra(WidgetUpdateService.TASK_RESULT)).getTaskResult());

        rubrics.add(new Rubric("index", "Главное", false));
        TestData.app().startService(new Intent(TestData.app(), WidgetUpdateService.class)
                .putExtra("type_of_loaded_data", DataType.STORIES_FOR_RUBRIC)
                .putExtra("customer_type", CustomerType.BIG_WIDGET)
                .putParcelableArrayListExtra("rubrics_list", rubrics));
        TestData.serveNextDataRequest();
        Intent result = lastResult();
        // With one rubric, the result names that rubric's alias, echoes the request's customer
        // type, and is typed as a story result.
        assertEquals("index", result.getStringExtra(WidgetUpdateService.ALIAS_KEY));
        assertEquals(CustomerType.BIG_WIDGET, result.getSerializableExtra("customer_type"));
        TaskResult taskResult = result.getParcelableExtra(WidgetUpdateService.TASK_RESULT);
        assertEquals(TaskResult.TaskInfoType.story, taskResult.getTaskInfoType());
    }

    @Test
    public void stateManagerKeepsFreshStatesAndExpiresOldOnes() {
        StateManager states = new StateManager(TestData.app());
        // With the third argument 900000, a state just written reads back unchanged. With 10, a
        // DONE state stamped 1000 ms ago already reads EXPIRED.
        RubricListTaskInfo task = new RubricListTaskInfo(TestData.app(), ReleaseType.RU, 900000);
        // A task with no stored state reads NEW.
        assertEquals(StateRequest.NEW, states.getRequestState(task));
        states.setRequestState(task, StateRequest.IN_PROGRESS);
        assertEquals(StateRequest.IN_PROGRESS, states.getRequestState(task));
        states.setRequestState(task, StateRequest.DONE);
        assertEquals(StateRequest.DONE, states.getRequestState(task));

        // Removes every stored request state, so only the row written next exists.
        TestData.app().getContentResolver().delete(com.yandex.mobile.news.db.Table.RequestState.CONTENT_URI, null, null);
        // An IN_PROGRESS state stamped 30000 ms in the past reads EXPIRED once, and the following
        // read of the same task gives NEW.
        TestData.requestState(task.getUniqueKey(), StateManager.IN_PROGRESS, System.currentTimeMillis() - 30000);
        assertEquals(StateRequest.EXPIRED, states.getRequestState(task));
        assertEquals(StateRequest.NEW, states.getRequestState(task));

        RubricListTaskInfo refresh = new RubricListTaskInfo(TestData.app(), ReleaseType.RU, 10);
        TestData.app().getContentResolver().delete(com.yandex.mobile.news.db.Table.RequestState.CONTENT_URI, null, null);
        TestData.requestState(refresh.getUniqueKey(), StateManager.DONE, System.currentTimeMillis() - 1000);
        assertEquals(StateRequest.EXPIRED, states.getRequestState(refresh));
    }

    /**
     * Builds a canned response with the given status code and body for the stubbed request
     * functions below.
     */
    private static ApiResponse answer(int code, String body) {
        ApiResponse response = new DefaultApiResponse();
        response.setCode(code);
        response.setResponseData(body);
        return response;
    }

    @Test
    public void storiesTaskKeepsAStoryWithoutPictureItemsAndRetriesASignatureErrorOnce() {
        final List<TaskResult> results = new ArrayList<>();
        // The stub answers one story whose pictures object is empty. The task must still report OK
        // and store the story under rubric alias "sport".
        new StoriesTask(TestData.app(), new StoriesTaskInfo(TestData.app(), ReleaseType.RU, 900000),
                request -> answer(200, "{\"rubric\":{\"alias\":\"sport\"},\"items\":[{\"obj\":{\"id\":\"s1\","
                        + "\"title\":\"Матч\",\"url\":\"http://news.test/s1\",\"pictures\":{}}}]}"),
                new StateManager(TestData.app()), results::add, info -> { }).run();
        assertEquals(TaskResult.TASK_RESULT_OK, results.get(0).getTaskResult());
        assertEquals("Матч", DBHelper.loadStories(TestData.app(), "rubric_alias = 'sport'").get(0).getTitle());

        // A one-element array lets the lambda below count calls, since a local int could not be
        // changed from inside it.
        final int[] requests = {0};
        // Clears stored states so the second task starts with no state left by the first.
        TestData.app().getContentResolver().delete(com.yandex.mobile.news.db.Table.RequestState.CONTENT_URI, null, null);
        new StoriesTask(TestData.app(), new StoriesTaskInfo(TestData.app(), ReleaseType.RU, 900000), request -> {
            requests[0]++;
            // Every call answers 403 with the signature error text. The task sends the request
            // exactly twice, then reports ERROR_API.
            return answer(403, ApiResponse.ERROR_SIGN_TEXT);
        }, new StateManager(TestData.app()), results::add, info -> { }).run();
        assertEquals(2, requests[0]);
        assertEquals(TaskResult.TASK_RESULT_ERROR_API, results.get(1).getTaskResult());
    }

    @Test
    public void aTaskThatCannotBeBuiltIsNotRun() {
        TaskManager tasks = new TaskManager(TestData.app(), null, null, null);
        // A TaskInfo whose parser class is null cannot be turned into a task, so the manager must
        // leave its running tasks empty.
        tasks.runTask(new TaskInfo(null, null, 900000) {
            @Override
            public Class<? extends BaseParser> getParserClass() {
                return null;
            }

            @Override
            protected String generateUniqueKey() {
                return "abstract";
            }
        });
        assertTrue(tasks.getRunningTasks().isEmpty());
    }

    @Test
    public void aServerErrorWithoutADateIsAnsweredNotThrown() throws Exception {
        // Port 0 lets the system choose a free port, and the loopback address keeps the server
        // local. Try-with-resources closes the server when the test ends.
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads header lines up to the blank line that ends them, so the reply is
                    // written only after the full request head has arrived.
                    while (!request.readLine().isEmpty()) {
                        // the request's head is read
                    }
                    // Replies with a 503, no Date header and an empty body. ApiClient must return
                    // this as a response with code 503 instead of throwing.
                    client.getOutputStream().write("HTTP/1.1 503 Busy\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    // the client has gone
                }
            }).start();
            // generateResponse supplies the empty response object that ApiClient fills in.
            ApiResponse response = new ApiClient(TestData.app()).executeRequest(
                    new ApiRequest<ApiResponse>(ApiRequest.ApiMethod.GET, "http://127.0.0.1:" + server.getLocalPort() + "/") {
                        @Override
                        public ApiResponse generateResponse() {
                            return new DefaultApiResponse();
                        }
                    });
            assertEquals(503, response.getCode());
        }
    }

    @Test
    public void rubricListOnADeviceNotInUkrainianAsksForTheReleasesLanguage() {
        // A UA request made on a device whose language is not Ukrainian asks for i18n_lang=uk/ru,
        // which appears URL-encoded as uk%2Fru.
        assertTrue(new RubricListRequest(TestData.app(), ReleaseType.UA).getRawUrl().contains("i18n_lang=uk%2Fru"));
    }
}
