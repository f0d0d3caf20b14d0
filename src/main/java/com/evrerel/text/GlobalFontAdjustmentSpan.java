package com.evrerel.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;

/**
 * Scales text by the reader's chosen font size. Set after the appearance span, so it scales the
 * size that span set.
 */
public class GlobalFontAdjustmentSpan extends MetricAffectingSpan {

    /**
     * The multiplier in use for every span of this type; 1 is the normal size.
     */
    public static float fontSizeAdjustment = 1f;

    /**
     * Stores the new multiplier and lays the given view out again.
     */
    public static void onTextSizeChanged(float adjustment, View view) {
        fontSizeAdjustment = adjustment;
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        updateMeasureState(ds);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTextSize(ds.getTextSize() * fontSizeAdjustment);
    }
}
