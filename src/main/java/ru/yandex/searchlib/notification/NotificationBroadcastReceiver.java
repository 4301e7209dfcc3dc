/*
 * Logs each received broadcast with the app's package name and its action, adding a line for
 * boot-completed and external-applications-available, then asks NotificationService to start if it
 * should.
 */
package ru.yandex.searchlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.yandex.common.util.Log;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "[YSearchLib:NotificationBroadcastReceiver]";

    public static final String MAX_VERSION_PACKAGE_ACTION =
            "ru.yandex.search.max_version";
    public static final String MAX_VERSION_PACKAGE_EXTRA =
            MAX_VERSION_PACKAGE_ACTION + ".extra";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, context.getPackageName()+" onReceive");

        if (intent != null) {
            Log.d(TAG, context.getPackageName()+" RECEIVE ACTION: " + intent.getAction());
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, context.getPackageName()+" ACTION_BOOT_COMPLETED");
        }
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction())) {
            Log.d(TAG, context.getPackageName()+" ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
        }

        // Reached for every action, not just the two checked above; those checks only add log
        // lines.
        NotificationService.maybeStartService();
    }
}
