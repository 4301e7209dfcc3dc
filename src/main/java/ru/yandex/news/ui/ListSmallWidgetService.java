/*
 * Hands the widget host a factory that renders one story, starting from the Story parcel stored
 * under the intent's "testextra" extra.
 */
package ru.yandex.news.ui;

import android.content.Intent;
import android.widget.RemoteViewsService;

import ru.yandex.news.beans.Story;

public class ListSmallWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Story story = intent.getParcelableExtra("testextra");
        return new SmallWidgetListViewsFactory(this, story);
    }

}
