/*
 * Scales the drawable through an image matrix with no translation. Its top-left corner stays
 * pinned to the view, and any overflow is cut from the right or bottom. The scale is worked out
 * again each time the frame is set during layout, and setCroppingEnabled requests a layout to
 * apply it.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that fills its width and crops the bottom, so the top of a cover always shows. */
public class TopCropImageView extends AppCompatImageView {
    protected boolean mCroppingEnabled = true;

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field initializer has already run by this point, so cropping is on and the matrix
        // scale type is set from the start.
        if (mCroppingEnabled) setScaleType(ScaleType.MATRIX);
    }

    public void setCroppingEnabled(boolean enabled) {
        mCroppingEnabled = enabled;
        if (enabled) setScaleType(ScaleType.MATRIX);
        requestLayout();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        Drawable drawable = getDrawable();
        // Skips drawables with no positive intrinsic width, which would give a zero or negative
        // divisor.
        if (mCroppingEnabled && drawable != null && drawable.getIntrinsicWidth() > 0) {
            // Fits the width first; if that leaves the image shorter than the view, it fits the
            // height instead. A 100x200 drawable in a 300x400 view scales by 3 to 300x600, so the
            // bottom 200 px are cut. In a 300x900 view, 3 gives 600 < 900, so the scale becomes
            // 4.5.
            float scale = (float) (r - l) / drawable.getIntrinsicWidth();
            if (drawable.getIntrinsicHeight() * scale < b - t) scale = (float) (b - t) / drawable.getIntrinsicHeight();
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
