/*
 * A ViewPager that never takes touches away from its children and swallows the touches it does
 * get, passing them only to a tap detector that notifies the listener.
 */
package com.evrerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes (pages change only by code or its tabs) and reports taps.
 */
public class SwipeDisabledViewPager extends ViewPager {

    public interface PagerOnClickListener {
        void onClick();
    }

    private final GestureDetector tapDetector;
    /**
     * May be null; taps are then still consumed but go unreported.
     */
    private PagerOnClickListener onClickListener;

    public SwipeDisabledViewPager(Context context) {
        this(context, null);
    }

    public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
                return true;
            }
        });
    }

    public void setOnclickListener(PagerOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves every touch with the child views, so the pager never starts a
        // drag from them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ViewPager's own touch handling is never called, so touches here cannot scroll
        // between pages.
        tapDetector.onTouchEvent(event);
        return true;
    }
}
