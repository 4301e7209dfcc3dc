package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import ru.yandex.ClidApplication;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Before
    public void bootReady() {
        LibraryHost.boot();
    }

    private static Intent startedActivity() {
        return shadowOf(LibraryHost.app()).getNextStartedActivity();
    }

    private static int shortcuts() {
        int count = 0;
        for (Intent sent : shadowOf(LibraryHost.app()).getBroadcastIntents()) {
            if (INSTALL_SHORTCUT.equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashOpensOnceTheCountIsReachedAndShowsOnlyOnce() {
        Activity launcher = Robolectric.buildActivity(Activity.class).get();
        ClidApplication.onActivityStart(launcher);
        LibraryHost.idle(600);
        ClidApplication.onActivityStart(launcher);
        LibraryHost.idle(600);
        assertNull(startedActivity());
        ClidApplication.onActivityStart(launcher);
        LibraryHost.idle(600);
        assertEquals(SplashActivity.class.getName(), startedActivity().getComponent().getClassName());
        ClidApplication.onActivityStart(launcher);
        LibraryHost.idle(600);
        assertNull(startedActivity());
    }

    @Test
    public void yesAndOkEnableTheBarAndCreateTheShortcutOnce() {
        Activity first = splash();
        // a new sd card, with no folder of the library's yet
        ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "new").toPath());
        first.findViewById(R.id.splash_yes).performClick();
        assertTrue(first.isFinishing());
        assertTrue(NotificationPreferences.getIsNotificationEnabled());
        assertEquals(NotificationPreferences.NOTIFICATION_STATUS_CODE_YES, NotificationPreferences.getNotificationStatusCode());
        assertFalse(NotificationPreferences.isSplashScreenOn());
        assertTrue(new File(Environment.getExternalStorageDirectory(), SplashActivity.KEY_SHORTCUT_FILE).exists());
        assertEquals(1, shortcuts());
        assertEquals(1, LibraryHost.runNotificationService());
        assertNotNull(shadowOf((NotificationManager) LibraryHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationService.NOTIFICATION_ID));

        splash().findViewById(R.id.splash_ok).performClick();
        assertEquals(NotificationPreferences.NOTIFICATION_STATUS_CODE_OK, NotificationPreferences.getNotificationStatusCode());
        assertEquals(1, shortcuts());
    }

    @Test
    public void noAndBackRecordTheirStatus() {
        splash().findViewById(R.id.splash_no).performClick();
        assertFalse(NotificationPreferences.getIsNotificationEnabled());
        assertEquals(NotificationPreferences.NOTIFICATION_STATUS_CODE_NO, NotificationPreferences.getNotificationStatusCode());
        assertEquals(StatCollector.SPLASH_SCREEN_NO,
                StatCollector.getInstance(LibraryHost.app()).getSplashScreenStatus());
        assertEquals(0, shortcuts());

        Activity splash = splash();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK, NotificationPreferences.getNotificationStatusCode());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(NotificationPreferences.NOTIFICATION_STATUS_CODE_NO, NotificationPreferences.getNotificationStatusCode());
        assertEquals(StatCollector.SPLASH_SCREEN_BACK,
                StatCollector.getInstance(LibraryHost.app()).getSplashScreenStatus());
    }

    @Test
    public void anUpgradeWithTheBarOnKeepsItOnAndSkipsTheSplash() {
        LibraryHost.app().getSharedPreferences(NotificationPreferences.FILENAME, Context.MODE_PRIVATE).edit()
                .putInt("current-version", Config.VERSION - 1).putBoolean("notification-enabled", true)
                .remove(NotificationPreferences.KEY_SPLASH_SCREEN_ON).commit();
        NotificationService.maybeStartService();
        assertFalse(NotificationPreferences.isSplashScreenOn());
        assertTrue(NotificationPreferences.getIsNotificationEnabled());
        assertTrue(LibraryHost.runNotificationService() > 0);
    }
}
