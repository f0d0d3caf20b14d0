/*
 * Sets each item's insets from its column. getItemOffsets gets the column, and the number of
 * columns the item covers, from a grid or staggered layout; other layouts count as one column. It
 * splits itemSpacing between left and right, then asks the two spacing methods, via isFirstRow,
 * for top and bottom. Neighbouring insets add up to exactly itemSpacing despite integer division,
 * because both come from the same product.
 */
package com.sollario.psreadersdk.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even spacing between the items of a list or grid: itemSpacing between columns, verticalSpacing
 * between rows, and with includeEdge the same spacing around the outside. With multiSpanItems the
 * grid's span size lookup places items that cover several columns.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    protected int mItemSpacing;
    protected int mVerticalSpacing;
    protected boolean mIncludeEdge;
    protected boolean mMultiSpanItems;

    public ItemOffsetDecoration(int itemSpacing, int verticalSpacing, boolean includeEdge) {
        this(itemSpacing, verticalSpacing, includeEdge, false);
    }

    public ItemOffsetDecoration(int itemSpacing, int verticalSpacing, boolean includeEdge, boolean multiSpanItems) {
        mItemSpacing = itemSpacing;
        mVerticalSpacing = verticalSpacing;
        mIncludeEdge = includeEdge;
        mMultiSpanItems = multiSpanItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item with no adapter position, such as one being removed, keeps whatever outRect
        // already holds.
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = getSpanCount(parent);
        int column = 0;
        int spanSize = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) lm).getSpanSizeLookup();
            // The lookup gives the real column when earlier items cover several columns: with 3
            // columns and item 0 spanning 2, item 1 is in column 2, where position % spanCount
            // would say 1.
            if (mMultiSpanItems) {
                column = lookup.getSpanIndex(position, spanCount);
                spanSize = lookup.getSpanSize(position);
            } else {
                column = position % spanCount;
            }
        } else if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            column = lp.getSpanIndex();
            // A full-span item covers every column, so its right inset is measured from the far
            // edge.
            spanSize = lp.isFullSpan() ? spanCount : 1;
        }
        // E.g. spacing 12 over 3 columns gives left/right 12/4, 8/8 and 4/12: 12 at the outer
        // edges and 4+8 between items.
        if (mIncludeEdge) {
            outRect.left = mItemSpacing - column * mItemSpacing / spanCount;
            outRect.right = (column + spanSize) * mItemSpacing / spanCount;
        } else {
            // Same example: 0/8, 4/4 and 8/0, so no outer space and 8+4 between items.
            outRect.left = column * mItemSpacing / spanCount;
            outRect.right = mItemSpacing - (column + spanSize) * mItemSpacing / spanCount;
        }
        // Either way one verticalSpacing separates rows; with edges it also sits above the first
        // row and below every item.
        outRect.top = getTopSpacingForItem(position, parent);
        outRect.bottom = getBottomSpacingForItem(position, parent);
    }

    /**
     * No parent, or a layout that is neither grid kind, counts as one column.
     */
    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent != null ? parent.getLayoutManager() : null;
        if (lm instanceof GridLayoutManager) return ((GridLayoutManager) lm).getSpanCount();
        if (lm instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager) lm).getSpanCount();
        return 1;
    }

    /**
     * Without multiSpanItems, the first spanCount positions form the first row. With it on a grid,
     * the span group index decides, so if item 0 spans all columns, item 1 is already in the
     * second row.
     */
    protected boolean isFirstRow(int position, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        RecyclerView.LayoutManager lm = parent != null ? parent.getLayoutManager() : null;
        if (mMultiSpanItems && lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        }
        return position < spanCount;
    }

    /** Space above the item: the row spacing, or nothing above the first row without edges. */
    protected int getTopSpacingForItem(int position, RecyclerView parent) {
        if (isFirstRow(position, parent)) {
            return mIncludeEdge ? mVerticalSpacing : 0;
        }
        return mIncludeEdge ? 0 : mVerticalSpacing;
    }

    /** Space below the item: the row spacing when edges are included. */
    protected int getBottomSpacingForItem(int position, RecyclerView parent) {
        return mIncludeEdge ? mVerticalSpacing : 0;
    }
}
