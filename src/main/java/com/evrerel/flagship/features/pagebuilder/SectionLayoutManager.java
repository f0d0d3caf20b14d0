/*
 * Lays out page-builder cells at absolute positions taken from the adapter's cell list, moving
 * them all by one vertical offset instead of stacking views one after another. Every real layout
 * pass and every scroll goes through fill. fill picks an anchor (a pending scrollToPosition
 * target, a restored SavedState, or the first visible child), corrects and clamps the shared
 * offset, scraps the attached views and re-adds only cells whose rectangles meet the viewport.
 * When a view measures taller or shorter than its stored cell, later cells in the list are shifted
 * so the change carries down the page. Saved state holds the anchor's position, top, offset and
 * cell id, and is applied on the next fill.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.pagebuilder.holders.StyleHolder;
import com.evrerel.flagship.features.sections.model.Item;

import java.util.List;

/**
 * A cell's screen y is its stored top plus offset, so offset is zero at the top of the page and
 * grows negative as the page scrolls down.
 */
public class SectionLayoutManager extends RecyclerView.LayoutManager {
    private final RecyclerView recyclerView;
    private final SectionLayoutView.Adapter adapter;
    /**
     * Extra space below the lowest cell, used both when clamping offset and when limiting downward
     * scroll, so the page can scroll that far past its last cell.
     */
    private int bottomItemHeithOffset;

    /**
     * True only when adapter position 0 is attached and its top sits exactly at y 0; once the
     * first item has been recycled it returns false.
     */
    public boolean isAtTop() {
        View v = findViewByPosition(0);
        return v != null && (v.getTop() == 0);
    }

    /**
     * The recycler view must already have its adapter set, because the adapter is read and cast
     * once here and every fill reads cells through this reference.
     */
    public SectionLayoutManager(@NonNull final RecyclerView recyclerView, int bottomItemHeithOffset) {
        this.recyclerView = recyclerView;
        this.adapter = (SectionLayoutView.Adapter) recyclerView.getAdapter();
        this.bottomItemHeithOffset = bottomItemHeithOffset;

    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so item animators get no pre-layout positions from this
        // manager.
        if (state.isPreLayout()) {
            return;
        }
        fill(recycler, false);
    }

    /*
     * the pending position is applied on the next layout pass
     */
    @Override
    public void scrollToPosition(int position) {
        // The target cell's rectangle is kept so that getViewInfo can turn its top into the
        // offset.
        mPendingCellInfo = ((SectionLayoutAdapter) recyclerView.getAdapter()).getItemAt(position);
        mPendingPosition = position;
        requestLayout();
    }

    // resolves the anchor for the next fill: pending scroll position, restored state or first visible view
    private ViewInfo getViewInfo() {
        // One ViewInfo object is reused across passes and stored back, so createSavedState later
        // updates the same object.
        ViewInfo info = this.viewInfo;
        if (info == null) {
            info = new ViewInfo();
        }
        this.viewInfo = info;

        // mPendingPosition defaults to zero, so it is the non-null cell info that marks a scroll
        // as pending. Minus the cell's top puts that cell at the top edge; for example a cell at
        // 1200 gives offset -1200, which correctOffset may still clamp.
        if (mPendingPosition > -1 && mPendingCellInfo != null) {
            info.pos = mPendingPosition;
            info.top = 0;
            offset = -mPendingCellInfo.getTop();
            mPendingPosition = -1;
            mPendingCellInfo = null;
        } else {
            View anchor = findFirstVisibleAnchorView();
            getCellInfo(anchor);
            // A restored state takes priority over the on-screen anchor and is used only once,
            // since savedState is cleared below; its id is carried in idCell for
            // getOffsetByIdCell.
            if (savedState != null) {
                info.pos = savedState.pos;
                info.top = savedState.top;
                offset = savedState.offset;
                info.idCell = savedState.id;
            } else if (anchor != null) {
                info.pos = getPosition(anchor);
                info.top = getDecoratedTopWithMargin(anchor);
            } else {
                // With no attached child and no state, layout restarts at the top with zero
                // offset.
                info.pos = 0;
                info.top = 0;
                offset = 0;
            }
            savedState = null;
        }
        return info;
    }

