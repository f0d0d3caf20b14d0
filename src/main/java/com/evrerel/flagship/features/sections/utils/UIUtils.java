package com.evrerel.flagship.features.sections.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Density-independent pixels to whole pixels, rounded to the nearest.
     */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
