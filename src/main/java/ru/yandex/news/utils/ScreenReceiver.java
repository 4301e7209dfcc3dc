/*
 * Handles screen on and off broadcasts. Screen-on is forwarded as the app's own ACTION_SCREEN_ON.
 * Screen-off stops and clears the small widget's shared switch timer.
 */
package ru.yandex.news.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.yandex.news.WidgetSmall;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent receiverIntent = new Intent();

        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            receiverIntent.setAction(Actions.ACTION_SCREEN_ON);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Log.d(WidgetSmall.TAG, "android.intent.action.SCREEN_OFF");
            // The static timer is cancelled, purged and then set to null, so later code sees no
            // timer and can create a new one.
            if (WidgetSmall.newsSwitchTimer != null) {
                WidgetSmall.newsSwitchTimer.cancel();
                WidgetSmall.newsSwitchTimer.purge();
                WidgetSmall.newsSwitchTimer = null;
            }
        }

        // The broadcast is sent in both cases; on screen-off the intent has no action set.
        context.sendBroadcast(receiverIntent);
    }
}
