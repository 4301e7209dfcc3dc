/*
 * Calls Activity.overridePendingTransition by reflection, so the method is looked up at run time.
 * Where it cannot be found or invoked, the error is logged and nothing else happens.
 */
package ru.yandex.common.util;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Calls that older API levels lack, made by reflection.
 */
public class Reflect {

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        try {
            Method method = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
            method.invoke(activity, enterAnim, exitAnim);
        } catch (Exception e) {
            Log.e("Reflect", "overridePendingTransition is not available", e);
        }
    }
}
