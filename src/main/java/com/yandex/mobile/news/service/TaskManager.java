/*
 * Runs tasks on a shared thread pool and tracks the ones in flight. For each TaskInfo, runTask
 * takes the Task subclass it names and builds it by reflection with this manager's context, HTTP
 * invoker, request state provider and result sender, passing itself as the completion listener.
 * The task is recorded in a concurrent map keyed by its TaskInfo and then handed to the executor.
 * The entry is dropped when onTaskDone is called or when cancelTask runs. Only the four-argument
 * constructor sets those collaborators, so tasks built after the one-argument constructor receive
 * nulls.
 */
package com.yandex.mobile.news.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager implements Task.ITaskDoneListener {
    private static final String TAG = TaskManager.class.getSimpleName();
    private IRequestStateProvide mRequestStateProvide;
    private Context mContext;
    /**
     * Keyed by the TaskInfo object passed to runTask, so cancelTask and onTaskDone must pass an
     * equal TaskInfo to find the entry.
     */
    private Map<TaskInfo, Task> mRunningTasks = new ConcurrentHashMap<TaskInfo, Task>();
    private Task.ISendTaskResult mSendTaskResult;
    private InvokeHttpRequest mHttpRequest;

    private static final int CORE_POOL_SIZE = 3;

    private static final int MAX_POOL_SIZE = 4;

    private static final long KEEP_ALIVE_TIME = 10;

    private ThreadPoolExecutor mPoolExecutor;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public TaskManager(Context context) {
        mContext = context;
        // With an unbounded deque the executor never starts threads beyond the three core ones, so
        // extra tasks wait in the queue. The maximum of four and the ten-second keep-alive
        // therefore do not come into play.
        mPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    public TaskManager(Context context,
                       InvokeHttpRequest httpRequest,
                       IRequestStateProvide requestStateProvide,
                       Task.ISendTaskResult sendTaskResult) {
        // Builds the executor first; the collaborator fields are set afterwards.
        this(context);
        mHttpRequest = httpRequest;
        mRequestStateProvide = requestStateProvide;
        mSendTaskResult = sendTaskResult;
    }

    private void addTaskToQueue(TaskInfo taskInfo,
                                Task task) {
        mRunningTasks.put(taskInfo, task);
    }

    private void executeTask(Task task) {
        mPoolExecutor.execute(task);
    }

    /**
     * Returns the live concurrent map rather than a copy, so later puts and removals show through
     * it.
     */
    public synchronized Map<TaskInfo, Task> getRunningTasks() {
        return mRunningTasks;
    }

    /**
     * Needs a public constructor on the task class that takes exactly these six types in this
     * order. If there is none, or the constructor throws, the failure is logged and null is
     * returned.
     */
    private Task createTask(TaskInfo taskInfo) throws ClassNotFoundException {
        Class classTask = taskInfo.getTaskClass();

        Class[] argTypes = new Class[]{Context.class,
                TaskInfo.class,
                InvokeHttpRequest.class,
                IRequestStateProvide.class,
                Task.ISendTaskResult.class,
                Task.ITaskDoneListener.class};

        Object[] args = new Object[]{mContext, taskInfo,
                mHttpRequest,
                mRequestStateProvide,
                mSendTaskResult,
                this};

        Constructor constructor;
        Task task = null;
        try {
            constructor = classTask.getConstructor(argTypes);
            task = (Task) constructor.newInstance(args);
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage(), e.getCause());
        }

        return task;
    }

    public void runTask(TaskInfo taskInfo) {
        Class classTask = taskInfo.getTaskClass();

        if (classTask != null) {
            try {
                // Throws ClassCastException when the class does not extend Task; that is logged
                // below and nothing runs.
                classTask.asSubclass(Task.class);

                Task task = createTask(taskInfo);

                // Registered before submission. If the task reports completion through this
                // listener, the removal then cannot run before the put and leave a stale entry.
                // A task that could not be created has been logged and is not run.
                if (task != null) {
                    addTaskToQueue(taskInfo, task);
                    executeTask(task);
                }

            } catch (ClassCastException exception) {
                Log.e(TAG, 
                        exception.getMessage(),
                        new Throwable("TaskInfo.getTaskClass() method should return an heir class Task")
                );
            } catch (ClassNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    public void cancelTask(TaskInfo taskInfo) {
        Task task = mRunningTasks.get(taskInfo);
        if (task != null) {
            // The executor's remove only takes a task still waiting in the queue, and returns
            // false once the task has started. The map entry is dropped in both cases, so a
            // started task keeps running untracked.
            boolean removed = mPoolExecutor.remove(task);

            Log.i("hello", "cancel task: " + taskInfo.getUniqueKey()
                    + " " + Boolean.toString(removed));
            mRunningTasks.remove(taskInfo);
        }
    }

    @Override
    public void onTaskDone(TaskInfo taskInfo) {
        mRunningTasks.remove(taskInfo);
    }

}
