package ru.yandex.news;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ru.yandex.ClidApplication;
import ru.yandex.common.clid.ClidManager;
import ru.yandex.common.clid.ClidProvider;
import ru.yandex.common.clid.ClidService;
import ru.yandex.common.clid.ClidServiceConnector;
import ru.yandex.common.startup.UuidProvider;
import ru.yandex.searchlib.LocationUtils;
import ru.yandex.searchlib.PreferencesManager;
import ru.yandex.searchlib.StatCollector;
import ru.yandex.searchlib.notification.NotificationPreferences;
import standin.SearchStandIn;

/**
 * The application as the tests' host runs it, on a phone with an sd card and with the library's
 * stand-in server running. Each test is a new process, so the library's singletons start empty.
 * Robolectric answers bindService without running the service; for this application's own
 * ClidService the host does what the system does: it creates the service once, hands it each bind
 * intent and connects the caller to its binder.
 */
public class TestNewsWidgetApplication extends NewsWidgetApplication {

    private static final Class<?>[] SINGLETONS = {ClidApplication.class, ClidManager.class, ClidProvider.class,
            ClidServiceConnector.class, NotificationPreferences.class, PreferencesManager.class,
            StatCollector.class, UuidProvider.class, LocationUtils.class};

    private ClidService clidService;

    @Override
    public void onCreate() {
        for (Class<?> singletons : SINGLETONS) {
            for (Field field : singletons.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            SearchStandIn.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The locator's host is reached through the stand-in, set as this machine's HTTP proxy;
        // requests to 127.0.0.1 go to it directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SearchStandIn.PORT));
        super.onCreate();
    }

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
