package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.Gravity;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Dimensions;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.Signature;
import com.evrerel.flagship.features.sections.model.Size;

/**
 * Page-builder grid math: a row is MAX_WIDTH_IN_UNITS units wide and each item gives its width in
 * units per screen size.
 */
public final class ModelHelper {

    public static final int MAX_WIDTH_IN_UNITS = 12;

    private ModelHelper() {
    }

    /**
     * The item's width for the screen size; a missing value takes the next smaller size's, and
     * no value at all gives the full row.
     */
    public static int getItemWidthInUnits(Item item, ScreenSize screenSize) {
        final Dimensions widths = item == null ? null : item.getWidths();
        if (widths == null) {
            return MAX_WIDTH_IN_UNITS;
        }
        final Integer[] bySize = {widths.getXSmall(), widths.getSmall(), widths.getMedium(), widths.getLarge(), widths.getXLarge()};
        final int start = screenSize == null ? ScreenSize.MEDIUM.ordinal() : screenSize.ordinal();
        for (int i = start; i >= 0; i--) {
            if (bySize[i] != null && bySize[i] > 0) {
                return Math.min(bySize[i], MAX_WIDTH_IN_UNITS);
            }
        }
        for (int i = start + 1; i < bySize.length; i++) {
            if (bySize[i] != null && bySize[i] > 0) {
                return Math.min(bySize[i], MAX_WIDTH_IN_UNITS);
            }
        }
        return MAX_WIDTH_IN_UNITS;
    }

    /**
     * Pixel offset of each unit boundary: units + 1 entries, the first 0 and the last width.
     */
    public static int[] getGridBorders(int width, int units) {
        final int[] borders = new int[units + 1];
        for (int i = 0; i <= units; i++) {
            borders[i] = Math.round((float) width * i / units);
        }
        return borders;
    }

    public static int getGravity(Alignment alignment) {
        if (alignment == null) {
            return Gravity.START;
        }
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }

    public static int getItemAlignment(Item item) {
        return item instanceof Feature ? getGravity(((Feature) item).getTextAlignment()) : Gravity.START;
    }

    /**
     * The multiplier for a headline size from the given float array, indexed by Size; 1 when the
     * size is missing or the array has no entry for it.
     */
    public static float getFontSizeMultiplier(Context context, Size size, int arrayResId) {
        if (size == null) {
            return 1f;
        }
        final TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        try {
            return size.ordinal() < array.length() ? array.getFloat(size.ordinal(), 1f) : 1f;
        } finally {
            array.recycle();
        }
    }

    public static boolean isEmpty(Signature signature) {
        return signature == null || (TextUtils.isEmpty(signature.getByLine())
                && TextUtils.isEmpty(signature.getSection()) && TextUtils.isEmpty(signature.getTimestamp()));
    }
}
