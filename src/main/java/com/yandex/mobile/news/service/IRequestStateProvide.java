/*
 * Reads and writes the stored lifecycle state of the request that a TaskInfo describes.
 */
package com.yandex.mobile.news.service;

import com.yandex.mobile.news.network.StateRequest;

public interface IRequestStateProvide {
    StateRequest getRequestState(TaskInfo info);

    void setRequestState(TaskInfo info, StateRequest state);
}
