/*
 * Tracks zoom in mScale and applies it through mMatrix. It starts at 1 with the normal scale type
 * and switches to a matrix on the first zoom. Pinches and double taps go through zoomBy, which
 * keeps the total between 1 and MAX_SCALE. Drags pan the matrix only while zoomed in, and
 * resetZoom returns to fit-centre. onTouchEvent feeds every event to both detectors.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view the reader can pinch to zoom, drag, and double tap to zoom in or back out. */
public class TouchImageView extends AppCompatImageView {
    protected static final float MAX_SCALE = 4f;
    protected final Matrix mMatrix = new Matrix();
    protected float mScale = 1f;
    protected ScaleGestureDetector mScaleDetector;
    protected GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the zoom: when zoomed in it resets, otherwise it doubles
                // the scale around the tap.
                if (mScale > 1f) resetZoom(); else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At scale 1 a drag is left unhandled, so the image does not move.
                if (mScale <= 1f) return false;
                // GestureDetector gives the distance as old minus new position, so it is negated
                // to follow the finger.
                mMatrix.postTranslate(-dx, -dy);
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    protected void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the total, then turns it back into a step. At scale 3, a factor of 2 targets 6,
        // which is clamped to 4, so the step applied is 4 / 3.
        float target = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
        factor = target / mScale;
        if (getScaleType() != ScaleType.MATRIX) {
            // Seeds the matrix with the current fit, so zooming starts from what is shown and not
            // from the raw drawable size.
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        mScale = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(mMatrix);
    }

    public void resetZoom() {
        mScale = 1f;
        mMatrix.reset();
        // FIT_CENTER ignores the image matrix; the next zoom copies the fitted matrix back in.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public boolean isZoomed() {
        return mScale > 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        // Always consumes the event so both detectors see the whole gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
