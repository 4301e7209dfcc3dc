package ru.yandex.common.clid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;

/**
 * Finds the applications that answer the CLIDABLE action, binds their ClidService and keeps what
 * getClids gives in ClidProvider. Once no application is left to ask, ClidManager is ready.
 */
public class ClidServiceConnector {

    public static final String TAG = "[YSearch:ClidServiceConnector]";
    private static ClidServiceConnector instance;
    private final Set<String> pending = new HashSet<String>();

    public static synchronized ClidServiceConnector getInstance() {
        if (instance == null) {
            instance = new ClidServiceConnector();
        }
        return instance;
    }

    public static List<String> getAllClidablePackages() {
        Context context = ClidApplication.getAppContext();
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                new Intent(ClidBroadcastReceiver.ACTION_CLIDABLE), 0)) {
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /** Asks each other clidable application whose clids are not kept yet. */
    public synchronized void getUnknownClids() {
        Context context = ClidApplication.getAppContext();
        Set<String> known = new HashSet<String>();
        for (ClidItem item : ClidProvider.getInstance().getClids()) {
            known.add(item.getApplication());
        }
        for (final String application : getAllClidablePackages()) {
            if (application.equals(context.getPackageName()) || known.contains(application)
                    || pending.contains(application)) {
                continue;
            }
            Intent intent = new Intent().setComponent(new ComponentName(application, ClidService.class.getName()));
            if (context.bindService(intent, new Connection(application), Context.BIND_AUTO_CREATE)) {
                pending.add(application);
            }
        }
        if (pending.isEmpty()) {
            ClidManager.getInstance().setReady();
        }
    }

    private synchronized void done(String application) {
        pending.remove(application);
        if (pending.isEmpty()) {
            ClidManager.getInstance().setReady();
        }
    }

    private class Connection implements ServiceConnection {
        private final String application;

        Connection(String application) {
            this.application = application;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                List<ClidItem> clids = IClidService.Stub.asInterface(service).getClids();
                ClidProvider.getInstance().setApplicationClids(application, clids);
            } catch (RemoteException e) {
                Log.e(TAG, "Clids of " + application + " are not read", e);
            }
            ClidApplication.getAppContext().unbindService(this);
            done(application);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            done(application);
        }
    }
}
