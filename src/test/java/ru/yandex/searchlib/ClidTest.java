/*
 * Checks the library's clid handling inside this application, with LibraryHost acting as the
 * system and as a peer application that carries the library. Tests advance the main looper to boot
 * the library, install a peer whose ClidService returns given clids, and deliver package events
 * straight to ClidBroadcastReceiver. They then check which application ClidManager reports as
 * owning the bar, whether a preferences update from the peer is taken, and which service intents
 * the library starts. A uuid check polls until the library has fetched its uuid from SearchStandIn
 * in the background.
 */
package ru.yandex.searchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ru.yandex.ClidApplication;
import ru.yandex.common.clid.ClidBroadcastReceiver;
import ru.yandex.common.clid.ClidItem;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.clid.IClidService;
import ru.yandex.common.startup.UuidProvider;
import ru.yandex.searchlib.notification.NotificationPreferences;
import ru.yandex.searchlib.notification.NotificationService;
import ru.yandex.searchlib.notification.SplashActivity;
import standin.SearchStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClidTest {

    /**
     * This application's package; the tests expect it on its own clids and as the bar owner while
     * no peer is known.
     */
    private static final String OWN = "ru.yandex.news";

    /**
     * A bar clid of the peer at the given version; the tests use 209, above the 208 of this
     * application's clids, and 207, below it.
     */
    private static ClidItem peerBar(int version) {
        return new ClidItem("ru.yandex.searchplugin", ClidManager.CLID_BAR, LibraryHost.PEER, version, 1L, "777");
    }

    /** The system hands a package event to the manifest's receiver. */
    private static void packageEvent(String action) {
        // The data URI has the "package:" scheme the system uses, and idling 100 ms lets the
        // library act on the event.
        new ClidBroadcastReceiver().onReceive(LibraryHost.app(), new Intent(action, Uri.parse("package:" + LibraryHost.PEER)));
        LibraryHost.idle(100);
    }

    @Test
    public void bootRegistersTheManifestClidsGetsItsUuidAndBecomesReady() throws Exception {
        // The manifest clids are readable before boot, but ClidManager is not ready until the
        // looper has run.
        assertEquals("2041200", ClidApplication.getStartupClid());
        assertEquals("2041201", ClidManager.getInstance().getLocalClid("ru.yandex.searchplugin", ClidManager.CLID_BAR));
        assertFalse(ClidManager.isInReadyState());
        // Boot moves the clock 200 ms, past the first bar start at 100 ms.
        LibraryHost.boot();
        assertTrue(ClidManager.isInReadyState());
        assertEquals(OWN, ClidManager.getActiveBarApplication());
        // The uuid arrives from a background request, so this polls up to 500 rounds.
        LibraryHost.await(() -> UuidProvider.getInstance().getUuid() != null);
        // The issued uuid is recorded against the startup clid that this application sent.
        assertEquals("2041200", SearchStandIn.start().uuids.get(UuidProvider.getInstance().getUuid()));
        assertEquals(UuidProvider.getInstance().getUuid(), Utils.getUUID(LibraryHost.app()));
    }

    @Test
    public void anotherApplicationReadsThisApplicationsClids() throws Exception {
        // onBind is called with an empty intent, and asInterface wraps the binder as a peer would
        // see it.
        ClidService service = Robolectric.buildService(ClidService.class).create().get();
        List<ClidItem> clids = IClidService.Stub.asInterface(service.onBind(new Intent())).getClids();
        assertEquals(3, clids.size());
        for (ClidItem item : clids) {
            assertEquals(OWN, item.getApplication());
            assertEquals(208, item.getVersion());
        }
    }

    @Test
    public void packageEventsBringInAndDropAPeersClids() {
        // With the peer's 209 bar clid known, the peer owns the bar; removal hands it back, and
        // replacement reads the still-installed peer again.
        LibraryHost.boot();
        LibraryHost.installPeer(Arrays.asList(peerBar(209)));
        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        assertEquals(LibraryHost.PEER, ClidManager.getActiveBarApplication());

        packageEvent(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(OWN, ClidManager.getActiveBarApplication());

        packageEvent(Intent.ACTION_PACKAGE_REPLACED);
        assertEquals(LibraryHost.PEER, ClidManager.getActiveBarApplication());
    }

    @Test
    public void preferencesFromATrustedApplicationAreTakenAndRestartTheBar() {
        LibraryHost.boot();
        Bundle values = new Bundle();
        values.putBoolean("notification-enabled", true);
        Intent update = new Intent(ClidService.ACTION_UPDATE_PREFERENCES)
                .putExtra(ClidService.KEY_PREFERENCES, NotificationPreferences.FILENAME)
                .putExtra(ClidService.KEY_APPLICATION, LibraryHost.PEER)
                .putExtra(ClidService.KEY_BUNDLE, values);
        // The peer is not known yet, so the update is not taken.
        Robolectric.buildService(ClidService.class, update).create().startCommand(0, 1);
        assertFalse(NotificationPreferences.getIsNotificationEnabled());

        // Once the peer's clids are known, the same update is taken, even at version 207.
        LibraryHost.installPeer(Arrays.asList(peerBar(207)));
        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        // Clearing first makes the next started service the one this update causes.
        shadowOf(LibraryHost.app()).clearStartedServices();
        Robolectric.buildService(ClidService.class, update).create().startCommand(0, 2);
        assertTrue(NotificationPreferences.getIsNotificationEnabled());
        Intent started = shadowOf(LibraryHost.app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // An unknown clid type gives null.
        assertNull(ClidManager.getInstance().getLocalClid("ru.yandex.searchplugin", "unknown"));
    }

    @Test
    public void aChoiceMadeHereIsSentToThePeerThatOwnsTheBar() {
        LibraryHost.boot();
        LibraryHost.installPeer(Arrays.asList(peerBar(209)));
        packageEvent(Intent.ACTION_PACKAGE_ADDED);
        // Clearing first leaves only the services started by the click.
        shadowOf(LibraryHost.app()).clearStartedServices();
        Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_yes).performClick();
        Intent sent = null;
        Intent started;
        // Drains every started service, keeping the last preferences update that carries the
        // notification flag.
        while ((started = shadowOf(LibraryHost.app()).getNextStartedService()) != null) {
            if (ClidService.ACTION_UPDATE_PREFERENCES.equals(started.getAction())
                    && started.getBundleExtra(ClidService.KEY_BUNDLE).containsKey("notification-enabled")) {
                sent = started;
            }
        }
        // The update goes to the peer's ClidService, since the peer's 209 bar clid makes it the
        // owner.
        assertEquals(new android.content.ComponentName(LibraryHost.PEER, ClidService.class.getName()), sent.getComponent());
        assertEquals(NotificationPreferences.FILENAME, sent.getStringExtra(ClidService.KEY_PREFERENCES));
        assertEquals(OWN, sent.getStringExtra(ClidService.KEY_APPLICATION));
        assertTrue(sent.getBundleExtra(ClidService.KEY_BUNDLE).getBoolean("notification-enabled"));
    }
}
