/*
 * Small helpers that answer layout questions from the Context's resources. The device class comes
 * from a boolean resource, the orientation from the current configuration, and the screen size
 * from the display metrics converted to dp.
 */
package com.evrerel.adsinf.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.evrerel.adsinf.R;

public final class UIUtil {

    private UIUtil() {
    }

    public static boolean isPhone(Context context) {
        return context.getResources().getBoolean(R.bool.is_phone);
    }

    public static boolean isInPortrait(Context context) {
        // Any orientation other than landscape counts as portrait, including an undefined one.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The screen width (x) and height (y) in dp.
     */
    public static Point screenSizeInDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is pixels divided by density, then rounded: 1080 px at density 2.625 gives 411
        // dp.
        return new Point(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }
}
