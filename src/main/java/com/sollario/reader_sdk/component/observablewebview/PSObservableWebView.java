/*
 * A WebView that passes scroll changes to a listener, can pin vertical scroll at the top, can
 * swallow touches, and reports the horizontal scroll range. The range goes to its listener after
 * every size change and when forceCalculate is called. The two callbacks and two flags are all
 * optional and set through setters.
 */
package com.sollario.reader_sdk.component.observablewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/** A WebView that reports its scrolling, can block touches or vertical scrolling, and reports its content width. */
public class PSObservableWebView extends WebView {
    public interface OnScrollChangedCallback {
        void onScroll(int scrollX, int scrollY, int oldX, int oldY);
    }

    public interface OnRecalculatedScrollCallback {
        void onRecalculated(int scrollWidth);
    }

    protected OnScrollChangedCallback mOnScrollChangedCallback;
    protected OnRecalculatedScrollCallback mOnRecalculatedScrollCallback;
    protected boolean mShouldBlockTouch;
    protected boolean mDisableVerticalScroll;

    public PSObservableWebView(Context context) {
        this(context, null);
    }

    public PSObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) { mOnScrollChangedCallback = callback; }
    public void setOnRecalculatedScrollCallback(OnRecalculatedScrollCallback callback) { mOnRecalculatedScrollCallback = callback; }
    public void setShouldBlockTouch(boolean block) { mShouldBlockTouch = block; }
    public boolean shouldBlockTouch() { return mShouldBlockTouch; }
    public void setDisableVerticalScroll(boolean disable) { mDisableVerticalScroll = disable; }

    /** Tells the recalculation listener the current width of the scrollable content. */
    public void forceCalculate() {
        // Does nothing without a listener. Otherwise it passes computeHorizontalScrollRange, the
        // full width of the content, which can exceed the view's own width.
        if (mOnRecalculatedScrollCallback != null) mOnRecalculatedScrollCallback.onRecalculated(computeHorizontalScrollRange());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // With vertical scrolling off, any move off row 0 is undone before super and the listener
        // run. From (40, 120), scrollTo(40, 0) sets the offset back, and View.scrollTo calls
        // onScrollChanged again, which then reports (40, 0).
        if (mDisableVerticalScroll && t != 0) {
            scrollTo(l, 0);
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs only after super, and never for a move that was just snapped back.
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Runs after super so the range is measured at the new size.
        forceCalculate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the event handled, so the WebView never scrolls, zooms or clicks
        // while blocking is on.
        if (mShouldBlockTouch) return true;
        return super.onTouchEvent(event);
    }
}
