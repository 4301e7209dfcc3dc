/*
 * Reports whether the device's API level is at least Honeycomb (11) or at least Ice Cream Sandwich
 * (14).
 */
package com.obbetro.commonutils.os;

import android.os.Build;

public class VersionHelper {

    public static boolean isHoneycombAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    public static boolean isICSAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
