/*
 * Exercises the widget first-start screens under Robolectric. Each test sets up the location
 * providers and opens the small or big screen with a widget-configure intent for widget 7. It then
 * checks which data service the screen asks for, with which coordinates, and how the screen
 * finishes. The small screen is expected to finish on its own. The big screen is expected to first
 * request the rubric list and finish only once a rubric result is broadcast to it. Without a fix,
 * a locator request comes first, and serving it leads to the rubric request at the coordinates the
 * locator gave.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.yandex.mobile.news.service.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import ru.yandex.news.network.CustomerType;
import ru.yandex.news.network.DataType;
import ru.yandex.news.ui.activities.BigFirstStartActivity;
import ru.yandex.news.ui.activities.SmallFirstStartActivity;
import ru.yandex.news.utils.Util;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * The id sent in the configure intent and expected back in the result intent. Reading it with
     * a default of 0 means a missing extra fails the check.
     */
    private static final int WIDGET_ID = 7;

    /**
     * With known true, the network provider is enabled and holds a last fix at 59.93, 30.31. With
     * false, it is disabled and no fix is set. GPS is off either way, so the network provider is
     * the only possible source.
     */
    private static void lastFix(boolean known) {
        ShadowLocationManager location = shadowOf((LocationManager) TestData.app().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, known);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        if (known) {
            // These are the coordinates later compared: latitude 59.93 in the small-screen test,
            // and longitude 30.31 in the big-screen request.
            location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(59.93, 30.31));
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    /**
     * setup() takes the screen through create, start and resume, so whatever those callbacks start
     * has already begun when this returns.
     */
    private static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A configured widget means the screen is finishing with RESULT_OK, the result intent carries
     * id 7, and exactly one ALL_WIDGET_UPDATE broadcast was counted.
     */
    private static void assertWidgetConfigured(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(1, TestData.broadcasts("ALL_WIDGET_UPDATE"));
    }

    @Test
    public void smallScreenTakesTheLastFixAndConfiguresTheWidget() throws Exception {
        lastFix(true);
        final Activity activity = open(SmallFirstStartActivity.class);
        // The small screen finishes asynchronously, so the checks wait for isFinishing first.
        TestData.await(() -> activity.isFinishing());
        assertWidgetConfigured(activity);
        // The release and the latitude of the last fix (59.93, within 0.001) are expected to be
        // stored.
        assertEquals("RU", Util.getReleaseType(activity));
        assertEquals(59.93, Util.getLat(activity), 0.001);
    }

    @Test
    public void bigScreenAsksForRubricsThenConfiguresTheWidget() throws Exception {
        lastFix(true);
        Activity activity = open(BigFirstStartActivity.class);
        // The big screen does not finish by itself; waiting for a started service means it has
        // asked for data.
        TestData.await(() -> shadowOf(TestData.app()).peekNextStartedService() != null);
        Intent request = TestData.nextDataRequest();
        assertEquals(DataType.ALL_RUBRIC, request.getSerializableExtra("type_of_loaded_data"));
        assertEquals(30.31, request.getDoubleExtra("lng_extra_key", 0), 0.001);
        // An OK rubric result addressed to BIG_FIRST is what lets the big screen finish.
        TestData.broadcastResult(TestData.result(TaskResult.TASK_RESULT_OK, "https://news.test/api/v2/rubric_list?issue=ru",
                TaskResult.TaskInfoType.rubric), CustomerType.BIG_FIRST);
        assertWidgetConfigured(activity);
    }

    @Test
    public void aFailedRubricListEndsTheScreenInsteadOfAskingAgain() throws Exception {
        lastFix(true);
        Activity activity = open(BigFirstStartActivity.class);
        TestData.await(() -> shadowOf(TestData.app()).peekNextStartedService() != null);
        // An API error with an empty key is expected to end the screen configured, just as a
        // successful result does.
        TestData.broadcastResult(TestData.result(TaskResult.TASK_RESULT_ERROR_API, "", TaskResult.TaskInfoType.rubric), CustomerType.BIG_FIRST);
        assertWidgetConfigured(activity);
    }

    @Test
    public void aFixThatComesWhileTheScreenWaitsIsPlacedOnceAndALaterOneIsDropped() throws Exception {
        // The provider is enabled but holds no last fix, so the screen has to wait for a live one.
        ShadowLocationManager location = shadowOf((LocationManager) TestData.app().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(BigFirstStartActivity.class);
        location.simulateLocation(fix(59.93, 30.31));
        TestData.await(() -> shadowOf(TestData.app()).peekNextStartedService() != null);
        // This second fix arrives after the request has already started and must not produce
        // another one.
        location.simulateLocation(fix(55.75, 37.61));
        TestData.idle();
        // The request carries the first fix's 30.31, not 37.61, and once it is taken no other
        // service start may remain.
        assertEquals(30.31, TestData.nextDataRequest().getDoubleExtra("lng_extra_key", 0), 0.001);
        assertNull(shadowOf(TestData.app()).peekNextStartedService());
    }

    @Test
    public void withoutAFixTheLocatorIsAskedAndWhenItKnowsNothingSeenTheScreenFallsBackToMoscow() throws Exception {
        // No provider is enabled, so there is neither a last fix nor a live one.
        lastFix(false);
        open(BigFirstStartActivity.class);
        TestData.await(() -> shadowOf(TestData.app()).peekNextStartedService() != null);
        Intent locator = shadowOf(TestData.app()).peekNextStartedService();
        assertEquals(DataType.LOCATOR, locator.getSerializableExtra("type_of_loaded_data"));
        // The locator request carries the Wi-Fi extra even though no radio data was set up here.
        assertTrue(locator.hasExtra("WIFI_KEY"));
        // With nothing seen by the radios, the rubric request is expected at the fallback latitude
        // 55.753559.
        TestData.serveNextDataRequest();
        Intent rubrics = TestData.nextDataRequest();
        assertEquals(DataType.ALL_RUBRIC, rubrics.getSerializableExtra("type_of_loaded_data"));
        assertEquals(55.753559, rubrics.getDoubleExtra("lat_extra", 0), 0.0001);
        assertEquals("RU", Util.getReleaseType(TestData.app()));
    }

    @Test
    public void withoutAFixTheLocatorPlacesThePhoneByEveryCellAndAccessPointItSees() throws Exception {
        lastFix(false);
        // Gives the phone cells and access points to report, so the locator can place it somewhere
        // other than the fallback.
        TestData.radio();
        open(SmallFirstStartActivity.class);
        TestData.await(() -> shadowOf(TestData.app()).peekNextStartedService() != null);
        TestData.serveNextDataRequest();
        Intent rubrics = TestData.nextDataRequest();
        assertEquals(DataType.ALL_RUBRIC, rubrics.getSerializableExtra("type_of_loaded_data"));
        assertEquals(55.755719, rubrics.getDoubleExtra("lat_extra", 0), 0.00001);
        assertEquals(37.615344, rubrics.getDoubleExtra("lng_extra_key", 0), 0.00001);
        // The placed latitude is also expected to be stored, checked here with a looser tolerance.
        assertEquals(55.755719, Util.getLat(TestData.app()), 0.0001);
    }
}
