/*
 * Converts density-independent pixels to pixels, and shows a TextView with given text or hides it
 * (GONE) when the text is null or empty.
 */
package com.obbetro.commonutils.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class UiHelper {
    /**
     * Scales by display density, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    public static float convertFromDpToPx(Resources r, int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    
    public static void setTextForViewOrGone(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
