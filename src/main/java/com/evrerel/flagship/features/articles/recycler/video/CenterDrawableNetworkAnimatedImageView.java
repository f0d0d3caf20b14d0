/*
 * Draws an optional extra drawable centred in the padded content area, on top of whatever the
 * superclass image view draws. Constructor attributes can supply the drawable and its initial
 * visibility. onLayout recomputes the drawable's bounds from the measured size, and onDraw paints
 * it after the superclass. The setters invalidate only the drawable's own area, using a posted
 * invalidate when called off the main thread. A view too small for the icon clears the visibility
 * flag, and the flag stays off until setShowCenterDrawable(true) is called.
 */
package com.evrerel.flagship.features.articles.recycler.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;

import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

/**
 * This object add centerDrawableSrc & showCenterDrawable as custom params, an alternative to layering a image
 * view inside another layout. This view set the starting bounds for the drawable based on measurement at runtime.
 */

public class CenterDrawableNetworkAnimatedImageView extends NetworkAnimatedImageView {
    /**
     * Stays null until a drawable is set from attributes or through setCenterDrawable; while null,
     * nothing extra is drawn or laid out.
     */
    private Drawable centerDrawable = null;
    /**
     * Both this flag and a non-null drawable are required before the drawable is painted.
     */
    private boolean showCenterDrawable = false;

    public CenterDrawableNetworkAnimatedImageView(Context context) {
        super(context);
        init(null);
    }

    public CenterDrawableNetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * The attribute set is null for the code-only constructor, so attributes are read only when
     * the view is inflated; the TypedArray must be recycled after reading.
     */
    private void init(AttributeSet attributeSet) {
        Context context = getContext();
        if (attributeSet != null) {
            TypedArray styledAttributeArray = context.obtainStyledAttributes(attributeSet,
                    R.styleable.CenterDrawableNetworkAnimatedImageView, 0, 0);

            if (styledAttributeArray.hasValue(R.styleable.CenterDrawableNetworkAnimatedImageView_centerDrawableSrc)) {
                // At construction the view has no size yet, so this call skips computing bounds
                // and leaves that to onLayout.
                setCenterDrawable(styledAttributeArray.getDrawable(R.styleable
                        .CenterDrawableNetworkAnimatedImageView_centerDrawableSrc));
            }
            // Defaults to hidden when the attribute is absent.
            showCenterDrawable = styledAttributeArray.getBoolean(R.styleable
                    .CenterDrawableNetworkAnimatedImageView_showCenterDrawable, false);
            styledAttributeArray.recycle();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (centerDrawable != null) {
            findCenterDrawableBounds();
        }
    }

    /**
     * Centres the intrinsic size inside the padding; e.g. a 100x60 view with no padding and a
     * 24x24 icon gives left (100-24)/2=38 and top (60-24)/2=18, so the bounds are (38,18,62,42).
     * Odd leftovers round down because of integer division.
     */
    private void findCenterDrawableBounds() {
        int iconWidth = centerDrawable.getIntrinsicWidth();
        int iconHeight = centerDrawable.getIntrinsicHeight();

        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Hide it if the view is smaller than the icon.
        if (availableHeight < iconHeight || availableWidth < iconWidth) {
            // The early return leaves the previous bounds in place.
            showCenterDrawable = false;
            return;
        }

        int top = getPaddingTop() + ((availableHeight - iconHeight) / 2);
        int left = getPaddingLeft() + ((availableWidth - iconWidth) / 2);
        centerDrawable.setBounds(left, top, left + iconWidth, top + iconHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCenterDrawable && centerDrawable != null) {
            centerDrawable.draw(canvas);
        }
    }

    /**
     * Set to true to display the center vector. The center drawable's area will be redrawn.
     */
    public void setShowCenterDrawable(boolean show) {
        // Does nothing when the value is unchanged, which avoids a needless redraw.
        if (showCenterDrawable != show) {
            showCenterDrawable = show;
            invalidateCenterDrawable();
        }
    }

    /**
     * Empty bounds mean no layout has placed the drawable yet, so there is no area to redraw.
     */
    private void invalidateCenterDrawable() {
        if (centerDrawable == null || centerDrawable.getBounds().isEmpty()) {
            return;
        }

        // On the main thread, invalidateSelf reaches this view through the callback set in
        // setCenterDrawable; from other threads only postInvalidate may be used.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            centerDrawable.invalidateSelf();
        } else {
            Rect dirty = getDirtyBounds(centerDrawable);
            if (!dirty.isEmpty()) {
                postInvalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
            }
        }
    }

    private Rect getDirtyBounds(Drawable drawable) {
        return drawable.getDirtyBounds();
    }

    /**
     * Invalidates the current drawable's area before the swap and the new one's area after it, so
     * both regions are redrawn; the argument must be non-null because setCallback is called on it.
     */
    public void setCenterDrawable(Drawable drawable) {
        if (centerDrawable != drawable) {
            invalidateCenterDrawable();
            drawable.setCallback(this);
            centerDrawable = drawable;
            // Bounds can only be computed once the view has a size; otherwise onLayout computes
            // them later.
            if (getHeight() > 0 && getWidth() > 0) {
                findCenterDrawableBounds();
            }
            invalidateCenterDrawable();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting the centre drawable here lets its invalidateSelf calls trigger a redraw of
        // this view.
        return drawable == centerDrawable || super.verifyDrawable(drawable);
    }
}
