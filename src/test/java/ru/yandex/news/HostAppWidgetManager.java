package ru.yandex.news;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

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

    /** The host's side of deleteAppWidgetId: the ids that the app released. */
    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {

        static final List<Integer> DELETED = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            DELETED.add(appWidgetId);
        }
    }
}
