/*
 * Smooth scroller that, for horizontal scrolls, moves the target view so its centre lines up with
 * the centre of the scroll area.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public abstract class CenteredSmoothScroller extends LinearSmoothScroller {
    public CenteredSmoothScroller(Context context) {
        super(context);
    }

    /**
     * 2 is none of LinearSmoothScroller's snap values (-1, 0, 1), so calculateDtToFit can tell it
     * apart.
     */
    private static final int SNAP_TO_CENTER = 2;

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_CENTER;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (snapPreference == SNAP_TO_CENTER) {
            // Box 0..1000 and view 600..800 give (1000 - 1400) / 2 = -200, which moves the view
            // centre from 700 to 500; integer division truncates odd sums.
            int diff = (boxStart + boxEnd) - (viewStart + viewEnd);
            return diff / 2;
        }
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }
}
