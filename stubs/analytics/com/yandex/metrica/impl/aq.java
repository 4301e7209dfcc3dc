/*
 * Stand-in for the analytics SDK's string check that MetricaContentProvider calls.
 */
package com.yandex.metrica.impl;

import android.text.TextUtils;

public final class aq {

    /** True for a null or empty string. */
    public static boolean a(String s) {
        return TextUtils.isEmpty(s);
    }
}
