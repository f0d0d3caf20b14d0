/*
 * Gives every item the same fixed inset: the horizontal value on left and right, and the vertical
 * value on top and bottom.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardItemPaddingDecoration extends RecyclerView.ItemDecoration{

    private int mHorPadding;
    private int mVertPadding;

    public CardItemPaddingDecoration(int horPadding, int vertPadding) {
        mHorPadding = horPadding;
        mVertPadding = vertPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Insets of neighbours add up, so two stacked items end up twice the vertical padding
        // apart.
        outRect.set(mHorPadding, mVertPadding, mHorPadding, mVertPadding);
    }
}
