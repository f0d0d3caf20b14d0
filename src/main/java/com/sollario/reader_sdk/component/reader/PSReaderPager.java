/*
 * A ViewPager whose swiping can be switched off. While paging is off it neither intercepts nor
 * handles touch events, so they reach the child views.
 */
package com.sollario.reader_sdk.component.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The reader's page pager; paging can be switched off while something covers the pages. */
public class PSReaderPager extends ViewPager {
    protected boolean mPagingEnabled = true;

    public PSReaderPager(Context context) {
        super(context);
    }

    public PSReaderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPagingEnabled() { return mPagingEnabled; }
    public void setPagingEnabled(boolean enabled) { mPagingEnabled = enabled; }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paging is off, the pager never takes the gesture away from its children.
        if (!mPagingEnabled) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so ViewPager's own handling does not run while paging is off.
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
