/*
 * Starts or cancels the work described by a TaskInfo.
 */
package com.yandex.mobile.news.service;

public interface IRunTaskInfo {
    void runTask(TaskInfo info);

    void cancelTask(TaskInfo info);
}
