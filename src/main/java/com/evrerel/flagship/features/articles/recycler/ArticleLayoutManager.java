/*
 * Lays out adapter items as full-size pages side by side in a horizontal row, like a pager, with
 * at most two pages beyond the anchor on each side. onLayoutChildren records the anchor page's
 * position and left edge in a shared ViewInfo, then fillLeft and fillRight place pages outward
 * from that edge. scrollHorizontallyInternal clamps drags at the ends of the row and extends the
 * row when it runs short. When a drag ends, onScrollStateChanged snaps to the nearer page.
 * setCurrentItem and the swipe callbacks either smooth-scroll to a page or store a pending
 * position that the next layout jumps to.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder;

public class ArticleLayoutManager extends RecyclerView.LayoutManager implements ArticlesRecyclerView.SwipeableLayoutManager {

    /**
     * Limits the fill to pages pos-2 through pos+2 around the anchor. Each side also stops after
     * two newly added pages lie wholly off screen.
     */
    private static final int OFF_SCREEN_PAGES = 2;
    private Context mContext;
    private boolean shouldBlockScroll;
    private boolean blockedHorizontalScroll;
    /**
     * Holds children that were detached during a fill, keyed by adapter position, so they can be
     * reattached instead of rebound.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Position last reported through onPageChanged. It is compared with getCurrentPosition to
     * decide whether a layout should re-anchor on the view nearest the centre.
     */
    private int mAnchorPos;
    /**
     * Pending jump target stored by setCurrentItem. -1 means none, and each layout pass resets it
     * to -1.
     */
    private int mAnchorPosHolder = -1;
    private int mScrollStartPos = -1;
    private int mCurrentScroll = 0;
    /**
     * One instance is reused and overwritten by both layout and scrolling. After a layout, its pos
     * is the page that was anchored.
     */
    private ViewInfo mAnchorViewInfo = new ViewInfo();
    private boolean canScroll = true;
    /**
     * Set only between attach and detach. The fill, page-change and swipe code dereference it, so
     * they must run while attached.
     */
    private RecyclerView recyclerView;
    private int mPreviousState = RecyclerView.SCROLL_STATE_IDLE;


    public ArticleLayoutManager(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Every child fills the whole RecyclerView, so one item makes exactly one page.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public int getCurrentPosition() {
        View anchorView = getAnchorView();
        return anchorView != null ? getPosition(anchorView) : -1;
    }

    /**
     * The pending position in mAnchorPosHolder is used only when the current page still equals
     * mAnchorPos. Otherwise the layout anchors on the child nearest the centre and keeps that
     * child's left edge, so a relayout does not move the visible page. When there is no child,
     * viewInfo stays null and fill starts from mAnchorPosHolder at x = 0.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        ViewInfo viewInfo = null;
        if (mAnchorPosHolder < 0 || getCurrentPosition() != mAnchorPos) {
            View anchorView = getAnchorView();
            if (anchorView != null) {
                viewInfo = mAnchorViewInfo;
                viewInfo.update(anchorView, this);
            }
        }
        detachAndScrapAttachedViews(recycler);
        fill(viewInfo, recycler);
        mAnchorPosHolder = -1;
    }

    /**
     * Attached children are parked in viewCache by position so fillLeft and fillRight can reattach
     * them. Any that neither side reclaims are recycled at the end.
     */
    private void fill(ViewInfo viewInfo, RecyclerView.Recycler recycler) {
        viewCache.clear();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            int pos = getPosition(view);
            viewCache.put(pos, view);
            detachViewAt(i);
        }

        fillLeft(viewInfo, recycler);
        fillRight(viewInfo, recycler);

        for (int i = 0; i < viewCache.size(); i++) {
            View view = viewCache.valueAt(i);
            recycler.recycleView(view);
        }
    }

    /**
     * Walks from pos-1 down to pos-2, placing each new page so that its right edge meets the left
     * edge of the page after it. With viewInfo null and no pending position, pos is -1, so min is
     * 0 and the loop never runs.
     */
    private void fillLeft(ViewInfo viewInfo, RecyclerView.Recycler recycler) {
        int pos;
        int left;
        if (viewInfo != null) {
            pos = viewInfo.pos;
            left = viewInfo.left;
        } else {
            pos = mAnchorPosHolder;
            left = 0;
        }
        int min = Math.max(0, pos - OFF_SCREEN_PAGES);

        int viewsToFill = OFF_SCREEN_PAGES;
        int width = getWidth();
        int height = getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        // Example: the anchor is at position 5 with left edge 0 and the width is 1080. Position 4
        // goes at -1080..0 and position 3 at -2160..-1080, each counting toward viewsToFill
        // because its right edge is at or left of 0.
        for (int i = pos - 1; i >= min && viewsToFill > 0; i--) {
            View view = viewCache.get(i);
            if (view == null) {
                view = recycler.getViewForPosition(i);
                // Index 0 keeps the child order left to right, which getAnchorView,
                // findFirstVisibleView and the scroll code rely on.
                addView(view, 0);
                measureChildWithDecorationsAndMargin(view, widthSpec, heightSpec);

                int viewHeight = getDecoratedMeasuredHeight(view);
                layoutDecorated(view, left - getDecoratedMeasuredWidth(view), 0, left, viewHeight);

                if (getRight(view) <= 0) {
                    viewsToFill--;
                }
            } else {
                attachView(view, 0);
                viewCache.remove(i);
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder) holder).setPos(i);
            }

            // Equals the decorated left of the view just placed, which becomes the right boundary
            // for the next page to its left.
            left = getDecoratedRight(view) - getDecoratedMeasuredWidth(view);
        }
    }

    /**
     * Starts at the anchor position itself, so the anchor page is placed here, and continues to
     * pos+2, stopping early at the last adapter item. With no anchor and no pending position, it
     * starts at 0 with max = min(1, itemCount - 1).
     */
    private void fillRight(ViewInfo viewInfo, RecyclerView.Recycler recycler) {
        int pos;
        int left;
        if (viewInfo != null) {
            pos = viewInfo.pos;
            left = viewInfo.left;
        } else {
            pos = mAnchorPosHolder;
            left = 0;
        }

        int i = pos < 0 ? 0 : pos;
        int width = getWidth();
        int height = getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        int viewsToFill = OFF_SCREEN_PAGES;
        int max = Math.min(pos + OFF_SCREEN_PAGES, getItemCount() - 1);
        for (; i <= max && viewsToFill > 0; i++) {
            View view = viewCache.get(i);
            if (view == null) {
                view = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithDecorationsAndMargin(view, widthSpec, heightSpec);

                int viewHeight = getDecoratedMeasuredHeight(view);
                layoutDecorated(view, left, 0, left + getDecoratedMeasuredWidth(view), viewHeight);

                // Only pages that begin at or past the right edge of the viewport count toward the
                // off-screen budget.
                if (getDecoratedLeft(view) >= width) {
                    viewsToFill--;
                }
            } else {
                attachView(view, i);
                viewCache.remove(i);
            }

            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder) holder).setPos(i);
            }
            // The next page starts where this one ends, giving a gap-free row.
            left = getRight(view);
        }

    }

    /**
     * Called when page is changed, used for collapsing all views but anchored one
     */
    public void onPageChanged(int position) {
        // A repeated notification for the same page changes nothing.
        if (position == mAnchorPos) {
            return;
        }
        mAnchorPos = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                int pos = getPosition(child);
                // Every page other than the new one is collapsed if it is an article body, or has
                // its animation stopped if it is a curtain.
                if (pos != position) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder instanceof ArticleBodyViewHolder) {
                        ((ArticleBodyViewHolder) holder).setExpanded(false);
                    } else if (holder instanceof CurtainViewHolder) {
                        ((CurtainViewHolder) holder).stopAnimation();
                    }
                }
            }
        }
    }

    // Child whose center is closest to the horizontal center of the layout
    private View getAnchorView() {
        View view = null;
        // Starting the best distance at the full width means a child is chosen only if its centre
        // lies less than one width from the viewport centre. Example: width 1000 and a child
        // spanning -400..600 has its centre at 100, a distance of -400, so it qualifies.
        int currentDistanceToCenter = getWidth();
        int centerX = getWidth() / 2;
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            final View child = getChildAt(i);
            int childCenterX = (getDecoratedLeft(child) + getRight(child)) / 2;
            int newDistanceToCenter = childCenterX - centerX;
            if (Math.abs(newDistanceToCenter) < Math.abs(currentDistanceToCenter)) {
                currentDistanceToCenter = newDistanceToCenter;
                view = child;
            }
        }
        return view;
    }

    public void setShouldBlockScroll(boolean shouldBlock) {
        shouldBlockScroll = shouldBlock;
    }

    @Override
    public boolean canScrollHorizontally() {
        return !shouldBlockScroll && !blockedHorizontalScroll;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The internal step may add views but does not move them. The shift happens here, by the
        // amount actually accepted.
        int scrolled = scrollHorizontallyInternal(dx, recycler);

        offsetChildrenHorizontal(-scrolled);

        // direction of the last scroll, used for snapping when a drag ends
        if (scrolled > 0) {
            mCurrentScroll = 1;
        } else if (scrolled < 0) {
            mCurrentScroll = -1;
        } else {
            mCurrentScroll = 0;
        }
        return scrolled;
    }

    /**
     * Returns how far the row may move. A return of 0 means no children, or content no wider than
     * the viewport.
     */
    private int scrollHorizontallyInternal(int dx, RecyclerView.Recycler recycler) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }

        int first = getDecoratedLeft(getChildAt(0));
        int last = getRight(getChildAt(childCount - 1));
        int width = getWidth();
        if (last - first <= width) {
            return 0;
        }

        int delta;
        // to right
        if (dx < 0) {
            View leftView = getChildAt(0);
            // Example: the leftmost page starts at -300 and dx is -500, so delta is -300. If that
            // page is not position 0, more pages are added to its left and the full dx is
            // accepted. At position 0 the scroll is clamped so that page stops at x = 0.
            delta = Math.max(getDecoratedLeft(leftView), dx);
            if ((delta > dx) && (getPosition(leftView) > 0)) {
                ViewInfo viewInfo = mAnchorViewInfo;
                viewInfo.update(leftView, this);
                fillLeft(viewInfo, recycler);
                return dx;
            }
            // to left
        } else if (dx > 0) {
            View rightView = getChildAt(childCount - 1);
            // Example: the last page ends at 1400, the width is 1000 and dx is 600, so delta is
            // 400. If more items follow, the row is extended and all 600 is returned; otherwise
            // the scroll stops with the last page flush to the right edge.
            delta = Math.min(getRight(rightView) - width, dx);
            if ((delta < dx) && (getPosition(rightView) < getItemCount() - 1)) {
                // The rightmost view is put in the cache so fillRight reattaches it at its current
                // left edge instead of creating a new one, then places further pages after it.
                viewCache.clear();
                viewCache.put(getPosition(rightView), rightView);
                detachViewAt(childCount - 1);
                ViewInfo viewInfo = mAnchorViewInfo;
                viewInfo.update(rightView, this);
                fillRight(viewInfo, recycler);
                return dx;
            }
        } else {
            delta = 0;
        }
        return delta;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        // The smooth scroller asks for a direction, which is taken from the target's position
        // relative to the first attached child.
        RecyclerView.SmoothScroller scroller = new CenteredSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ArticleLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private boolean isPositionVisible(int pos) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int viewPos = getPosition(getChildAt(i));
            if (viewPos == pos) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a unit vector on x: -1 when the target lies before the first attached page, +1
     * otherwise. Returns null when there are no children.
     */
    private PointF computeScrollVectorForPosition(int position) {
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = getPosition(getChildAt(0));
        final int direction = position < firstChildPos ? -1 : 1;
        return new PointF(direction, 0);
    }

    private void measureChildWithDecorationsAndMargin(View child, int horizontalSpec,
                                                      int verticalSpec) {
        Rect decorInsets = new Rect();
        calculateItemDecorationsForChild(child, decorInsets);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

        horizontalSpec = updateSpecWithExtra(horizontalSpec, lp.leftMargin + decorInsets.left,
            lp.rightMargin + decorInsets.right);
        verticalSpec = updateSpecWithExtra(verticalSpec, lp.topMargin + decorInsets.top,
            lp.bottomMargin + decorInsets.bottom);
        child.measure(horizontalSpec, verticalSpec);
    }

    /**
     * Shrinks a bounded spec by margins and decoration insets. For example, EXACTLY 1080 with
     * insets of 16 and 16 becomes EXACTLY 1048. UNSPECIFIED specs and zero insets pass through
     * unchanged.
     */
    private int updateSpecWithExtra(int spec, int startInset, int endInset) {
        if (startInset == 0 && endInset == 0) {
            return spec;
        }

        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
            return View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(spec) - startInset - endInset, mode);
        }

        return spec;
    }

    @Override
    public void onScrollStateChanged(final int state) {
        if (getChildCount() == 0) {
            return;
        }
        final int prevState = mPreviousState;
        mPreviousState = state;
        if (prevState == RecyclerView.SCROLL_STATE_DRAGGING) {
            final PointF scrollVector = new PointF(mCurrentScroll, 0);
            RecyclerView.SmoothScroller scroller = new CenteredSmoothScroller(mContext) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return scrollVector;
                }
            };
            View firstVisibleView = findFirstVisibleView();
            if (firstVisibleView == null) {
                return;
            }
            int pos = getPosition(firstVisibleView);
            if (pos < 0) {
                requestLayout();
                return;
            }
            // Fraction of the first visible page hidden past the left edge. Example: left -600 and
            // width 1000 give 0.6, so the snap goes to the next page, capped at the last item. At
            // 0.5 or less it returns to this page.
            float visibleOffset = (float) -firstVisibleView.getLeft() / firstVisibleView.getWidth();
            if (visibleOffset > 0.5f) {
                scroller.setTargetPosition(Math.min(pos + 1, getItemCount() - 1));
            } else {
                scroller.setTargetPosition(pos);
            }
            startSmoothScroll(scroller);
        }
        // When scrolling settles on a different page than the last anchored one, a relayout
        // re-anchors on it and trims pages outside the window.
        if (state == RecyclerView.SCROLL_STATE_IDLE && mAnchorViewInfo.pos != getCurrentPosition()) {
            requestLayout();
        }
    }

    /**
     * Uses undecorated child bounds. Children are ordered left to right, so the first one that
     * overlaps the viewport is the leftmost visible page.
     */
    View findFirstVisibleView() {
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            Rect childRect = new Rect(child.getLeft(), child.getTop(), child.getRight(),
                child.getBottom());
            if (childRect.intersect(0, 0, getWidth(), getHeight())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Right edge computed as decorated left plus decorated measured width, rather than read from
     * the view's own bounds.
     */
    private int getRight(View child) {
        return getDecoratedLeft(child) + getDecoratedMeasuredWidth(child);
    }

    /**
     * A page that is already attached is reached with a smooth scroll. Otherwise its position is
     * stored and the next layout jumps straight to it.
     */
    public void setCurrentItem(final int position) {
        boolean visible = isPositionVisible(position);
        if (visible) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            mAnchorPosHolder = position;
            requestLayout();
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter,
                                 RecyclerView.Adapter newAdapter) {
        // Drops every child so that no view bound by the previous adapter stays attached.
        removeAllViews();
    }

    /**
     * Falls back to an empty ArticleViewState when no page is current or the current page is not
     * an article body.
     */
    public ArticleViewState getCurrentArticleState() {
        View activeArticle = findViewByPosition(getCurrentPosition());
        if (activeArticle == null) {
            return new ArticleViewState();
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(activeArticle);
        return holder instanceof ArticleBodyViewHolder ? ((ArticleBodyViewHolder) holder)
            .getArticleState()
            : new ArticleViewState();
    }

    public void collapseAnchorView() {
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public void onSwipeLeft() {
        // The next page is one past the leftmost visible page. ScrollRunnable caps it at the last
        // item, and the scroll runs on the next animation frame.
        View view = findFirstVisibleView();
        if (view == null) {
            return;
        }
        int currentIndex = getPosition(view);
        ViewCompat.postOnAnimation(recyclerView, new ScrollRunnable(currentIndex + 1));
    }

    @Override
    public void onSwipeRight() {
        // Targets the leftmost visible page itself, which during a partial drag is the previous
        // page.
        View view = findFirstVisibleView();
        if (view == null) {
            return;
        }
        int currentIndex = getPosition(view);
        ViewCompat.postOnAnimation(recyclerView, new ScrollRunnable(currentIndex));
    }

    private class ScrollRunnable implements Runnable {

        private final int pos;

        public ScrollRunnable(int pos) {
            this.pos = pos;
        }

        @Override
        public void run() {
            // Clamps at run time against the item count as it is then, so a swipe past the last
            // page stays on it.
            int position = Math.min(pos, getItemCount() - 1);
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Snapshot of a child's position and decorated bounds. Only pos and left are read by the fill
     * code.
     */
    static class ViewInfo {

        int pos;
        int left;
        int right;
        int top;
        int bottom;

        public void update(View view, RecyclerView.LayoutManager manager) {
            pos = manager.getPosition(view);
            left = manager.getDecoratedLeft(view);
            right = manager.getDecoratedRight(view);
            top = manager.getDecoratedTop(view);
            bottom = manager.getDecoratedBottom(view);
        }
    }

    public void setBlockHorizontalScroll(boolean block) {
        blockedHorizontalScroll = block;
    }
}