    private void fill(RecyclerView.Recycler recycler, boolean isScroll) {

        // During scrolls, running item animations are ended first because every child is scrapped
        // and laid out again below.
        if (isScroll) {
            for (int i = 0; i < getChildCount(); i++) {
                endAnimation(getChildAt(i));
            }
        }

        // Order matters here: getViewInfo may overwrite offset, then the id correction and the
        // clamp adjust it, and only then are views placed using the final value.
        viewInfo = getViewInfo();

        // we decrease offset if cell position was changed
        offset = getOffsetByIdCell(offset, viewInfo.idCell, viewInfo.top);
        // Clearing the id makes the id correction run only on the first fill after a restore.
        viewInfo.idCell = null;

        offset = correctOffset(offset);

        // Each fill is a full rebuild: all attached views are scrapped, and only the visible cells
        // are added back.
        detachAndScrapAttachedViews(recycler);
        fillLayoutMap(viewInfo, recycler);
    }


    /**
     * Re-anchors the offset on the cell with this id so that the cell keeps its saved screen top
     * even if its content position moved. For example, saved top 100 with the cell now at 400
     * gives 100 - 400 = -300, which puts the cell at 400 - 300 = 100 on screen. An empty id, an
     * empty list or no match keeps the given offset.
     */
    private int getOffsetByIdCell(int offset, String idCell, int top) {

        if (TextUtils.isEmpty(idCell)) {
            return offset;
        }
        List<SectionLayoutView.CellInfo> cells = adapter.getAllItems();


        if (cells == null || cells.size() <= 0)
            return offset;

        for (SectionLayoutView.CellInfo cell : cells) {
            if (idCell.equals(cell.getId())) {
                if ((top - offset) == cell.getTop()) {
                    return offset;
                }
                return top - cell.getTop();
            }
        }

        return offset;
    }

    /**
     * Clamps offset to the content extent: the lowest bottom plus bottomItemHeithOffset may not
     * rise above the view bottom, and the highest top may not drop below 0. For example, height
     * 1000, bottom 3000 and offset -2500 give -2000. The top check runs last and wins, so short
     * content with bottom 800 and top 0 first gets 200 and then 0, staying pinned at the top.
     */
    private int correctOffset(int offset) {
        List<SectionLayoutView.CellInfo> cells = adapter.getAllItems();
        int adapterTop = 0;
        int adapterBottom = 0;

        if (cells != null && cells.size() > 0) {
            adapterBottom = cells.get(0).getBottom();
            adapterTop = cells.get(0).getTop();

            for (SectionLayoutView.CellInfo cell : cells) {
                adapterBottom = Math.max(cell.getBottom(), adapterBottom);
                adapterTop = Math.min(cell.getTop(), adapterTop);
            }
            adapterBottom += bottomItemHeithOffset;
            if (adapterBottom + offset < getHeight()) {
                offset = getHeight() - adapterBottom;
            }
            if (adapterTop + offset > 0) {
                offset = 0;
            }
        }
        return offset;
    }


