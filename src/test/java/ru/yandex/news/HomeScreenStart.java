package ru.yandex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;

import ru.yandex.news.ui.activities.BigFirstStartActivity;
import ru.yandex.news.ui.activities.SmallFirstStartActivity;

/**
 * The start: Robolectric as the host. It puts one big and one small widget on a home screen, so
 * that their providers get their update, runs each widget's first-start screen as the launcher
 * would, and prints what each widget then shows. Run: mvn -q test -Dtest=HomeScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class HomeScreenStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int big = widgets.createWidget(WidgetBig.class, R.layout.widget_big);
        int small = widgets.createWidget(WidgetSmall.class, R.layout.widget);
        shadowOf(Looper.getMainLooper()).idle();
        print("big widget after its update", widgets.getViewFor(big));
        print("small widget after its update", widgets.getViewFor(small));

        // The phone's last network fix, in Moscow, for the first-start screens.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.61);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        configure(BigFirstStartActivity.class, big);
        configure(SmallFirstStartActivity.class, small);
        print("big widget", widgets.getViewFor(big));
        print("small widget", widgets.getViewFor(small));
    }

    private static void configure(Class<? extends Activity> screen, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        // The location's country is looked up off the main thread.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("  asks " + service.getComponent().getShortClassName() + " for " + service.getSerializableExtra("type_of_loaded_data"));
        }
        System.out.println(screen.getSimpleName() + ": " + (activity.isFinishing()
                ? "finished, result " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
                : "open, waiting for the rubric list"));
    }

    private static void print(String title, View view) {
        System.out.println("== " + title);
        describe(view, "  ");
    }

    private static void describe(View view, String indent) {
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + name + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
