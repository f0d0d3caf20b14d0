/*
 * Draws evenly spaced dots across the middle of the view, colouring the dot at mCurrentPage with
 * the highlight colour, and maps a finger lift back to the nearest dot index. setup() gives the
 * page count, current index and listener, and hides the view for one page or fewer. The setters
 * only store a value and call invalidate(), so onDraw repaints. Drawing and touch both use
 * getStartX(), so a tap is tested against the same positions the dots are drawn at.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of dots, one per page, the current one highlighted; tapping a dot picks that page. */
public class DotProgressBar extends View {
    public interface OnDotClickedListener {
        void onDotClicked(int page);
    }

    protected final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mDotColour = Color.LTGRAY;
    protected int mHighlightColour = Color.DKGRAY;
    protected int mCurrentPage;
    protected int mPageCount;
    protected float mDotRadius;
    protected float mDotSpacing;
    protected OnDotClickedListener mListener;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and spacing are fixed in dp and converted to pixels. At density 2 the radius is 6
        // px and the dots sit 24 px apart, centre to centre.
        float density = getResources().getDisplayMetrics().density;
        mDotRadius = 3 * density;
        mDotSpacing = 12 * density;
    }

    public void setup(int currentPage, int pageCount, OnDotClickedListener listener) {
        mCurrentPage = currentPage;
        mPageCount = pageCount;
        mListener = listener;
        setVisibility(pageCount > 1 ? VISIBLE : GONE);
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    public void setDotHighlightColour(int colour) {
        mHighlightColour = colour;
        invalidate();
    }

    public void setDotColour(int colour) {
        mDotColour = colour;
        invalidate();
    }

    protected float getStartX() {
        // Centres the row. With width 200, 5 pages and spacing 24, the row spans 4 * 24 = 96, so
        // the first dot sits at (200 - 96) / 2 = 52.
        return (getWidth() - (mPageCount - 1) * mDotSpacing) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = getStartX();
        float y = getHeight() / 2f;
        for (int i = 0; i < mPageCount; i++) {
            mDotPaint.setColor(i == mCurrentPage ? mHighlightColour : mDotColour);
            canvas.drawCircle(startX + i * mDotSpacing, y, mDotRadius, mDotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener or no pages, touches get the default View handling.
        if (mListener == null || mPageCount < 1) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Rounds to the nearest dot centre. A lift at x = 90 with startX 52 and spacing 24
            // gives round(1.58) = 2. Lifts far outside the row give an index outside
            // 0..mPageCount-1 and are ignored.
            int page = Math.round((event.getX() - getStartX()) / mDotSpacing);
            if (page >= 0 && page < mPageCount) {
                mListener.onDotClicked(page);
                performClick();
            }
        }
        // Claiming the gesture from ACTION_DOWN onward is what makes the ACTION_UP reach this
        // method.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void onDestroy() {
        // Dropping the listener sends later touches back to the default handling and stops this
        // view holding on to it.
        mListener = null;
    }
}
