/*
 * Static helpers that look up a theme attribute and return it as a dimension, a resource id or a
 * drawable, recycling each TypedArray after reading it.
 */
package com.obbetro.commonutils.res;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class ResourceHelper {

    public static float resolveTextSize(Resources resources, Resources.Theme theme, int resId, int defValueResId) {
        TypedArray a = theme.obtainStyledAttributes(new int[] { resId });
        // -1 marks an attribute the theme does not set; the default dimension resource is then
        // used, truncated to whole pixels by getDimensionPixelOffset.
        float d = a.getDimension(0, -1);
        if (d == -1) d = resources.getDimensionPixelOffset(defValueResId);
        a.recycle();
        return d;
    }
    
    public static int resolveResourceId(Resources.Theme theme, int attrResId) {
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(attrResId, tv, true/*resolveRef*/);
        return tv.resourceId;
    }
    
    public static Drawable resolveDrawable(Resources.Theme theme, int resId) {
        TypedArray a = theme.obtainStyledAttributes(new int[] {resId});
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }
}