    private void fillLayoutMap(ViewInfo viewInfo, RecyclerView.Recycler recycler) {

        // The filling rectangle is the viewport expressed in content coordinates, from minus
        // offset to height minus offset.
        int startFillingFromV = 0 - offset;

        int endFillingFromV = getHeight() - offset;

        int w = getWidth();

        Rect fillingRect = new Rect(0, startFillingFromV, w, endFillingFromV);

        List<SectionLayoutView.CellInfo> cells = adapter.getAllItems();

        Rect cellRect = new Rect();


        // Cells are read by index, so entries that shiftGrid replaces during this loop are seen at
        // their new positions by the cells after them.
        for (int idx = 0; idx < cells.size(); idx++) {
            final SectionLayoutView.CellInfo cellInfo = cells.get(idx);


            cellRect.left = cellInfo.getLeft();
            cellRect.top = cellInfo.getTop();
            cellRect.right = cellInfo.getRight();
            cellRect.bottom = cellInfo.getBottom();

            if (intersects(cellRect, fillingRect)) {

                // The list index is used directly as the adapter position.
                View view = recycler.getViewForPosition(idx);
                addView(view);
                // Width is forced to the cell's width. DynamicContainer views get an unspecified
                // height so they report their own content height; all other views get the stored
                // cell height.
                measureChildWithDecorationsAndMargin(view, View.MeasureSpec.makeMeasureSpec(cellInfo.getWidth(), View.MeasureSpec.EXACTLY),
                        view instanceof DynamicContainer ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(cellInfo.getHeight(), View.MeasureSpec.EXACTLY));

                layoutDecorated(view, offset, cellRect);


                // For example, a stored height of 200 with a measured height of 260 rewrites the
                // grid from this cell onward.
                if (viewSizeHasChanged(cellRect, view)) {
                    shiftGrid(cells, idx, cellRect.height(), getDecoratedMeasuredHeightWithMargin(view));
                }
            }
        }
    }


    // if view has shifted we need to shift all other cells and add new position to the cache
    private void shiftGrid(List<SectionLayoutView.CellInfo> cells, int idx, int prevHeight, int newHeight) {
        // With prev 200 and new 260, diff is 60: the cell at idx keeps its top and gets bottom top
        // + 260, and every later cell in list order moves down 60, whatever its column.
        int diff = (newHeight - prevHeight);

        for (int i = idx; i < cells.size(); i++) {
            SectionLayoutView.CellInfo cell = cells.get(i);

            String idCell = cell.getId();
            int type = cell.getType();
            Item item = cell.getData();
            int left = cell.getLeft();
            int top = cell.getTop();
            if (idx != i) {
                top += diff;
            }
            int right = cell.getRight();
            int bottom = idx == i ? (top + newHeight) : cell.getBottom() + diff;

            // Entries are replaced with new CellInfo objects rather than edited, and are written
            // into the list returned by getAllItems.
            cells.set(i, new SectionLayoutView.CellInfo(idCell, type, item, left, top, right, bottom));
        }
    }

    private boolean viewSizeHasChanged(Rect layoutPos, View view) {
        return getDecoratedMeasuredHeightWithMargin(view) != layoutPos.height();
    }


    /**
     * Strict comparisons make this test inclusive, so rectangles that only share an edge count as
     * intersecting.
     */
    private boolean intersects(Rect layoutPos, Rect filingPos) {
        if (layoutPos.left > filingPos.right) {
            return false;
        }
        if (layoutPos.right < filingPos.left) {
            return false;
        }
        if (layoutPos.top > filingPos.bottom) {
            return false;
        }
        if (layoutPos.bottom < filingPos.top) {
            return false;
        }
        return true;
    }


    public void layoutDecorated(View view, int offset, Rect pos) {
        // The bottom comes from the measured height with margins and decoration insets, not the
        // stored rectangle, so a view whose size changed is laid at its real height.
        layoutDecoratedWithMargins(view, pos.left, pos.top + offset, pos.right, pos.top + offset + getDecoratedMeasuredHeightWithMargin(view));

    }


    /**
     * Assumes every child's holder is a SectionLayoutView.VH and returns the cell info kept on it.
     */
    private SectionLayoutView.CellInfo getCellInfo(View child) {
        if (child == null)
            return null;
        return ((SectionLayoutView.VH) recyclerView.getChildViewHolder(child)).cellInfo;
    }


