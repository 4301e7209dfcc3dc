/*
 * Receives a TaskResult together with the id of the task that produced it.
 */
package com.yandex.mobile.news.service;

public interface IServiceCallbackListener {
    void onServiceCallback(int taskId, TaskResult result);
}
