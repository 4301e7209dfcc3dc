/*
 * Runs an Android service that other processes can start or bind to, which refreshes clid data
 * and, on a preferences-update action, copies a bundle into a named preferences file. The start,
 * start-command and bind entry points all pass their intent to handleCommand. It asks the
 * connector for unknown clids when the update flag is set, applies preference bundles, then
 * schedules stopSelf after a delay. startToUpdate binds from the app context with a one-shot
 * connection, and the binder returns the locally known clids after triggering the same lookup.
 */
package ru.yandex.common.clid;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.notification.NotificationService;

public class ClidService extends Service {

    public static final String TAG = "[YSearch:ClidService]";

    public static final String KEY_UPDATE = "update";
    public static final String KEY_PREFERENCES = "preferences";
    public static final String KEY_APPLICATION = "application";
    public static final String KEY_BUNDLE = "bundle";
    public static final String ACTION_UPDATE_PREFERENCES = "ru.yandex.common.clid.update_preferences";

    /**
     * Replaced by a fresh instance in onCreate, so callers only ever receive the one created
     * there.
     */
    private ClidBinder binder = new ClidBinder();

    public static void startToUpdate() {
        Context context = ClidApplication.getAppContext();
        Intent intent = new Intent(context, ClidService.class);
        intent.putExtra(KEY_UPDATE, true);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // BIND_AUTO_CREATE creates the service if needed, and onBind then runs handleCommand with
        // this intent, so the update extra starts the clid lookup.
        context.bindService(intent, new ServiceBinder(), BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, getPackageName() + " onCreate!");
        binder = new ClidBinder();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, getPackageName() + " onDestroy!");
        // The provider's database is closed when the service ends, so later access goes through
        // the provider again.
        ClidProvider.getInstance().closeDatabase();
        super.onDestroy();
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        Log.d(TAG, getPackageName() + " ON START SERVICE!");
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(TAG, getPackageName() + " ON START COMMAND SERVICE!");
        handleCommand(intent);
        // START_NOT_STICKY means a killed process is not restarted just to redeliver this command;
        // handleCommand still tolerates a null intent.
        return START_NOT_STICKY;
    }

    private void handleCommand(final Intent intent) {
        Log.d(TAG, getPackageName() + " HANDLE COMMAND SERVICE!");
        if (intent != null && intent.getBooleanExtra(KEY_UPDATE, false)) {
            ClidServiceConnector.getInstance().getUnknownClids();
        }

        if (intent != null && ACTION_UPDATE_PREFERENCES.equals(intent.getAction())) {
            Log.d(TAG, getPackageName() + " START TO UPDATE PREFERENCES! ");

            String filename = intent.getStringExtra(KEY_PREFERENCES);
            String application = intent.getStringExtra(KEY_APPLICATION);
            Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
            // Only apps signed as this one may start the service (its permission in the manifest),
            // so the application named here is one of them.

            if (filename != null && bundle != null && ClidProvider.getInstance().isApplicationTrusted(application)) {
                new CommonPreferences(this, filename).updateFromBundle(bundle);
                NotificationService.maybeStartService();
            }
        }

        // Stop the service ten seconds after handling the command
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, getPackageName() + " STOP SELF! ");
                // stopSelf() without a start id stops the service even if later commands arrived
                // in the meantime; while clients stay bound, Android keeps it alive until they
                // unbind.
                ClidService.this.stopSelf();
            }
        }, 10000);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.d(TAG, getPackageName() + " onBind: " + intent.getAction());
        handleCommand(intent);
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d(TAG, getPackageName() + " onUnbind: " + intent.getAction());
        // Returning true asks Android to call onRebind for later binds after all clients left;
        // onRebind is not overridden, so those binds do not run handleCommand.
        return true;
    }

    public class ClidBinder extends IClidService.Stub {
        /**
         * Called on a binder thread of this process, not the main thread, when a remote client
         * invokes it.
         */
        public List<ClidItem> getClids() throws RemoteException {
            ClidServiceConnector.getInstance().getUnknownClids();
            return ClidManager.getInstance().getLocalClids();
        }
    }

    private static class ServiceBinder implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, ClidApplication.getAppContext().getPackageName() + " SELF SERVICE CONNECT: "
                    + className.getPackageName() + " " + className.getClassName());
            // Unbinding right after connecting means the binding only serves to create the service
            // and run handleCommand; the binder itself is never used here.
            ClidApplication.getAppContext().unbindService(this);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, ClidApplication.getAppContext().getPackageName() + " SELF SERVICE DICONNECT: "
                    + className.getPackageName() + " " + className.getClassName());
        }
    }
}
