package ru.yandex.searchlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import ru.yandex.common.clid.ClidBroadcastReceiver;
import ru.yandex.common.clid.ClidItem;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.clid.IClidService;
import ru.yandex.searchlib.notification.NotificationService;

/**
 * What the tests do as the system and the other applications: the time that passes, the services
 * the library starts, and a peer application that carries the library.
 */
final class LibraryHost {

    static final String PEER = "ru.example.peer";

    private LibraryHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads run, the clock moving on, until the check holds. */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** The library's first start of the bar, 100 ms after boot, makes ClidManager ready. */
    static void boot() {
        idle(200);
    }

    /** Runs the NotificationService starts that the library asked for, as the system would. */
    static int runNotificationService() {
        int runs = 0;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (NotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, ++runs);
            }
        }
        return runs;
    }

    /** Installs a peer application whose ClidService gives these clids. */
    static void installPeer(final List<ClidItem> clids) {
        PackageInfo info = new PackageInfo();
        info.packageName = PEER;
        shadowOf(app().getPackageManager()).installPackage(info);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = PEER;
        receiver.name = ClidBroadcastReceiver.class.getName();
        ComponentName component = new ComponentName(PEER, receiver.name);
        shadowOf(app().getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(component,
                new IntentFilter(ClidBroadcastReceiver.ACTION_CLIDABLE));
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(PEER, ClidService.class.getName()),
                new IClidService.Stub() {
                    @Override
                    public List<ClidItem> getClids() {
                        return clids;
                    }
                });
    }
}
