/*
 * Decides whether the splash screen should be shown, using the last splash time, status code,
 * splash flag and notification flag read from NotificationPreferences. A stored splash time of
 * Long.MAX_VALUE marks a splash that was never shown. Otherwise isTimeout checks whether a given
 * calendar interval has passed since that time.
 */
package ru.yandex.searchlib;

import java.text.DateFormat;
import java.util.Calendar;

import ru.yandex.ClidApplication;
import ru.yandex.common.util.Log;
import ru.yandex.searchlib.notification.NotificationPreferences;

public class SplashManager {

    public static final String TAG = "[Y:SplashManager]";

    /**
     * Only static methods are used, so the private constructor blocks instances.
     */
    private SplashManager(){};

    private static final boolean isBackTimeout(){
        return isTimeout (Calendar.DATE, 1);
    }

    private static final boolean isNoTimeoutInAnotherApp(){
        return isTimeout (Calendar.DATE, 7);
    }

    private static final boolean isNoTimeout(){
        return isTimeout (Calendar.MONTH, 3);
    }

    private static final boolean isOffTimeout(){
        return isTimeout (Calendar.MONTH, 6);
    }

    public static boolean showSplash() {

        boolean show = false;

        // This first check only logs the last splash time; the decision starts below.
        if (NotificationPreferences.getSplashTime() == Long.MAX_VALUE){

            Log.d(TAG,"SPLASH WAS NOT SHOWN BEFORE");

        } else {

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(NotificationPreferences.getSplashTime());

            Log.d(TAG, "SPLASH LAST TIME SHOWN: " + DateFormat.getDateInstance().format(c.getTime()));
        }

        // While the splash is on, the first matching branch wins. The order is: never shown, then
        // status BACK after one day, then status NO after seven days when the last splash came
        // from a different package, then status NO after three months.
        if (NotificationPreferences.isSplashScreenOn()) {

            Log.d(TAG, "SPLASH STATUS CODE: " + NotificationPreferences.getNotificationStatusCode());

            if (NotificationPreferences.getSplashTime() == Long.MAX_VALUE){

                show = true;
                Log.d(TAG, "SHOW SPLASH FIRST TIME: " + NotificationPreferences.getSplashTime());

            } else if (NotificationPreferences.getNotificationStatusCode() == NotificationPreferences.NOTIFICATION_STATUS_CODE_BACK
                    && SplashManager.isBackTimeout()) {

                show = true;
                Log.d(TAG, "SHOW SPLASH BACK TIMEOUT: " + NotificationPreferences.getSplashTime());

            }else if (NotificationPreferences.getNotificationStatusCode() == NotificationPreferences.NOTIFICATION_STATUS_CODE_NO
                    && SplashManager.isNoTimeoutInAnotherApp()
                    && !ClidApplication.getAppContext().getPackageName().equals(NotificationPreferences.getLastSplashApplication())) {

                show = true;
                Log.d(TAG, "SHOW SPLASH NO TIMEOUT (ANOTHER APP): " + NotificationPreferences.getSplashTime());

            }else if (NotificationPreferences.getNotificationStatusCode() == NotificationPreferences.NOTIFICATION_STATUS_CODE_NO
                    && SplashManager.isNoTimeout()) {

                show = true;
                Log.d(TAG, "SHOW SPLASH NO TIMEOUT: " + NotificationPreferences.getSplashTime());

            }

        } else if (SplashManager.isOffTimeout() && !NotificationPreferences.getIsNotificationEnabled()) {

            // Reached when the splash is off: it is shown again only if six months have passed and
            // notifications are disabled.
            show = true;
            Log.d(TAG, "SHOW SPLASH OFF TIMEOUT: " + NotificationPreferences.getSplashTime());

        }

        return show;

    }

    private static final boolean isTimeout(int type, int count){

        // Adds count units of the given Calendar field to the last splash time and compares the
        // result with now. For a splash shown at time T, the call with (DATE, 1) returns true once
        // now is later than T plus one day.
        Calendar timeout = Calendar.getInstance();
        timeout.setTimeInMillis(NotificationPreferences.getSplashTime());

        timeout.add(type, count);

        Calendar now = Calendar.getInstance();

        if (timeout.before(now))
            return true;
        else
            return false;

    }
}
