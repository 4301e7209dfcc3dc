package ru.yandex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import ru.yandex.news.network.DataType;
import ru.yandex.news.ui.activities.BigFirstStartActivity;
import ru.yandex.news.ui.activities.BigSettingsActivity;
import ru.yandex.searchlib.MainActivity;
import ru.yandex.searchlib.PhoneData;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.SplashActivity;
import ru.yandex.news.ui.activities.SmallFirstStartActivity;
import ru.yandex.news.utils.Util;

/**
 * The start: Robolectric as the host, with the search-bar library's stand-in server running. It
 * puts one big and one small widget on a home screen, so that their providers get their update,
 * runs each widget's first-start screen as the launcher would, and prints what each widget then
 * shows. The phone has no location fix, so the first screen asks the locator (the stand-in) with
 * the cells and Wi-Fi scan that the phone carries, and asks for rubrics where it placed the phone.
 * Then, as the user: the settings screen opens and with it the bar's splash, which is answered
 * yes; the bar is drawn with its informers; a tap on it opens the search screen, where a query is
 * typed that the phone's apps, contacts, messages and bookmarks match, and the stand-in's
 * suggestions; the contact is tapped, the typed text searched, and the query cleared, which shows
 * the history. Run: mvn -q test -Dtest=HomeScreenStart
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

        // No location fix: the first screen asks the locator with what the phone's radios see, and
        // the other takes the release and coordinates that the first one stored.
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        TestData.radio();
        configure(SmallFirstStartActivity.class, small);
        configure(BigFirstStartActivity.class, big);
        print("big widget", widgets.getViewFor(big));
        print("small widget", widgets.getViewFor(small));

        Robolectric.buildActivity(BigSettingsActivity.class).setup();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null
                && SplashActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        System.out.println("the settings screen opened, and with it " + splashIntent.getComponent().getShortClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        print("splash", splash.getWindow().getDecorView().findViewById(android.R.id.content));
        splash.findViewById(ru.yandex.searchlib.R.id.splash_yes).performClick();
        System.out.println("tapped yes");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settle(() -> {
            runServices(NotificationService.class);
            View drawn = bar(notifications);
            return drawn != null && drawn.findViewById(ru.yandex.searchlib.R.id.temp).getVisibility() == View.VISIBLE;
        });
        print("the search bar", bar(notifications));

        // The phone's own apps, contacts, messages and bookmarks, for the search.
        PhoneData.install();
        Intent tap = shadowOf(shadowOf(notifications).getNotification(NotificationService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        MainActivity search = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        System.out.println("tapped the bar: " + search.getClass().getSimpleName() + " opened; typed \"ма\"");
        ((EditText) search.findViewById(ru.yandex.searchlib.R.id.query)).setText("ма");
        settle(() -> ((ViewGroup) search.findViewById(ru.yandex.searchlib.R.id.results)).getChildCount() >= 6);
        ViewGroup results = search.findViewById(ru.yandex.searchlib.R.id.results);
        print("search results", results);
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView row = results.getChildAt(i).findViewById(ru.yandex.searchlib.R.id.text);
            if (row.getText().toString().equals("Мария Иванова")) {
                results.getChildAt(i).performClick();
            }
        }
        System.out.println("tapped the contact: opens " + shadowOf(search).getNextStartedActivity().getDataString());
        EditText query = search.findViewById(ru.yandex.searchlib.R.id.query);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        System.out.println("pressed search: opens " + shadowOf(search).getNextStartedActivity().getDataString());
        query.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        print("cleared the query: the history and the services", results);
    }

    private static View bar(NotificationManager notifications) {
        Notification bar = shadowOf(notifications).getNotification(NotificationService.NOTIFICATION_ID);
        return bar != null ? bar.contentView.apply(RuntimeEnvironment.getApplication(), null) : null;
    }

    /** Runs the services of that class that the app asked for, as the system would. */
    private static void runServices(Class<? extends android.app.Service> service) {
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(service, intent).create().startCommand(0, ++id);
            }
        }
    }

    /** Lets time pass, background threads included, until the check holds or 10 s are gone. */
    private static void settle(java.util.concurrent.Callable<Boolean> done) {
        try {
            for (int i = 0; i < 200 && !done.call(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void configure(Class<? extends Activity> screen, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        // The location's country is looked up off the main thread; the locator is asked after 3.5 s.
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            SystemClock.sleep(50);
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null) {
            Object type = service.getSerializableExtra("type_of_loaded_data");
            System.out.println("  asks " + service.getComponent().getShortClassName() + " for " + type
                    + (type == DataType.ALL_RUBRIC ? " at " + service.getDoubleExtra("lat_extra", 0)
                    + ", " + service.getDoubleExtra("lng_extra_key", 0) : ""));
            if (type == DataType.LOCATOR) {
                System.out.println("    with " + service.getParcelableArrayListExtra("GSM_CELLS_ARRAY_KEY").size()
                        + " GSM cells and " + service.getParcelableArrayListExtra("WIFI_KEY").size() + " access points");
                TestData.serveNextDataRequest();
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("  the locator placed the phone at " + Util.getLocatorLat(app) + ", " + Util.getLocatorLng(app));
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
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
