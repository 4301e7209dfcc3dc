/*
 * Shared helpers for the home-screen widgets. They build RemoteViews for the theme stored in
 * default shared preferences. They push views either to every instance of a widget provider or to
 * a single widget id. They also read and write a current position for each preference key. Each
 * push first calls notifyAppWidgetViewDataChanged on R.id.story so the collection's data reloads,
 * then calls updateAppWidget. The paths that update every instance of the big widget also rebind
 * its button intents through WidgetBig before updating.
 */
package ru.yandex.news.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import ru.yandex.news.R;
import ru.yandex.news.WidgetBig;
import ru.yandex.news.utils.Util;

public class WidgetUIHelper {

    /**
     * Each click action has a _SMALL twin, so clicks from the big and the small widget stay apart.
     */
    public static final String ACTION_LEFT_CLICK = "ACTION_LEFT_CLICK";
    public static final String ACTION_LEFT_CLICK_SMALL = "ACTION_LEFT_CLICK_SMALL";

    public static final String ACTION_RIGHT_CLICK = "ACTION_RIGHT_CLICK";
    public static final String ACTION_RIGHT_CLICK_SMALL = "ACTION_RIGHT_CLICK_SMALL";

    public static final String ACTION_REFRESH_CLICK = "ACTION_REFRESH_CLICK";
    public static final String ACTION_REFRESH_CLICK_SMALL = "ACTION_REFRESH_CLICK_SMALL";

    public static final String ACTION_SETTINGS_CLICK = "ACTION_SETTINGS_CLICK";
    public static final String ACTION_SETTINGS_CLICK_SMALL = "ACTION_SETTINGS_CLICK_SMALL";

    public static final String ACTION_RUBRIC = "ACTION_RUBRIC";

    /**
     * getCurrentPosition falls back to DEFAULT_CURRENT_LIST_POSITION (0), not to
     * DEFAULT_CURRENT_POSITION (1).
     */
    public static final int DEFAULT_CURRENT_LIST_POSITION = 0;
    public static final int DEFAULT_CURRENT_POSITION = 1;
    public static final int MAX_CURRENT_POSITION = 15;

    /**
     * Preference key and stored values for the widget theme. The view builders pick the non-light
     * layout for any stored value other than light.
     */
    public static final String THEME_PREFERENCE_KEY = "theme_key";
    public static final String THEME_DARK = "dark";
    public static final String THEME_LIGHT = "light";


    /**
     * Updates every instance of widgetClass with the same RemoteViews. Only WidgetBig gets its
     * button intents rebound first.
     */
    public static void widgetUpdate(Context context, RemoteViews widgetViews, Class widgetClass) {
        ComponentName thisWidget = new ComponentName(context, widgetClass);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (WidgetBig.class.equals(widgetClass))
            WidgetBig.updateButtonsIntent(widgetViews, context);

        // The data-changed notice goes out before the views are applied, so each instance's story
        // list reloads.
        int allWidgetsId[] = manager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetsId) {
            manager.notifyAppWidgetViewDataChanged(widgetId, R.id.story);
        }
        manager.updateAppWidget(thisWidget, widgetViews);
    }

    /**
     * Works like widgetUpdate for WidgetBig, but first clears the widget with null views before
     * applying the new ones.
     */
    public static void bigWidgetUpdate(Context context, RemoteViews views) {
        ComponentName thisWidget = new ComponentName(context, WidgetBig.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        WidgetBig.updateButtonsIntent(views, context);

        int allWidgetsId[] = manager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetsId) {
            manager.notifyAppWidgetViewDataChanged(widgetId, R.id.story);
        }
        // Reset the widget before applying the new views
        manager.updateAppWidget(thisWidget, null);
        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Single-instance variant: refreshes one widget id and does not rebind any button intents.
     */
    public static void widgetUpdate(Context context, RemoteViews widgetViews, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.story);
        appWidgetManager.updateAppWidget(widgetId, widgetViews);
    }

    /**
     * The light theme maps to small_widget_layout_light; dark or any other value maps to the
     * widget layout.
     */
    public static RemoteViews smallWidgetView(Context context) {
        String theme = getThemeName(context);
        return theme.equals(THEME_LIGHT) ?
                new RemoteViews(context.getPackageName(), R.layout.small_widget_layout_light) :
                new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    public static RemoteViews storyControlView(Context context) {
        String theme = getThemeName(context);
        return theme.equals(THEME_LIGHT) ?
                new RemoteViews(context.getPackageName(), R.layout.stories_control_light) :
                new RemoteViews(context.getPackageName(), R.layout.stories_control_dark);
    }

    public static RemoteViews smallStoryControlView(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.small_story_control);
    }

    /**
     * Returns a drawable id, not views. The light theme gives bg_widget_dark, and every other
     * value gives bg_widget_light.
     */
    public static int storyImagePlaceholder(Context context) {
        String theme = getThemeName(context);
        return THEME_LIGHT.equals(theme) ? R.drawable.bg_widget_dark : R.drawable.bg_widget_light;
    }

    public static RemoteViews bigWidgetView(Context context) {
        String theme = getThemeName(context);
        return THEME_LIGHT.equals(theme) ?
                new RemoteViews(context.getPackageName(), R.layout.big_widget_layout_light) :
                new RemoteViews(context.getPackageName(), R.layout.widget_big);
    }

    /**
     * Reads theme_key, the same string as THEME_PREFERENCE_KEY, and returns dark when no theme is
     * stored.
     */
    private static String getThemeName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("theme_key", THEME_DARK);
    }

    /**
     * Each preference key holds its own position, so several positions can coexist; a key that was
     * never set reads as 0.
     */
    public static int getCurrentPosition(Context context, String preferenceKey) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(preferenceKey, DEFAULT_CURRENT_LIST_POSITION);
    }

    public static void setCurrentPosition(Context context, String preferenceKey,
                                          int currentPosition) {
        Util.putIntInSharedPrefs(context, preferenceKey, currentPosition);
    }

    /**
     * Writes dark, which is also the value getThemeName returns when no theme is stored.
     */
    public static void setDefaultTheme(Context context) {
        Util.putStringInSharedPrefs(context, THEME_PREFERENCE_KEY, THEME_DARK);
    }
}
