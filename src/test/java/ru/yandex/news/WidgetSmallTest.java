/*
 * Checks the small widget under Robolectric, starting each test from five stored "index" stories
 * that share one picture, with the request state marked done. Setup writes a 4 by 4 PNG to the
 * cache directory and gives its file URL to the stories, so the picture loads without the network.
 * Tests send the update broadcast or click the buttons, then wait for the story title and the
 * Picasso-loaded image, or check the error text and the started request or activity. After each
 * test a screen-off broadcast is sent and the static newsSwitchTimer, if set, is cancelled.
 */
package ru.yandex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import ru.yandex.news.ui.activities.SmallSettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAppWidgetManager.class)
public class WidgetSmallTest {

    private View widget;

    @Before
    public void placeWidget() throws IOException {
        // A real PNG file, so the image loader has a picture it can decode from a file URL.
        File picture = new File(TestData.app().getCacheDir(), "story.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestData.stories("index", 5, "file://" + picture.getAbsolutePath());
        TestData.requestDone();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(TestData.app()));
        widget = manager.getViewFor(manager.createWidget(WidgetSmall.class, R.layout.widget));
        // Drops the requests that placing the widget started, so nextDataRequest returns the one
        // from the refresh click.
        TestData.forgetRequests();
    }

    @After
    public void stopCycling() {
        TestData.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The timer is a static field, so it outlives this test unless cancelled; it is null if
        // cycling never started.
        if (WidgetSmall.newsSwitchTimer != null) {
            WidgetSmall.newsSwitchTimer.cancel();
        }
    }

    @Test
    public void indexStoriesCycleWithTheirPicture() throws InterruptedException {
        // The update broadcast starts the data request that serveNextDataRequest then runs.
        TestData.app().sendBroadcast(new Intent("SMALL_WIDGET_UPDATE"));
        TestData.idle();
        TestData.serveNextDataRequest();
        TextView title = widget.findViewById(R.id.story_title);
        // Polls up to 250 times at 20 ms, about 5 seconds, without idling the looper.
        for (int i = 0; i < 250 && !"index story 1".equals(title.getText().toString()); i++) {
            Thread.sleep(20);
        }
        assertEquals("index story 1", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        ImageView image = widget.findViewById(R.id.story_image);
        // Picasso hands its finished loads on in batches, 200 ms apart.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            // Each round moves the clock 250 ms, past one 200 ms batch, for up to 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void refreshOfflineShowsTheError() {
        ConnectivityManager connectivity = (ConnectivityManager) TestData.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh shows the error instead of starting a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        widget.findViewById(R.id.btn_refresh_small).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.error_text).getVisibility());
        assertEquals(TestData.app().getString(R.string.no_internet_err_msg),
                ((TextView) widget.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void refreshOnlineAsksForFreshStoriesAndSettingsOpen() {
        widget.findViewById(R.id.btn_refresh_small).performClick();
        TestData.idle();
        // The refresh request carries refresh=true, and with no result served yet the progress bar
        // stays visible.
        assertEquals(true, TestData.nextDataRequest().getBooleanExtra("refresh", false));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        // The settings button opens SmallSettingsActivity.
        widget.findViewById(R.id.btn_settings_small).performClick();
        TestData.idle();
        assertEquals(SmallSettingsActivity.class.getName(),
                shadowOf(TestData.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
