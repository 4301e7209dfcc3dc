/*
 * Serves the big widget's list: each binding intent's rubric_alias_extra alias goes to a new
 * BigWidgetListViewFactory, which fills that list.
 */
package ru.yandex.news.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListBigWidgetService extends RemoteViewsService {

    public static final String RUBRIC_ALIAS_EXTRA = "rubric_alias_extra";

    public ListBigWidgetService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        final String aliasRubric = intent.getStringExtra(RUBRIC_ALIAS_EXTRA);
        return new BigWidgetListViewFactory(this, aliasRubric);
    }

}
