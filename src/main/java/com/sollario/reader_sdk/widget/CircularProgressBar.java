/*
 * Draws a light gray track ring and, over it, a dark gray arc whose sweep is progress / max of a
 * full circle, starting at the top. Progress is clamped into 0..max and max is kept at least 1,
 * and each setter calls invalidate so the next onDraw shows the new value. Both rings share one
 * stroke width of 3 dp, and the drawn oval is inset so the stroke stays inside the padding.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with progress / max, as a download goes. */
public class CircularProgressBar extends View {
    protected final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mBounds = new RectF();
    protected float mProgress;
    protected int mMax = 100;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, e.g. density 2 gives a 6 px stroke.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);
    }

    public void setColor(int color) {
        // Only the progress arc changes colour; the track stays light gray.
        mProgressPaint.setColor(color);
        invalidate();
    }

    public Number getProgress() { return mProgress; }

    public void setProgress(Number progress) {
        // Clamped against the current max, e.g. with max 100, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0f, Math.min(progress.floatValue(), mMax));
        invalidate();
    }

    public int getMax() { return mMax; }

    public void setMax(int max) {
        // Kept at least 1 so onDraw never divides by zero.
        mMax = Math.max(1, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset on every side because a stroke is centered on its path.
        float inset = mProgressPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // -90 degrees starts at twelve o'clock; progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(mBounds, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
