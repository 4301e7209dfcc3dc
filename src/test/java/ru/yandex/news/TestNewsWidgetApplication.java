package ru.yandex.news;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;

import ru.yandex.common.clid.ClidService;

/**
 * The application as the tests' host runs it. Robolectric answers bindService without running
 * the service; for this application's own ClidService the host does what the system does: it
 * creates the service once, hands it each bind intent and connects the caller to its binder.
 */
public class TestNewsWidgetApplication extends NewsWidgetApplication {

    private ClidService clidService;

    @Override
    public boolean bindService(final Intent service, final ServiceConnection connection, int flags) {
        final ComponentName component = service.getComponent();
        if (component == null || !component.equals(new ComponentName(this, ClidService.class))) {
            return super.bindService(service, connection, flags);
        }
        if (clidService == null) {
            clidService = Robolectric.buildService(ClidService.class).create().get();
        }
        final IBinder binder = clidService.onBind(service);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(component, binder);
            }
        });
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
    }
}
