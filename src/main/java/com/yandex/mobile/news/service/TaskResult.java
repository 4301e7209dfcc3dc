/*
 * Carries a task's outcome back to callers and can be written to a Parcel. The outcome is an int
 * from the TASK_RESULT constants, kept with the task's key, an optional ResultCode, a cache flag
 * and a rubric or story type. Only these five values are parcelled, not the TaskInfo, so a result
 * read back from a Parcel has null task info. Both enums are written as ordinals, with -1 for
 * null, so reordering their constants changes what already written data decodes to.
 */
package com.yandex.mobile.news.service;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskResult implements Parcelable {
    /**
     * Результат выполнения задания
     */
    public static final int TASK_RESULT_OK = 100;
    /**
     * Error outcomes for mResult beside TASK_RESULT_OK; they are plain ints that nothing in this
     * class maps to the ResultCode enum.
     */
    public static final int TASK_RESULT_ERROR_API = 101;
    public static final int TASK_RESULT_ERROR_SIGN = 102;
    public static final int TASK_RESULT_ERROR_NETWORK = 103;
    public static final int TASK_RESULT_ERROR_EXPIRED_TOKEN = 104;


    /**
     * The key is generated again here rather than taken from TaskInfo's cache. A result without
     * task info, such as the one for an empty rubric list, has no key.
     */
    public TaskResult(TaskInfo taskInfo, int result) {
        mTaskInfo = taskInfo;
        mResult = result;
        mTaskUniqueKey = taskInfo != null ? taskInfo.generateUniqueKey() : null;
    }

    public enum TaskInfoType {
        rubric,
        story
    }
    private TaskInfoType taskInfoType;

    /**
     * Результат задания
     */
    private int mResult;
    private ResultCode mResultCode;
    /**
     * Уникальный ключ задания.
     */
    private String mTaskUniqueKey;
    /**
     * Исходная информация по заданию
     */
    private TaskInfo mTaskInfo;
    /**
     * A flag set by callers and carried through the Parcel; nothing in this class reads it.
     */
    private boolean useCache;

    public TaskInfoType getTaskInfoType() {
        return taskInfoType;
    }

    public void setTaskInfoType(TaskInfoType taskInfoType) {
        this.taskInfoType = taskInfoType;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public enum ResultCode{SUCCESS, API_ERROR, NETWORK_ERROR, SIGN_ERROR, EXPIRED };

    public int getTaskResult() {
        return mResult;
    }

    public String getUniqueKey() {
        return mTaskUniqueKey;
    }

    public TaskInfo getTaskInfo() {
        return mTaskInfo;
    }

    @Override
    public String toString() {
        return "Task key : " + mTaskUniqueKey
                + " | result : "
                + (mResult == TASK_RESULT_ERROR_API
                   ? "False"
                   : "True"
                      + "\n | TaskInfo : " + mTaskInfo);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. For example, an int of 2
     * for the result code becomes NETWORK_ERROR, and -1 becomes null.
     */
    private TaskResult(Parcel in) {
        mResult = in.readInt();
        mTaskUniqueKey = in.readString();
        int tmpMResultCode = in.readInt();
        mResultCode = tmpMResultCode == -1 ? null : ResultCode.values()[tmpMResultCode];
        useCache = in.readByte() != 0;
        int tmpTaskInfoType = in.readInt();
        taskInfoType = tmpTaskInfoType == -1 ? null : TaskInfoType.values()[tmpTaskInfoType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResult);
        dest.writeString(mTaskUniqueKey);
        dest.writeInt(mResultCode == null ? -1 : mResultCode.ordinal());
        // The boolean goes as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (useCache ? 1 : 0));
        dest.writeInt(taskInfoType != null ? taskInfoType.ordinal() : -1);
    }

    public static final Parcelable.Creator<TaskResult> CREATOR = new Parcelable.Creator<TaskResult>() {
        public TaskResult createFromParcel(Parcel in) {
            return new TaskResult(in);
        }

        public TaskResult[] newArray(int size) {
            return new TaskResult[size];
        }
    };
}
