/*
 * Display helpers for parsing dp strings, converting dp to whole pixels and reading the screen
 * width.
 */
package com.cyterex.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int referenceWidth = 480;
    public static int referenceHeight = 320;

    /**
     * Strips dp if present, otherwise dip, then parses: 12dp gives 12.0 and 8dip gives 8.0; any
     * other text throws NumberFormatException.
     */
    public static float parseDp(String value) {
        if (value.indexOf("dp") != -1)
            value = value.replace("dp", "");
        else
            value = value.replace("dip", "");
        return Float.parseFloat(value);
    }

    public static int dpToPx(float dp, Resources resources) {
        // The cast truncates: 10 dp at density 1.5 gives 15, and 3 dp gives 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
