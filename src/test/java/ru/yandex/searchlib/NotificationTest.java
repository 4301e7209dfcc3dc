package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import ru.yandex.common.cache.CacheProvider;
import ru.yandex.common.clid.ClidItem;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.searchlib.network.WeatherResponse;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.weather.DayInfo;
import standin.SearchStandIn;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void bootWithTheBarOn() {
        LibraryHost.boot();
        NotificationPreferences.setIsNotificationEnabled(true);
        shadowOf(LibraryHost.app()).clearStartedServices();
    }

    private static Notification bar() {
        return shadowOf((NotificationManager) LibraryHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.NOTIFICATION_ID);
    }

    private static View barView() {
        return bar().contentView.apply(LibraryHost.app(), null);
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /** Runs the bar's service until the informers' request has come back and been drawn. */
    private static void showWithInformers() throws Exception {
        NotificationService.maybeStartService();
        LibraryHost.runNotificationService();
        final Intent[] restart = new Intent[1];
        LibraryHost.await(() -> (restart[0] = shadowOf(LibraryHost.app()).peekNextStartedService()) != null);
        assertTrue(restart[0].hasExtra(NotificationService.KEY_INFORMERS_DATA));
        LibraryHost.runNotificationService();
    }

    @Test
    public void barShowsForItsOwnerWhileEnabled() {
        NotificationService.maybeStartService();
        assertEquals(1, LibraryHost.runNotificationService());
        assertNotNull(bar());
        assertTrue((bar().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        NotificationPreferences.setIsNotificationEnabled(false);
        NotificationService.maybeStartService();
        assertNull(bar());

        NotificationPreferences.setIsNotificationEnabled(true);
        NotificationService.maybeStartService();
        LibraryHost.runNotificationService();
        assertNotNull(bar());
        LibraryHost.installPeer(Arrays.asList(new ClidItem("ru.yandex.searchplugin", ClidManager.CLID_BAR,
                LibraryHost.PEER, 300, 1L, "1")));
        new ru.yandex.common.clid.ClidBroadcastReceiver().onReceive(LibraryHost.app(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + LibraryHost.PEER)));
        LibraryHost.idle(100);
        assertNull(bar());
    }

    @Test
    public void informersShowWhatTheStandInComputedAndTheNextRefreshIsScheduled() throws Exception {
        showWithInformers();
        JSONObject computed = new JSONObject(SearchStandIn.start().informers(Calendar.getInstance()));
        int temp = computed.getJSONObject("weather").getInt("temp");
        View bar = barView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.temp_jams_layout).getVisibility());
        assertEquals((temp > 0 ? "+" : temp < 0 ? "−" : "") + Math.abs(temp), text(bar, R.id.temp));
        assertEquals(computed.getJSONObject("jams").getString("level"), text(bar, R.id.jams));
        LibraryHost.idle(100);
        AlarmManager alarms = (AlarmManager) LibraryHost.app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void withBothInformersOffTheirAreaIsGone() {
        NotificationPreferences.setIsWeatherNotificationEnabled(false);
        NotificationPreferences.setIsTrafficNotificationEnabled(false);
        NotificationService.maybeStartService();
        LibraryHost.runNotificationService();
        assertEquals(View.GONE, barView().findViewById(R.id.temp_jams_layout).getVisibility());
    }

    @Test
    public void cachedInformersServeUntilTheyAreTenMinutesOld() throws Exception {
        DayInfo today = new DayInfo(new java.util.Date(), 1);
        CacheProvider.store(NotificationService.CACHE_ID, new WeatherResponse(today, "9", "red"));
        NotificationService.maybeStartService();
        LibraryHost.runNotificationService();
        assertEquals("9", text(barView(), R.id.jams));
        Thread.sleep(300);
        LibraryHost.idle(100);
        assertNull(shadowOf(LibraryHost.app()).peekNextStartedService());

        LibraryHost.idle(NotificationService.MIN_UPDATE_TIME + 1000);
        showWithInformers();
    }

    @Test
    public void tappingTheBarOpensTheSearchScreen() {
        NotificationService.maybeStartService();
        LibraryHost.runNotificationService();
        Intent tap = shadowOf(bar().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("searchPlugin://notification", tap.getDataString());
        assertTrue(tap.getBooleanExtra(NotificationService.INTENT_FROM_NOTIFICATION_KEY, false));
        assertEquals(ClidManager.CLID_BAR, tap.getStringExtra("clid_type"));
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(1, NotificationPreferences.getNbClickedCount());
    }

    @Test
    public void countersAreUploadedToTheStandInAndCleared() throws Exception {
        final SearchStandIn standIn = SearchStandIn.start();
        Service weather = Service.loadServices(LibraryHost.app()).get(0);
        StatCollector.getInstance(LibraryHost.app()).logServiceClick(weather);
        StatCollector.getInstance(LibraryHost.app()).logServiceClick(weather);
        StatCollector.getInstance(LibraryHost.app());
        // The upload waits 10 s before it is sent.
        for (int i = 0; i < 150 && PreferencesManager.getPreferencesManager(LibraryHost.app()).getStatUploadDate() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(2L, (long) standIn.counters.get("svc_weather_c"));
        assertTrue(PreferencesManager.getPreferencesManager(LibraryHost.app()).getStatData().isEmpty());
        assertNotNull(PreferencesManager.getPreferencesManager(LibraryHost.app()).getStatUploadDate());
    }
}
