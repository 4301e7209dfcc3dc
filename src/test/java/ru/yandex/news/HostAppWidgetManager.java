package ru.yandex.news;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's side of updateAppWidget(ComponentName, RemoteViews), which Robolectric leaves to a
 * system service that isn't there: the views go to every widget of that provider. A null
 * RemoteViews, which the widgets send to reset before an update, leaves the views as they are.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        if (views != null) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
