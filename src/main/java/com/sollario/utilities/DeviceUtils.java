/*
 * Reads screen density, pixel size and smallest width from the context's resources, so callers can
 * scale values and tell phones from tablets.
 */
package com.sollario.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static float getScreenDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isPhone(Context context) {
        // A null context counts as a phone; otherwise a smallest width under 600 dp, e.g. 411,
        // means phone and 800 means not.
        return context == null || context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
