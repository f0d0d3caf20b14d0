/*
 * A FrameLayout that derives an exact height from its width and a stored aspect ratio whenever the
 * width is constrained. It then measures its children against that exact size. The ratio comes
 * from the aspectRatio attribute or from setAspectRatio, which requests layout only when the value
 * changes.
 */
package com.evrerel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height follows its width by the aspect ratio (width / height). A ratio of 0 or
 * less measures like a plain FrameLayout.
 */
public class ProportionalLayout extends FrameLayout {

    private float aspectRatio;

    public ProportionalLayout(Context context) {
        this(context, null);
    }

    public ProportionalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProportionalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalLayout, defStyleAttr, 0);
        aspectRatio = a.getFloat(R.styleable.ProportionalLayout_aspectRatio, 0);
        a.recycle();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width gives no size to derive a height from, so the frame measures
        // normally.
        if (aspectRatio > 0 && widthMode != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The ratio applies to the area inside the padding. For example, 400 px wide with 20
            // px of horizontal padding and a ratio of 1.5 gives 380 / 1.5 = 253.3. That rounds to
            // 253, and 10 px of vertical padding makes 263 px.
            int height = Math.round((width - getPaddingLeft() - getPaddingRight()) / aspectRatio)
                    + getPaddingTop() + getPaddingBottom();
            // Both specs are forced to EXACTLY, so the parent's height limit is ignored.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
