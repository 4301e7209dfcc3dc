package ru.yandex.common.clid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;

/**
 * The clids (partner ids) per identity and type: this application's own, from the meta-data of its
 * manifest ("identity:type" names, the clid as value), and those of the other installed
 * applications that carry the library, kept by ClidProvider. For each identity and type the
 * application with the highest version owns it; the bar is shown by the owner of
 * ("ru.yandex.searchplugin", CLID_BAR).
 */
public class ClidManager {

    public static final String TAG = "[YSearch:ClidManager]";
    public static final String CLID_STARTUP = "startup";
    public static final String CLID_BAR = "bar";
    public static final String[] CLID_TYPE = {CLID_STARTUP, CLID_BAR, "label"};

    public interface OnReadyStateListener {
        void onReadyState();
    }

    public interface OnMaxVersionApplicationChangedListener {
        void onMaxVersionApplicationChanged(String identity, String type, String application);
    }

    private static ClidManager instance;

    private final List<ClidItem> localClids = new ArrayList<ClidItem>();
    private final Map<String, String> maxVersionApplications = new HashMap<String, String>();
    private final List<OnReadyStateListener> readyListeners = new ArrayList<OnReadyStateListener>();
    private final List<OnMaxVersionApplicationChangedListener> maxVersionListeners =
            new ArrayList<OnMaxVersionApplicationChangedListener>();
    private volatile boolean ready = false;

    public static synchronized ClidManager getInstance() {
        if (instance == null) {
            instance = new ClidManager();
        }
        return instance;
    }

    public static boolean isInReadyState() {
        return getInstance().ready;
    }

    public static String getActiveBarApplication() {
        return getInstance().getMaxVersionApplication(ClidApplication.PACKAGE_SEARCHPLUGIN, CLID_BAR);
    }

    public synchronized void registerManifestClids() {
        Context context = ClidApplication.getAppContext();
        localClids.clear();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                for (String name : metaData.keySet()) {
                    int colon = name.lastIndexOf(':');
                    if (colon > 0) {
                        localClids.add(new ClidItem(name.substring(0, colon), name.substring(colon + 1),
                                context.getPackageName(), ClidApplication.getSearchlibVersionNumber(),
                                pi.firstInstallTime, String.valueOf(metaData.get(name))));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package is not found", e);
        }
        update();
    }

    public synchronized String getLocalClid(String identity, String type) {
        ClidItem item = getClidItem(identity, type);
        return item != null ? item.getClid() : null;
    }

    public synchronized ClidItem getClidItem(String identity, String type) {
        for (ClidItem item : localClids) {
            if (item.getIdentity().equals(identity) && item.getType().equals(type)) {
                return item;
            }
        }
        return null;
    }

    public synchronized List<ClidItem> getLocalClids() {
        return new ArrayList<ClidItem>(localClids);
    }

    public synchronized String getMaxVersionApplication(String identity, String type) {
        return maxVersionApplications.get(identity + ":" + type);
    }

    /**
     * Picks the owner of every identity and type again, from the local clids and ClidProvider's,
     * and tells the listeners of each owner that changed. The highest version wins; between equal
     * versions the application installed first.
     */
    public void update() {
        List<String[]> changes = new ArrayList<String[]>();
        synchronized (this) {
            List<ClidItem> all = new ArrayList<ClidItem>(localClids);
            all.addAll(ClidProvider.getInstance().getClids());
            Map<String, ClidItem> best = new HashMap<String, ClidItem>();
            for (ClidItem item : all) {
                String key = item.getIdentity() + ":" + item.getType();
                ClidItem current = best.get(key);
                if (current == null || item.getVersion() > current.getVersion()
                        || item.getVersion() == current.getVersion() && item.getTime() < current.getTime()) {
                    best.put(key, item);
                }
            }
            for (Map.Entry<String, ClidItem> entry : best.entrySet()) {
                String application = entry.getValue().getApplication();
                if (!application.equals(maxVersionApplications.put(entry.getKey(), application))) {
                    changes.add(new String[]{entry.getValue().getIdentity(), entry.getValue().getType(), application});
                }
            }
            maxVersionApplications.keySet().retainAll(best.keySet());
        }
        for (String[] change : changes) {
            for (OnMaxVersionApplicationChangedListener listener : copy(maxVersionListeners)) {
                listener.onMaxVersionApplicationChanged(change[0], change[1], change[2]);
            }
        }
    }

    /**
     * Called once the clids of every other application are known; the ready listeners are told on
     * the main thread.
     */
    void setReady() {
        ready = true;
        update();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnReadyStateListener listener : copy(readyListeners)) {
                    listener.onReadyState();
                }
            }
        });
    }

    public void addMaxVersionApplicationChangedListener(OnMaxVersionApplicationChangedListener listener) {
        synchronized (maxVersionListeners) {
            maxVersionListeners.add(listener);
        }
    }

    public void addOnReadyStateListener(OnReadyStateListener listener) {
        synchronized (readyListeners) {
            readyListeners.add(listener);
        }
    }

    public void removeOnReadyStateListener(OnReadyStateListener listener) {
        synchronized (readyListeners) {
            readyListeners.remove(listener);
        }
    }

    private static <T> List<T> copy(List<T> listeners) {
        synchronized (listeners) {
            return new ArrayList<T>(listeners);
        }
    }
}
