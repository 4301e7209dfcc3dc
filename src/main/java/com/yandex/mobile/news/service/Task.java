package com.yandex.mobile.news.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;
import com.yandex.mobile.news.network.StateRequest;

import org.json.JSONException;

/**
 * Runs one request: checks the cached state, calls the API, parses and stores the data, then
 * publishes a result code. TASK_RESULT_OK is published on success, on a cached DONE state, and
 * on a network error after expiry. TASK_RESULT_ERROR_NETWORK is published on other network
 * errors, TASK_RESULT_ERROR_EXPIRED_TOKEN on 401, and TASK_RESULT_ERROR_API on every other
 * failure.
 */
public abstract class Task implements Runnable {
    protected TaskInfo mInfo;

    private static final String TAG = Task.class.getSimpleName();

    private boolean isUseCache;

    private boolean isExpired;

    private boolean isSignRetried;

    protected Context mContext;

    private ISendTaskResult mSendTaskResult;

    private ITaskDoneListener mTaskDoneListener;

    protected InvokeHttpRequest mInvokeHttpRequest;

    protected IRequestStateProvide mRequestStateProvide;

    public interface ITaskDoneListener {
        void onTaskDone(TaskInfo info);
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public interface ISendTaskResult {
        void resultsOfTheTask(TaskResult result);
    }

    public Task(Context context, TaskInfo info,
                InvokeHttpRequest invokeHttpRequest,
                IRequestStateProvide requestStateProvide,
                ISendTaskResult sendTaskResult,
                ITaskDoneListener taskDoneListener) {
        this.mContext = context;
        this.mInfo = info;
        this.mInvokeHttpRequest = invokeHttpRequest;
        this.mRequestStateProvide = requestStateProvide;
        this.mSendTaskResult = sendTaskResult;
        this.mTaskDoneListener = taskDoneListener;
    }

    protected abstract void storeData();

    protected abstract void parseResponse(String response) throws JSONException, Exception;

    public abstract void clearData();

    public void syncData() {

    }

    public boolean isConsistent() {
        return false;
    }

    @Override
    public void run() {
        // When the state check declines, no request is made, but the done listener is still
        // notified.
        if (checkTaskState(mRequestStateProvide, mInfo, this)) {
            syncData();
            ApiRequest request = mInfo.getApiRequest();
            ApiResponse response = mInvokeHttpRequest.invokeHttpRequest(request);
            handlingResponse(response);
        }
        // publishTaskResult also calls onTaskDone, so a run that publishes a result notifies the
        // listener twice; listeners must tolerate repeat calls.
        mTaskDoneListener.onTaskDone(mInfo);
    }

    private void handlingResponse(ApiResponse response) {
        if (response == null) {
            // A null response publishes TASK_RESULT_ERROR_API and resets the state to NEW, so the
            // next run requests again.
            publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_API);
            mRequestStateProvide.setRequestState(mInfo, StateRequest.NEW);
        } else {
            if (response.isSuccessful()) {
                try {
                    String data = response.getData();
                    // An empty 2xx body publishes nothing and leaves the state IN_PROGRESS until
                    // DEFAULT_REQUEST_TIMEOUT expires it.
                    if (!TextUtils.isEmpty(data)) {
                        parseResponse(response.getData());
                        // Cached task types replace their stored data by clearing and then
                        // storing. ISupportTaskInfo types use supportStoreData instead.
                        if (!(mInfo instanceof ISupportTaskInfo)) {
                            clearData();
                            storeData();
                        } else {
                            supportStoreData();
                        }
                        publishTaskResult(mInfo, TaskResult.TASK_RESULT_OK);
                        // DONE is recorded only after storing succeeds, and recording it restarts
                        // the row's expiry clock.
                        mRequestStateProvide.setRequestState(mInfo, StateRequest.DONE);
                    }

                } catch (Exception e) {
                    // A parse or store failure publishes TASK_RESULT_ERROR_API but leaves the state
                    // IN_PROGRESS.
                    e.printStackTrace();
                    publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_API);
                }
            } else if (response.isNetworkError()) {
                // After expiry, a network failure publishes TASK_RESULT_OK rather than
                // TASK_RESULT_ERROR_NETWORK.
                if(isExpired) {
                    publishTaskResult(mInfo, TaskResult.TASK_RESULT_OK);
                } else {
                    publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_NETWORK);
                }
            } else if (!isSignRetried && (null != response.getData()) && response.getData().contains(ApiResponse.ERROR_SIGN_TEXT)) {
                // The same request is retried once when the response body contains
                // ERROR_SIGN_TEXT; a second such answer falls through to the codes below.
                isSignRetried = true;
                ApiResponse newResponse = mInvokeHttpRequest.invokeHttpRequest(mInfo.getApiRequest());
                handlingResponse(newResponse);

            } else if (response.isAuthError()) {
                publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_EXPIRED_TOKEN);
            } else if (response.getCode() == ApiResponse.RESULT_API_ERROR) {
                publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_API);
            } else {
                publishTaskResult(mInfo, TaskResult.TASK_RESULT_ERROR_API);
            }
        }
    }

    protected void supportStoreData() {
    }

    private void publishTaskResult(TaskInfo info, int result) {
        TaskResult taskResult = new TaskResult(info, result);
        taskResult.setUseCache(isUseCache);
        this.mSendTaskResult.resultsOfTheTask(taskResult);
        mTaskDoneListener.onTaskDone(info);
    }

    public TaskInfo getTaskInfo() {
        return mInfo;
    }

    /**
     * Static and synchronized, so state checks from all tasks are serialized on Task.class. NEW or
     * EXPIRED is moved to IN_PROGRESS inside that lock, so only one of several concurrent tasks
     * for a key performs the request.
     */
    private static synchronized boolean checkTaskState(IRequestStateProvide provide,
                                                       TaskInfo info, Task task) {
        StateRequest state = provide.getRequestState(info);
        boolean perform = true;
        boolean ignoreCaching = info instanceof ISupportTaskInfo;

        Log.d(TAG, info.getUniqueKey() + " " + state.name() + " " + info.hashCode());

        // ISupportTaskInfo types always perform; the state read above has no effect for them.
        if (!ignoreCaching) {
            switch (state) {
                case EXPIRED:
                    Log.d("Task", "state : EXPIRED");
                    // An expired task syncs first and records the expiry, so that a later network
                    // error still reports TASK_RESULT_OK.
                    task.syncData();
                    task.setExpired(true);
                    // an expired request is then handled like a new one
                case NEW:
                    Log.d("Task", "state : NEW");
                    provide.setRequestState(info, StateRequest.IN_PROGRESS);
                    perform = true;
                    break;
                case IN_PROGRESS:
                    Log.d("Task", "state : IN_PROGRESS");
                    perform = false;
                    break;
                case DONE:
                    Log.d("Task", "state : DONE");
                    // DONE serves the cached result: TASK_RESULT_OK is published flagged as coming
                    // from cache, and the request is skipped.
                    task.setUseCache(true);
                    task.publishTaskResult(info, TaskResult.TASK_RESULT_OK);
                    perform = false;
                    break;
            }
        }
        return perform;

    }
}