    /**
     * Adds decoration insets to the layout margins and subtracts both from exact or at-most specs;
     * for example, a 400-pixel cell with 8-pixel side margins is measured at 384. Unspecified
     * specs pass through unchanged.
     */
    private void measureChildWithDecorationsAndMargin(View child, int width, int height) {
        Rect decorRect = new Rect();
        calculateItemDecorationsForChild(child, decorRect);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int leftMargin = lp.leftMargin + decorRect.left;
        int rightMargin = lp.rightMargin + decorRect.right;
        int topMargin = lp.topMargin + decorRect.top;
        int bottomMargin = lp.bottomMargin + decorRect.bottom;

        final int widthSpec = updateSpecWithExtra(width, leftMargin, rightMargin);
        final int heightSpec = updateSpecWithExtra(height, topMargin, bottomMargin);
        child.measure(widthSpec, heightSpec);
    }


    private int updateSpecWithExtra(int spec, int startInset, int endInset) {
        if (startInset == 0 && endInset == 0) {
            return spec;
        }
        final int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - startInset - endInset, mode);
        }
        return spec;
    }

    /**
     * Returns the first child in child order whose decorated span overlaps the padded viewport
     * even partly; getViewInfo uses it as the fallback anchor.
     */
    private View findFirstVisibleAnchorView() {
        final int paddingTop = getPaddingTop();
        final int height = getHeight();
        final int paddingBottom = getPaddingBottom();
        final int start = paddingTop;
        final int end = height - paddingBottom;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int childStart = getDecoratedTop(child);
            int childEnd = getDecoratedBottom(child);

            if (childEnd > start && childStart < end) {
                return child;
            }
        }

        return null;
    }

    /**
     * Needs the child's top edge inside the padded viewport and skips StyleHolder holders, so
     * saved state anchors on a content cell.
     */
    private View findFirstFullVisibleAnchorView() {
        final int paddingTop = getPaddingTop();
        final int height = getHeight();
        final int paddingBottom = getPaddingBottom();
        final int start = paddingTop;
        final int end = height - paddingBottom;

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            int childStart = getDecoratedTop(child);
            if (childStart < start || childStart > end)
                continue;
            if(recyclerView.getChildViewHolder(child) instanceof StyleHolder)
                continue;
            return child;
        }

        return null;
    }


    private int getDecoratedTopWithMargin(View child) {
        ViewGroup.MarginLayoutParams lp = null;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        }
        int top = lp == null ? 0 : lp.topMargin;
        return getDecoratedTop(child) - top;
    }

    /**
     * The sum is compared with the stored cell height in fillLayoutMap and sets the laid-out
     * bottom in layoutDecorated.
     */
    private int getDecoratedMeasuredHeightWithMargin(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    private int getDecoratedBottomWithMargin(View child) {
        ViewGroup.MarginLayoutParams lp = null;
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        }
        int bottom = lp == null ? 0 : lp.bottomMargin;
        return getDecoratedBottom(child) + bottom;
    }


    @Override
    public boolean canScrollVertically() {
        // Scrolling is enabled whenever there are items; checkAvailableVerticalScroll and
        // correctOffset keep it within range.
        return getItemCount() > 0;
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The clamped distance moves the children and the offset together, fill then rebuilds the
        // visible set, and the clamped value is returned as the amount consumed.
        int diff = checkAvailableVerticalScroll(dy);
        if (diff != 0) {
            offsetChildrenVertical(-diff);
            offset -= diff;
        }
        fill(recycler, true);

        return diff;
    }

    /**
     * dy below 0 scrolls up and above 0 scrolls down. Limits apply only once the first or last
     * adapter item is attached; otherwise the full dy is allowed and correctOffset clamps later.
     */
    private int checkAvailableVerticalScroll(int dy) {
        if (getChildCount() == 0)
            return 0;

        if (dy < 0) {
            //Пытаемся прокрутить вверх
            final View topView = getTopChild();
            if (topView == null)
                return 0;

            if (hasFirstItem()) {
                int topMargin = getDecoratedTopWithMargin(topView);
                // The topmost child's top is zero or negative here; for example, top -50 with dy
                // -80 gives -50, and top 0 gives 0.
                return Math.max(topMargin, dy);
            }
            return dy;
        } else {
            //Пытаемся прокрутить вниз
            final View botView = getBottomChild();
            int botMargin = getDecoratedBottomWithMargin(botView);
            final int bottom = getHeight() - getPaddingBottom();

            if (hasLastItem()) {
                // The remaining distance is the lowest child's bottom plus the extra offset minus
                // the view bottom; for example, 1100 + 100 - 1000 = 200 caps a dy of 300 at 200,
                // and a negative remainder becomes 0.
                return Math.max(0, Math.min(botMargin + bottomItemHeithOffset - bottom, dy));
            }
            return dy;
        }
    }

    private boolean hasFirstItem() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPosition(getChildAt(i)) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLastItem() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getPosition(getChildAt(i)) == (getItemCount() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares raw getBottom values without margins or decorations; the result is non-null
     * whenever children exist.
     */
    private View getBottomChild() {
        View bottom = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (bottom == null || bottom.getBottom() < child.getBottom()) {
                bottom = child;
            }
        }
        return bottom;
    }

    private View getTopChild() {
        View top = null;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (top == null || top.getTop() > child.getTop()) {
                top = child;
            }
        }
        return top;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state,
                                       View child, View focused) {
        // Returning true tells RecyclerView that the request is handled, so a focused child does
        // not scroll the list.
        return true;
    }



    /**
     * Anchor for the next fill: an adapter position, a screen top in pixels, and a cell id that is
     * set only from restored state.
     */
    private static class ViewInfo {
        int pos = 0;
        int top = 0;

        String idCell;

        @NonNull
        @Override
        public String toString() {
            return "ViewInfo (pos: " + pos + ", top: " + top + (", " + idCell) + ")";
        }
    }

    private int offset;
    private ViewInfo viewInfo = null;

    /**
     * State waiting for the next fill; getViewInfo reads it and then clears it.
     */
    private SectionLayoutManager.SavedState savedState = null;
    private SectionLayoutView.CellInfo mPendingCellInfo;
    private int mPendingPosition;

    /**
     * Fields are written in the order top, pos, offset, id, and createFromParcel must read them in
     * that same order.
     */
    public static class SavedState implements Parcelable {
        final int top;
        final int pos;
        final int offset;

        final String id;

        public SavedState(int top, int pos, int offset, String id) {
            this.top = top;
            this.pos = pos;
            this.offset = offset;
            this.id = id;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(top);
            dest.writeInt(pos);
            dest.writeInt(offset);
            dest.writeString(id);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                final int top = in.readInt();
                final int pos = in.readInt();
                final int offset = in.readInt();
                final String id = in.readString();
                return new SavedState(top, pos, offset, id);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Returns a restored state that has not yet been applied; otherwise it returns a fresh
     * snapshot.
     */
    public SavedState getSavedState() {
        return (savedState == null) ? createSavedState() : savedState;
    }

    public void setSavedState(SavedState savedState) {
        this.savedState = savedState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return createSavedState();
    }

    /**
     * Snapshots the first fully visible child that is not a StyleHolder and also writes that
     * child's position and top into the shared viewInfo. With no such child, the state holds
     * position 0, top 0, the current offset and an empty id, which getOffsetByIdCell ignores.
     */
    private SectionLayoutManager.SavedState createSavedState() {
        // save adapter position of View with top edge visible on screen
        View topChild = findFirstFullVisibleAnchorView();

        String idCell = "";
        if (topChild != null) {
            SectionLayoutView.CellInfo cellInfo = getCellInfo(topChild);
            ViewInfo viewInfo = this.viewInfo;
            viewInfo.pos = getPosition(topChild);
            viewInfo.top = getDecoratedTopWithMargin(topChild);

            if (cellInfo != null) {
                idCell = cellInfo.getId();
            }
            return new SectionLayoutManager.SavedState(viewInfo.top, viewInfo.pos, offset, (idCell != null) ? idCell : "");
        }

        return new SavedState(0, 0, offset, "");
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Other Parcelable types are ignored; a stored state is applied on the next fill.
        if (state instanceof SectionLayoutManager.SavedState) {
            savedState = (SavedState) state;
        }
    }
}
