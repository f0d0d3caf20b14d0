/*
 * Base for small reader views: each constructor calls init, which inflates getLayout() into this
 * FrameLayout when it is nonzero and then calls initView for subclass setup. Visibility is the
 * only show or hide state: showView sets VISIBLE, hideView sets GONE, and isShowing is true only
 * for VISIBLE.
 */
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/** A self-contained view of the reader (font adjuster, page prompt): inflates getLayout() and can be shown or hidden. */
public class BasicComponentView extends FrameLayout {
    protected Context mContext;
    protected View rootView;

    public BasicComponentView(Context context) {
        super(context);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BasicComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from the superclass constructor, so overrides of getLayout and initView run before a
     * subclass's own field initializers and must not rely on them.
     */
    protected void init(Context context) {
        mContext = context;
        // Attached to this view, so rootView is this view itself; with a zero layout it stays
        // null.
        if (getLayout() != 0) rootView = LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    /**
     * Zero means nothing is inflated; subclasses return their layout resource.
     */
    protected int getLayout() {
        return 0;
    }

    /**
     * Hook for subclasses to find views and wire listeners after inflation.
     */
    protected void initView() {
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    /**
     * Drops only the context reference; the view stays attached and usable for visibility changes.
     */
    public void onDestroy() {
        mContext = null;
    }
}
