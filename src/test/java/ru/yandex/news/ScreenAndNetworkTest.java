/*
 * Checks how screen-state and connectivity broadcasts drive widget reloads. The
 * HostAppWidgetManager shadow lets provider-wide updates reach the widget the test creates. While
 * ScreenStateService is created, screen-on is expected to request the main rubric's stories
 * without refresh, and screen-off to clear the small widget's switch timer. Once the service is
 * destroyed, screen-on starts nothing. Regaining the network and changing the locale are each
 * expected to request the full rubric list, while a connectivity broadcast with no change requests
 * nothing.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Timer;

import ru.yandex.news.network.DataType;
import ru.yandex.news.service.ScreenStateService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class ScreenAndNetworkTest {

    @Test
    public void screenOnUpdatesTheWidgetsAndScreenOffStopsTheCycling() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(TestData.app()));
        manager.createWidget(WidgetSmall.class, R.layout.widget);
        // Drops the requests caused by creating the widget, so later checks see only what the
        // broadcasts cause.
        TestData.forgetRequests();
        // Created but never started; the screen broadcasts are expected to reach the app only
        // while the service exists.
        ServiceController<ScreenStateService> service = Robolectric.buildService(ScreenStateService.class).create();

        TestData.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestData.idle();
        Intent request = TestData.nextDataRequest();
        // Other requests may come first, so they are skipped until the stories request turns up.
        while (request.getSerializableExtra("type_of_loaded_data") != DataType.MAIN_RUBRIC_STORIES) {
            request = TestData.nextDataRequest();
        }
        assertEquals(DataType.MAIN_RUBRIC_STORIES, request.getSerializableExtra("type_of_loaded_data"));
        // The default of true makes a missing refresh extra fail the check.
        assertFalse(request.getBooleanExtra("refresh", true));

        // A live timer is set first, so the null check shows that screen-off cleared it.
        WidgetSmall.newsSwitchTimer = new Timer();
        TestData.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestData.idle();
        assertNull(WidgetSmall.newsSwitchTimer);

        service.destroy();
        TestData.forgetRequests();
        TestData.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestData.idle();
        assertNull(shadowOf(TestData.app()).getNextStartedService());
    }

    @Test
    public void regainedNetworkAndANewLocaleReloadTheRubrics() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(TestData.app()));
        manager.createWidget(WidgetBig.class, R.layout.widget_big);
        ConnectivityManager connectivity = (ConnectivityManager) TestData.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after it has been taken away.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is lost first so that the next broadcast is a regain; the requests the loss
        // caused are then forgotten.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestData.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestData.idle();
        TestData.forgetRequests();

        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestData.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestData.idle();
        assertEquals(DataType.ALL_RUBRIC, TestData.nextDataRequest().getSerializableExtra("type_of_loaded_data"));
        TestData.forgetRequests();
        // The network is unchanged since the last broadcast, so no service may be started.
        TestData.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestData.idle();
        assertNull(shadowOf(TestData.app()).peekNextStartedService());

        TestData.forgetRequests();
        TestData.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        TestData.idle();
        assertEquals(DataType.ALL_RUBRIC, TestData.nextDataRequest().getSerializableExtra("type_of_loaded_data"));
    }
}
