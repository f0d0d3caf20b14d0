/*
 * Turns vertical RecyclerView scroll deltas into onHide and onShow calls. It adds dy only while
 * moving in the direction that would change the state (down while visible, up while hidden), and a
 * scroll the other way leaves the running total untouched. Once the total passes 20 pixels, the
 * callback fires, the flag flips and the total resets.
 */
package com.dorbeza.specialsection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Just an extension of RecyclerView.OnScrollListener
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this call's dy is added, so the callback fires one call late: with
        // dy 15 then 10, the total reaches 25 on the second call and onHide fires on the third.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onShow();

    public abstract void onHide();
}
