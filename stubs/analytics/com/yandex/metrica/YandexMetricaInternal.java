/*
 * Stand-in for the analytics SDK's identifiers: the device's ANDROID_ID, and a uuid made from it.
 */
package com.yandex.metrica;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public final class YandexMetricaInternal {

    private YandexMetricaInternal() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUuId(Context context) {
        return UUID.nameUUIDFromBytes(String.valueOf(getDeviceId(context)).getBytes()).toString().replace("-", "");
    }
}
