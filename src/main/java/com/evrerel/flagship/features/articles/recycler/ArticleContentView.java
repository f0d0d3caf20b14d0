/*
 * Hosts an article's content list. init builds an adapter, a gallery helper and an item animator
 * that share one hash-based id generator, and attaches the scroll listeners; setArticle then
 * installs the adapter with its article. While scrolling, the view zooms in to cover its side
 * padding once the first item leaves the screen and zooms back out near the top. It also reports
 * the first scroll and reaching the end to an ArticleTracker, and toggles the footer ad and the
 * floating and inline gallery buttons from what is on screen. init must run before setArticle and
 * the other methods that use the adapter.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.view.nested.NestedListView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.List;

public class ArticleContentView extends NestedListView implements View.OnClickListener {
    private final String TAG = "ArticleContentView";
    /**
     * Set while a scale animation runs and cleared on its end or cancel; expand, collapse and the
     * zoom-on-scroll check all do nothing while it is set, so these never start a second animation
     * over a running one.
     */
    private boolean animating;
    /**
     * Scale that widens the view by sidePadding on each side; it starts at 1 (no zoom) and is
     * recomputed on every measure.
     */
    private float expandedScaleValue = 1;
    private RecyclerView rv;
    private ArticleContentRecyclerAdapter adapter;
    private FooterAd footerAd;
    /**
     * Horizontal gutter in pixels that the zoomed state covers; it is changed through
     * setSidePadding.
     */
    private int sidePadding;

    private ArticleItemsClickProvider articleItemsClickProvider;

    public ArticleContentView(Context context) {
        super(context);
    }

    public ArticleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before setArticle, because every method here except getArticle dereferences the
     * adapter created below.
     */
    public void init(final AnimatedImageLoader imageLoader, final AdInjector adInjector, final int adStart, final int adInterval,
                     final ArticleItemsClickProvider articleItemsClickProvider, final ArticleTracker articleTracker,
                     final FooterAd footerAd, final LiveBlogViewModel lbViewModel) {

        rv = this;


        // One generator instance is given to both the gallery helper and the adapter, so both
        // derive the same id for the same item.
        ArticleItemIdGenerator generator = new ArticleItemIdGenerator();
        // The resource integer embedded_gallery_display_count is the count handed to
        // GalleryHelper.
        int numItemsInGallery = getContext().getResources().getInteger(R.integer.embedded_gallery_display_count);
        final GalleryHelper galleryHelper = new GalleryHelper(generator, numItemsInGallery);

        adapter = new ArticleContentRecyclerAdapter(this, imageLoader, adInjector, galleryHelper, generator, adStart, adInterval, lbViewModel);

        this.articleItemsClickProvider = articleItemsClickProvider;

        this.footerAd = footerAd;

        adapter.setArticleItemsClickProvider(articleItemsClickProvider);
        addOnScrollListener(new ExpandingScrollListener());
        addOnScrollListener(new ArticleTrackerScrollListener(articleTracker));
        VideoScrollListener videoScrollListener = new VideoScrollListener();
        addOnScrollListener(videoScrollListener);
        // This listener casts and stores getLayoutManager() when it is constructed, so a
        // LinearLayoutManager has to be set on this view before init is called.
        addOnScrollListener(new ArticleViewItemsScrollStatusChangeListener(this, adapter, footerAd));

        // =============== apply animations for the recycler view and item views inside recycler view =================//
        ArticleItemAnimator articleItemAnimator = new ArticleItemAnimator(this, adapter, -1, galleryHelper);
        // The animator also supplies the child drawing-order callback registered next, so both
        // come from one object that holds the same adapter and gallery helper.
        setItemAnimator(articleItemAnimator);
        setChildDrawingOrderCallback(articleItemAnimator.getChildDrawingOrderCallback());
        // =============== apply animations for the recycler view and item views inside recycler view =================//
    }

    public void setArticle(ArticleModel articleModel) {
        // The article is handed to the adapter before setAdapter attaches it, so the list is built
        // from this article when the adapter is attached.
        adapter.setArticle(articleModel);
        setAdapter(adapter);
    }

    public ArticleModel getArticle() {
      // Unlike the other methods that use the adapter, this one tolerates a call before init and
      // returns null.
      return adapter != null ? adapter.getArticle() : null;
    }

    public void setNightMode(boolean isNightMode) {
        adapter.setNightMode(isNightMode);
        Drawable background = getBackground();
        // Only a GradientDrawable background is recoloured, which keeps its shape; any other
        // background is left as it is, while the adapter still switches mode.
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            int colorId = isNightMode ? R.color.articles_background_night_mode : android.R.color.white;
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), colorId));
        }
    }



    private void displayVideo(RecyclerView recyclerView) {
        recyclerView.getContext().getApplicationContext();
    }


    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        final int width = getMeasuredWidth();
        // Grows the width by twice sidePadding: width 1000 and sidePadding 40 give 1080 / 1000 =
        // 1.08, which adds 40 px per side around the default centre pivot.
        expandedScaleValue = (float) (sidePadding * 2 + width) / width;
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
    }

    @Override
    public void onClick(View view) {
        rv.getContext().getApplicationContext();
    }

    private class VideoScrollListener extends RecyclerView.OnScrollListener {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            displayVideo(recyclerView);
        }
    }

    public void expand() {
        // Ignored while a zoom is animating; the target scale comes from the last measure.
        if (animating) {
            return;
        }
        animateTo(expandedScaleValue);
    }

    public void collapse() {
        if (animating) {
            return;
        }
        // A scale of 1 restores the unzoomed size.
        animateTo(1);
    }

    private void animateTo(float scale) {
        animating = true;
        // Both axes are scaled over 250 ms. The listener clears animating on cancel as well as on
        // end; otherwise a cancelled zoom would block every later expand and collapse.
        ViewCompat.animate(this)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(250)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(final View view) {
                    }

                    @Override
                    public void onAnimationEnd(final View view) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animating = false;
                    }
                })
                .start();
    }

    private class ExpandingScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        private boolean isExpanded() {
            // Reads the live scale instead of keeping a separate flag, so it reflects the last
            // finished zoom.
            return getScaleX() > 1;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs only when the click provider allows zoom on scroll and no zoom is animating, so
            // scroll callbacks during the 250 ms animation start nothing.
            if (articleItemsClickProvider.shouldZoomOnScroll() && !animating) {
                boolean expanded = isExpanded();
                // True whenever adapter position 0 is the first visible position, even if that
                // item is only partly on screen.
                boolean isTopItemCompletelyVisible = (getFirstVisiblePosition() == 0);
                final int SCROLL_THRESHOLD = 10;
                View shadowView = getChildAt(0);
                // With no children the top counts as 0, which passes the threshold.
                int shadowViewTop = shadowView != null ? shadowView.getTop() : 0;
                // Collapse needs an upward scroll (dy < 0) with item 0 on screen and the first
                // child's top under 10 px: dy = -12 with top 4 collapses, while top 15 stays
                // zoomed. Expand needs a downward scroll after item 0 has left the screen.
                if (dy < 0 && isTopItemCompletelyVisible &&
                        shadowViewTop < SCROLL_THRESHOLD && expanded) {
                    collapse();
                } else if (dy > 0 && !isTopItemCompletelyVisible && !expanded) {
                    expand();
                }
            }
        }
    }




    private static class ArticleViewItemsScrollStatusChangeListener extends RecyclerView.OnScrollListener {
        private final String TAG = "ArticleContentView";

        private LinearLayoutManager layoutManager;
        private ArticleContentRecyclerAdapter adapter;
        RecyclerAdapterHelper helper;


        public ArticleViewItemsScrollStatusChangeListener(ArticleContentView articleContentView, ArticleContentRecyclerAdapter adapter, FooterAd footerAd) {
            this.layoutManager = (LinearLayoutManager) articleContentView.getLayoutManager();
            this.adapter = adapter;
            this.footerAd = footerAd;
        }

        private FooterAd footerAd;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // The helper is fetched again on each pass because the two visibility setters
                // below go through it.
                helper = adapter.getRecyclerHelper();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstFullyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastFullyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // The footer ad is shown only while no inline ad falls between the first and last
                // partly visible positions.
                boolean anyInline = (adapter).doAnyInlineAdsBetweenThesePositions(firstVisibleItem, lastVisibleItem);

                if (footerAd != null) footerAd.setViewVisibility(!anyInline);


                List<Object> items = adapter.getItems();
                // If a visible position is RecyclerView.NO_POSITION, get throws; the catch logs it and
                // the remaining gallery updates of this pass are skipped. When no item is completely
                // visible, the partly visible items stand in for the completely visible ones.
                Object firstVisibleResource = items.get(firstVisibleItem);
                Object lastVisibleResource = items.get(lastVisibleItem);
                Object firstFullVisibleResource = firstFullyVisibleItem != RecyclerView.NO_POSITION
                        ? items.get(firstFullyVisibleItem) : firstVisibleResource;
                Object lastFullVisibleResource = lastFullyVisibleItem != RecyclerView.NO_POSITION
                        ? items.get(lastFullyVisibleItem) : lastVisibleResource;
                // The three checks run in order, and a later one overrides an earlier one. Each
                // check sets the floating bar and the inline close button to opposite values.
                if ((firstVisibleResource instanceof GalleryParentItem && lastVisibleResource instanceof GalleryChildItem)
                        || (firstVisibleResource instanceof GalleryChildItem && lastVisibleResource instanceof GalleryChildItem) ) { // show floating gallery bar only when gallery bar is 'first and last visible item'
                    setFloatingGalleryButtonVisibility(true);
                    setInlineCloseGalleryButtonVisibility(false);
                }
                // With partly visible parent..child and fully visible child..child, the bar stays
                // shown. If the fully visible span does not start at a parent or child and end at
                // a child, this branch hides the bar again. When neither branch fires, as with
                // partly visible text..child and fully visible child..child, both buttons keep
                // their previous state.
                if (!(firstFullVisibleResource instanceof GalleryParentItem && lastFullVisibleResource instanceof GalleryChildItem)
                        && !(firstFullVisibleResource instanceof GalleryChildItem && lastFullVisibleResource instanceof GalleryChildItem) ) { // hide floating gallery bar when the fully visible items are not gallery items
                    setFloatingGalleryButtonVisibility(false);
                    setInlineCloseGalleryButtonVisibility(true);
                }
                // A close-gallery item at the bottom edge overrides both earlier checks: the bar
                // is hidden and the inline button is shown.
                if (lastVisibleResource instanceof CloseGalleryButtonItem) {
                    setFloatingGalleryButtonVisibility(false);
                    setInlineCloseGalleryButtonVisibility(true);
                }
            } catch (Exception ex) {
                Log.e(TAG, "onScrolledException", ex);
            }
        }

        private void setFloatingGalleryButtonVisibility(boolean visible) {
            helper.getGallerBarVisibilityListener().onVisibleChanged(visible);
        }

        private void setInlineCloseGalleryButtonVisibility(boolean visible) {
            helper.getCloseGalleryButtonVisibilityListener().onVisibleChanged(visible);
        }
    }


    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
        // requestLayout leads to onMeasure, which recomputes expandedScaleValue; a view that is
        // already expanded keeps its old scale until the next expand.
        requestLayout();
    }

    public void cleanUp() {
        if (adapter != null) {
            // The view cache extensions are released while the adapter is still set, then
            // setAdapter(null) detaches it. The field is kept, so getArticle still answers
            // afterwards.
            adapter.releaseViewCacheExtensions();
        }
        setAdapter(null);
    }

    private static class ArticleItemIdGenerator implements ItemIdGenerator {
        @Override
        public long getItemId(Object item) {
            // Ids come from hashCode widened to long, so equal items share an id, and so do items
            // whose hashes collide.
            return item.hashCode();
        }
    }

    public void setGalleryBarVisibilityListener(GalleryBarVisibilityListener listener) {
        adapter.setGalleryBarVisibilityListener(listener);
    }

    public void closeGallery() {
        adapter.closeGallery();
    }

    private class ArticleTrackerScrollListener extends RecyclerView.OnScrollListener {
        private final ArticleTracker articleTracker;
        private boolean scrollStartFired;
        private boolean scrollEndStartFired;

        ArticleTrackerScrollListener(final ArticleTracker articleTracker) {
            this.articleTracker = articleTracker;
        }

        @Override
        synchronized public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Each event fires at most once for this listener's lifetime, since neither flag is
            // ever reset. The start fires on the first drag, and the end fires on the first idle
            // after a start in which the last adapter item is laid out.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !scrollStartFired) {
                articleTracker.onArticleStartedScrolling(adapter.getArticle());
                scrollStartFired = true;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollStartFired && !scrollEndStartFired) {
                if (lastItemVisible(recyclerView)) {
                    articleTracker.onArticleEndedScrolling(adapter.getArticle());
                    scrollEndStartFired = true;
                }
            }
        }
        private boolean lastItemVisible(RecyclerView recyclerView) {
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                // Takes the last child by index and compares its adapter position with the final
                // position: with 20 items, a last child at position 19 gives true, while no
                // children or no adapter give false.
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(lastChild);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                return adapter != null && lastVisibleItemPosition == adapter.getItemCount() - 1; // the last item in recycle view
            }
            return false;
        }
    }
}
