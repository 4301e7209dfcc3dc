/*
 * Base for parsers that turn the data of one task into a list of items, keeping the context and
 * task info given at construction.
 */
package com.yandex.mobile.news.service;

import android.content.Context;

import java.util.List;

public abstract class BaseParser<T> {
    protected Context context;
    protected TaskInfo taskInfo;

    public BaseParser(Context context, TaskInfo taskInfo) {
        this.context = context;
        this.taskInfo = taskInfo;
    }

    public abstract List<T> parseData();
}
