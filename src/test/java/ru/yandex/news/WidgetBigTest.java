/*
 * Checks the big widget under Robolectric, starting each test from a widget placed over three
 * stored rubrics and three "index" stories, with the request state marked done. Setup sends a
 * screen-on broadcast, then runs the WidgetUpdateService request that follows and lets its
 * TASK_RESULT reach the widget, so the view is drawn from stored data before any test reads it.
 * Tests click the widget's buttons, idle the main looper, and check the view, the rubric
 * preferences, the started activity or the ids the Host shadow records as deleted.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;

import ru.yandex.news.ui.ListBigWidgetService;
import ru.yandex.news.ui.activities.BigSettingsActivity;
import ru.yandex.news.utils.Util;

/**
 * The Host shadow is listed too because the last test reads the ids it collects in DELETED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAppWidgetManager.class, HostAppWidgetManager.Host.class})
public class WidgetBigTest {

    // The view for the placed widget id, taken only after the data request is served, so it shows
    // the stored stories.
    private View widget;

    @Before
    public void placeWidget() {
        // Alias and title pairs, stored in this order: index, sport, politics; the arrow test
        // relies on that order to wrap.
        TestData.rubrics("index", "Главное", "sport", "Спорт", "politics", "Политика");
        // Stories 1 to 3, titled "index story N", with no picture URL.
        TestData.stories("index", 3, "");
        TestData.requestDone();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(TestData.app()));
        // Creating the widget runs its update, which starts a data request of its own.
        int id = manager.createWidget(WidgetBig.class, R.layout.widget_big);
        // The update reloads from the network; on screen-on the widget takes the stored stories.
        TestData.forgetRequests();
        // Idling lets the receiver handle the broadcast and start the request that
        // serveNextDataRequest picks up.
        TestData.app().sendBroadcast(new Intent("ACTION_SCREEN_ON"));
        TestData.idle();
        TestData.serveNextDataRequest();
        widget = manager.getViewFor(id);
    }

    @Test
    public void updateShowsTheSelectedRubricAndItsStories() {
        // The expected text is the title stored with "index".
        assertEquals("Главное", text(R.id.rubric));
        // Once the result is in, the story is shown and the progress bar hidden.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.story).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.right_rubric).getVisibility());
    }

    @Test
    public void storyListRowsComeFromTheRubricsStories() {
        // Builds the list service directly and asks for the factory that the "index" alias gets.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListBigWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(ListBigWidgetService.RUBRIC_ALIAS_EXTRA, "index"));
        // The factory fills its rows here; the count of 3 matches the stories stored in setup.
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        // Row 1 is the second row, and stories are numbered from 1, so its title is "index story
        // 2".
        View row = rows.getViewAt(1).apply(TestData.app(), null);
        assertEquals("index story 2", ((TextView) row.findViewById(R.id.story_title)).getText().toString());
    }

    @Test
    public void arrowsMoveThroughTheRubricsAndWrap() {
        // From index at position 0, left wraps to the last rubric, politics.
        widget.findViewById(R.id.left_rubric).performClick();
        TestData.idle();
        assertEquals("politics", Util.getSelectedRubricAlias(TestData.app()));
        // Two steps right from politics go to index, then to sport, position 1.
        widget.findViewById(R.id.right_rubric).performClick();
        widget.findViewById(R.id.right_rubric).performClick();
        TestData.idle();
        assertEquals("sport", Util.getSelectedRubricAlias(TestData.app()));
        assertEquals(1, Util.getBigWidgetRubricPosition(TestData.app()));
    }

    @Test
    public void refreshOfflineShowsTheError() {
        ConnectivityManager connectivity = (ConnectivityManager) TestData.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh takes the offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        widget.findViewById(R.id.btn_refresh).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.error_text).getVisibility());
        assertEquals(TestData.app().getString(R.string.no_internet_err_msg), text(R.id.error_text));
        assertEquals(View.GONE, widget.findViewById(R.id.story).getVisibility());
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        widget.findViewById(R.id.btn_settings).performClick();
        TestData.idle();
        assertEquals(BigSettingsActivity.class.getName(),
                shadowOf(TestData.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingOneOfTwoWidgetsReleasesOnlyItsId() {
        // A second widget; DELETED is cleared so only ids from the coming broadcast are counted.
        int second = shadowOf(AppWidgetManager.getInstance(TestData.app())).createWidget(WidgetBig.class, R.layout.widget_big);
        HostAppWidgetManager.Host.DELETED.clear();
        // Only the second id is named, so a list holding exactly that id shows the first widget's
        // id was kept.
        TestData.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{second}));
        TestData.idle();
        assertEquals(Collections.singletonList(second), HostAppWidgetManager.Host.DELETED);
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
