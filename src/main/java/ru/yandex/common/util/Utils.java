/*
 * Checks a permission by asking the package manager about this application's own package name, and
 * is true only for PERMISSION_GRANTED.
 */
package ru.yandex.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** Whether this application holds the permission. */
    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
