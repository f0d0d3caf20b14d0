package com.dorbeza.specialsection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * SelectivelyBoundedViewPager is a ViewPager that can be manually configured
 * to consume edge scroll gestures. This allows the developer to make the ViewPager
 * swipeable as usual but make viewpagers nested inside of it swipe independently
 * after you swipe passed the outer ViewPager's starting page item.
 */
public class SelectivelyBoundedViewPager extends ViewPager {

  /**
   * Public constructor has same signature as ViewPager's
   * @param context
   */
  public SelectivelyBoundedViewPager(Context context) {
    super(context);
  }

  /**
   * Public constructor has same signature as ViewPager's
   * @param context
   * @param attrs
   */
  public SelectivelyBoundedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * When true, the pager neither scrolls nor takes touches, so nested pagers receive every swipe;
   * the default false keeps normal ViewPager behavior.
   */
  boolean mConsumeEdgeScroll = false;

  /**
   * Set a flag to determine whether the ViewPager should hog edge scroll events
   *
   * @param consumeEdgeScroll
   */
  public void setConsumeEdgeScroll(boolean consumeEdgeScroll) {
    this.mConsumeEdgeScroll = consumeEdgeScroll;
  }

  /**
   * Determines whether the ViewPager can be scrolled horizontally based on the state of
   * mConsumeEdgeScroll
   */
  @Override
  public boolean canScrollHorizontally(int direction) {
    // Reporting no horizontal scroll makes other views treat this pager as unscrollable in both
    // directions.
    if (mConsumeEdgeScroll) {
      return false;
    }
    return super.canScrollHorizontally(direction);
  }

  /**
   * Determines whether the ViewPager should handle the current touch event based on the state of
   * mConsumeEdgeScroll
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!mConsumeEdgeScroll) {
      return super.onTouchEvent(ev);
    }

    // Returning false declines the gesture, so it passes on to other views.
    return false;
  }
  /**
   * Determines whether the ViewPager should intercept the current touch event based on the state of
   * mConsumeEdgeScroll
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!mConsumeEdgeScroll) {
      return super.onInterceptTouchEvent(ev);
    }

    // Never intercepting leaves every touch with the child views.
    return false;
  }
}
