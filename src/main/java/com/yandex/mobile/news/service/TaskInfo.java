package com.yandex.mobile.news.service;

import android.net.Uri;

import com.yandex.mobile.news.network.ApiRequest;

/**
 * Описание задачи
 */
public abstract class TaskInfo {
    private Uri mUri;

    private int mExpirationTime;
    private ApiRequest mApiRequest;
    private String mUniqueKey;

    public TaskInfo(Uri uri, ApiRequest apiRequest, int expirationTime) {
        mUri = uri;
        mApiRequest = apiRequest;
        mExpirationTime = expirationTime;
    }



    /**
     * Leaves the API request null. A subclass using this constructor must call setApiRequest
     * before toString or any caller of getApiRequest runs.
     */
    protected TaskInfo(Uri uri, int expirationTime) {
        mUri = uri;
        mExpirationTime = expirationTime;
    }

    /**
     * @return время, на которое результат выполнения задачи является актуальным
     */
    public int getExpirationTime() {
        return mExpirationTime;
    }

    /**
     * @param expirationTime время, на которое результат выполнения задачи является актуальным
     */
    public void setExpirationTime(final int expirationTime) {
        mExpirationTime = expirationTime;
    }

    /**
     * @return объект, представляющий запрос к API
     */
    public ApiRequest getApiRequest() {
        return mApiRequest;
    }

    protected void setApiRequest(final ApiRequest apiRequest) {
        mApiRequest = apiRequest;
    }

    /**
     * @return идентификатор задачи
     */
    public String getUniqueKey() {
        // Generated on first call and cached. Later field changes do not alter the key, and
        // generation repeats only while it returns null.
        if (mUniqueKey == null) {
            mUniqueKey = generateUniqueKey();
        }

        return mUniqueKey;
    }

    public Uri getUri() {
        return mUri;
    }

    public abstract Class<? extends BaseParser> getParserClass();

    /**
     * TaskManager creates this class by reflection, so an override must have Task's six-argument
     * public constructor.
     */
    public Class getTaskClass() {
        return Task.class;
    }

    /**
     * Генерит строку, по которой можно однозначно идентифицировать задачу. Результат выполнения
     * метода будет закэширован.
     *
     * @return строка - идентификатор задачи
     */
    protected abstract String generateUniqueKey();

    public String getUniqueSelection() {
        return null;
    }

    @Override
    public String toString() {
        // Needs a non-null API request.
        return "key : " + getUniqueKey() + " Time : " + getExpirationTime() + " Request : " + getApiRequest().getUrl();
    }

}
