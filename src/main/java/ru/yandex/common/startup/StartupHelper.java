package ru.yandex.common.startup;

import android.content.Context;
import android.net.Uri;

/**
 * The startup call, which gives this installation its uuid.
 */
public class StartupHelper {

    /** Nothing is kept: each request carries all that the call needs. */
    public static void init(Context appContext) {
    }

    /** The startup request for the server under url, made with the library's version and clid. */
    public static String getRequest(String url, String appVersion, String clid) {
        Uri.Builder builder = Uri.parse(url + "startup").buildUpon()
                .appendQueryParameter("app_version", appVersion)
                .appendQueryParameter("app_platform", "android");
        if (clid != null) {
            builder.appendQueryParameter("clid", clid);
        }
        return builder.build().toString();
    }
}
