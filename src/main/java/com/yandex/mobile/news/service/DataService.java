/*
 * Bound service that runs request tasks through a TaskManager, backed by a StateManager that holds
 * cached request state. It executes each HTTP call for tasks with a fresh ApiClient and broadcasts
 * every task result inside the app.
 */
package com.yandex.mobile.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.yandex.mobile.news.network.ApiClient;
import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;

import java.util.Map;
import java.util.Set;

public class DataService extends Service implements IRunTaskInfo, InvokeHttpRequest, Task.ISendTaskResult {

    public static final String DEFAULT_INTENT_EVENT = "com.yandex.mobile.news.TaskCompleted";
    /**
     * Extra key under which the TaskResult is put in the broadcast intent.
     */
    public static final String DEFAULT_INTENT_DATA = TaskResult.class.getCanonicalName();

    private MyBinder mBinder = new MyBinder();
    /**
     * Returned from onBind, so clients in the same process can call the service directly.
     */
    public class MyBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }

    private TaskManager mTaskManager;
    private StateManager mStateManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.mStateManager = new StateManager(this);
        this.mTaskManager = new TaskManager(this, this, mStateManager,DataService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void runTask(TaskInfo info) {
        this.mTaskManager.runTask(info);
    }

    @Override
    public void cancelTask(TaskInfo info) {
        this.mTaskManager.cancelTask(info);
    }

    @Override
    public ApiResponse invokeHttpRequest(ApiRequest request) {
        ApiClient apiClient = new ApiClient(this);
        return apiClient.executeRequest(request);
    }

    @Override
    public void resultsOfTheTask(TaskResult result) {
        Intent intent = new Intent(DEFAULT_INTENT_EVENT);
        intent.putExtra(DEFAULT_INTENT_DATA, result);
        // LocalBroadcastManager delivers only to receivers registered in this app's process, with
        // the action DEFAULT_INTENT_EVENT.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Counts running tasks whose TaskInfo class has the same simple name as the given class.
     * Subclasses with other names are not counted, while same-named classes from other packages
     * are.
     */
    public int getCountTaskByClass(Class<? extends TaskInfo> classTaskInfo) {
        Map<TaskInfo,Task> map = mTaskManager.getRunningTasks();
        Set<TaskInfo> keys = map.keySet();
        int count = 0;
        for (TaskInfo key: keys) {
            if(key.getClass().getSimpleName().equals(classTaskInfo.getSimpleName())) {
                count++;
            }
        }
        return count;
    }
}
