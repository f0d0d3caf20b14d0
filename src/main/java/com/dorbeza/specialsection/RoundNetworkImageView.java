/*
 * Draws the downloaded image clipped to a rounded rectangle. The radius is fixed at construction,
 * and each onDraw rebuilds the clip path from the current size, clips, lets NetworkImageView draw,
 * then restores the canvas.
 */
package com.dorbeza.specialsection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lorvalor.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn with rounded corners.
 */
public class RoundNetworkImageView extends NetworkImageView {
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private final float mRadius;

    public RoundNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, so a density of 2.0 gives a 16 px radius.
        mRadius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        // The reused path is reset first, or each frame would add another rectangle to it.
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
        // save/restore keeps the clip confined to this view's own drawing.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
