/*
 * Marker interface: a TaskInfo implementing it bypasses the cached request state in StateManager
 * and Task.
 */
package com.yandex.mobile.news.service;

public interface ISupportTaskInfo {}
