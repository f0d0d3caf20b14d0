/*
 * A RecyclerView that pages through articles. The constructor reads layouts, item style and
 * gesture thresholds from XML attributes, then wires an ArticleLayoutManager, a padding decoration
 * and an ArticleRecyclerAdapter. Most public methods forward to the adapter, the layout manager or
 * both. Touch dispatch records the down point and, on each move, tells the layout manager whether
 * horizontal scrolling is blocked. fling turns fast horizontal flings into swipe callbacks when
 * the layout manager is swipeable. Instance state saves the article ids, the current article view
 * state and night mode, and replays them through setCurrentPosition, setArticles and setNightMode;
 * init supplies the adapter's image loader and live blog view model.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ArticlesRecyclerView extends RecyclerView {

    /**
     * Scaled system minimum fling speed in pixels per second; a horizontal fling slower than this
     * triggers no swipe.
     */
    private int minFlingVelocity;
    private final ArticleLayoutManager layoutManager;
    /**
     * Reassigned by setAdapter, so any adapter given to this view must be an
     * ArticleRecyclerAdapter or the cast there throws.
     */
    private ArticleRecyclerAdapter articlesAdapter;
    private final int curtainLayout;
    private final int errorLayout;
    private final int articleItemsStyle;
    /**
     * Set on ACTION_DOWN and null before the first one, so earlier move events skip the
     * scroll-block check.
     */
    private Point touchDownPoint;
    /**
     * Minimum horizontal travel in pixels before a gesture counts as horizontal.
     */
    private final int distanceThreshold;
    /**
     * Maximum ratio of vertical to horizontal travel; the default 0.45 allows about 24 degrees
     * from horizontal.
     */
    private final float angleThreshold;
    private boolean isArticle;
    /**
     * Passed to every adapter in setAdapter; it is 0 when the attribute is absent.
     */
    private int tagLineLayoutId;

    public ArticlesRecyclerView(Context context) {
        this(context, null);
    }

    public ArticlesRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticlesRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ArticlesRecyclerView, 0, 0);
        int defaultValue;
        try {
            curtainLayout = a.getResourceId(R.styleable.ArticlesRecyclerView_curtain_layout, R.layout.item_article_curtain);
            errorLayout = a.getResourceId(R.styleable.ArticlesRecyclerView_error_layout, R.layout.item_article_error);
            articleItemsStyle = a.getResourceId(R.styleable.ArticlesRecyclerView_article_items_style, R.style.ArticleItemsStyle);
            defaultValue = a.getResourceId(R.styleable.ArticlesRecyclerView_tag_line_layout, 0);
            tagLineLayoutId = a.getResourceId(R.styleable.ArticlesRecyclerView_tag_line_layout, defaultValue);
            angleThreshold = a.getFloat(R.styleable.ArticlesRecyclerView_angle_threshold, 0.45f);
            // The fallback 100 is raw pixels, not dp, because getDimensionPixelSize returns its
            // default unchanged.
            distanceThreshold = a.getDimensionPixelSize(R.styleable.ArticlesRecyclerView_distance_threshold, 100);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
        // Kept in a final field because touch handling and position calls use it directly instead
        // of getLayoutManager.
        layoutManager = new ArticleLayoutManager(getContext());
        setLayoutManager(layoutManager);
        int cardPaddingHor = getResources().getDimensionPixelSize(R.dimen.article_card_padding_hor);
        int cardPaddingVert = getResources().getDimensionPixelSize(R.dimen.article_card_padding_vert);
        CardItemPaddingDecoration paddingDecoration = new CardItemPaddingDecoration(cardPaddingHor, cardPaddingVert);
        addItemDecoration(paddingDecoration);

        // The adapter is built with the tag line layout id read above, or 0 when unset.
        articlesAdapter = new ArticleRecyclerAdapter(getContext(),defaultValue);
        // Container margin plus padding on both sides: a margin of 16 and padding of 8 give 32.
        int cardMargin = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin)+2*cardPaddingHor;

        articlesAdapter.setSidePadding(cardMargin);
        // Goes through the override below, which needs tagLineLayoutId, so the attribute must be
        // read before this call.
        setAdapter(articlesAdapter);
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        articlesAdapter.setCurtainViewLayout(curtainLayout);
        articlesAdapter.setErrorViewLayout(errorLayout);
        articlesAdapter.setArticleItemsStyle(articleItemsStyle);

        // Horizontal scrolling starts blocked until a gesture proves to be horizontal.
        layoutManager.setBlockHorizontalScroll(true);
    }

    public void init(AnimatedImageLoader imageLoader, LiveBlogViewModel viewModel) {
        articlesAdapter.setImageLoader(imageLoader);
        articlesAdapter.setLiveBlogViewModel(viewModel);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Compares the raw action, so secondary-pointer events match no branch and are dispatched
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            touchDownPoint = new Point(x, y);
            // Each new gesture starts blocked again, whatever the previous gesture ended with.
            layoutManager.setBlockHorizontalScroll(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The up or cancel event is dispatched under the block state set by the moves; only
            // after that is scrolling unblocked.
            boolean result = super.dispatchTouchEvent(event);
            layoutManager.setBlockHorizontalScroll(false);

            return result;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && touchDownPoint != null) {
            // Re-evaluated on every move, so one gesture can switch between blocked and unblocked.
            determineScrollBlock(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            articlesAdapter=(ArticleRecyclerAdapter)adapter;
            articlesAdapter.setTagLineLayoutId(tagLineLayoutId);
            super.setAdapter(adapter);
        }
    }

    /**
     * Worked example: down at (0,0), move to (150,30) gives dx 150 > 100 and ratio 0.2 < 0.45, so
     * it unblocks; at (150,90) the ratio is 0.6, so it blocks. When dx is 0 the ratio is infinite
     * or NaN, but the distance test already fails, so it blocks.
     */
    private void determineScrollBlock(MotionEvent event) {
        float deltaX = Math.abs(touchDownPoint.x - event.getX());
        float deltaY = Math.abs(touchDownPoint.y - event.getY());

        float angle = deltaY / deltaX;

        if (deltaX > distanceThreshold && angle < angleThreshold) {
            layoutManager.setBlockHorizontalScroll(false);
        } else {
            layoutManager.setBlockHorizontalScroll(true);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Reads the current manager rather than the field, so the swipe check follows whatever
        // manager is set.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof SwipeableLayoutManager) {
            SwipeableLayoutManager swipeable = (SwipeableLayoutManager) layoutManager;
            if (swipeable.isSwipeEnabled()) {
                // A fling slower than the threshold fires no callback but is still consumed below.
                if (Math.abs(velocityX) >= minFlingVelocity) {
                    // Positive horizontal velocity maps to onSwipeLeft, and negative or zero
                    // velocity maps to onSwipeRight.
                    if (velocityX > 0) {
                        swipeable.onSwipeLeft();
                    } else {
                        swipeable.onSwipeRight();
                    }
                }
                // While swipe is enabled, RecyclerView's own fling never runs; the callbacks are
                // the only reaction.
                return false;
            }
        }
        return super.fling(velocityX, velocityY);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the id of each ArticleData entry is saved.
        List<ArticleData> datas = articlesAdapter.getArticleIds();
        String[] ids = new String[datas.size()];
        for (int i=0; i<ids.length; i ++) {
            ids[i] = datas.get(i).getId();
        }

        ArticleViewState state = layoutManager.getCurrentArticleState();
        return new SavedState(super.onSaveInstanceState(), state, ids, articlesAdapter.getNightMode());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any other state type is ignored, and the parent restore is skipped as well.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.parentState);
            // The position and saved article state reach the adapter before the article list is
            // set, and night mode is applied last.
            setCurrentPosition(savedState.articleViewState.getArticlePosition());
            articlesAdapter.setSavedArticleState(savedState.articleViewState);
            setArticles(Arrays.asList(savedState.articleIds));
            setNightMode(savedState.nightMode);
        }
    }

    /**
     * Returns true when no holder is attached at the current position or when that holder is not
     * an article body.
     */
    public boolean isCurrentArticleAtTop() {
        int pos = getCurrentPosition();
        ViewHolder holder = this.findViewHolderForAdapterPosition(pos);
        boolean result = true;
        if (holder instanceof ArticleBodyViewHolder) {
            result = ((ArticleBodyViewHolder) holder).isAtTop();
        }
        return result;
    }

    /**
     * Checks only attached children and stops at the first holder with an active selection.
     */
    public boolean isSelectionActive() {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            if (holder instanceof ArticleBodyViewHolder) {
                ArticleBodyViewHolder articleHolder = (ArticleBodyViewHolder) holder;
                boolean selectionActive = articleHolder.articleContentView.isSelectionActive();
                if (selectionActive)
                    return true;
            }
        }
        return false;
    }

    /**
     * Reaches only the holders attached now; holders bound later do not get this value.
     */
    public void setSelectionEnabled(boolean enabled) {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            if (holder instanceof ArticleBodyViewHolder) {
                ArticleBodyViewHolder articleHolder = (ArticleBodyViewHolder) holder;
                articleHolder.setSelectionEnabled(enabled);
            }
        }
    }

    public void setArticleLoadedListener(OnArticleLoadedListener listener) {
        articlesAdapter.setArticleLoadedListener(listener);
    }

    public void setArticleLoadErrorListener(OnArticleLoadErrorListener listener) {
        articlesAdapter.setArticleLoadingErrorListener(listener);
    }

    /**
     * Keeps the adapter and the layout manager on the same position; reads come from the layout
     * manager.
     */
    public void setCurrentPosition(int position) {
        articlesAdapter.setCurrentPosition(position);
        layoutManager.setCurrentItem(position);
    }

    public int getCurrentPosition() {
        return layoutManager.getCurrentPosition();
    }

    public void collapseAnchorView() {
        layoutManager.collapseAnchorView();
    }

    public ArticleModel getArticle(int position) {
        return articlesAdapter.getArticle(position);
    }

    public ArticleData getArticleMeta(int position) {
        return articlesAdapter.getArticleMeta(position);
    }

    /**
     * The layout manager is updated before the adapter.
     */
    public void onPageChanged(int position) {
        layoutManager.onPageChanged(position);
        articlesAdapter.onPageChanged(this, position);
    }

    public void setArticles(List<String> articles) {
        articlesAdapter.setArticles(articles);
    }

    public void setNightMode(boolean nightMode) {
        articlesAdapter.setNightMode(nightMode);
    }

    public void setShouldBypassCache(boolean shouldBypassCache) {
        articlesAdapter.setShouldBypassCache(shouldBypassCache);
    }

    public void setArticleManager(Observable<? extends ArticleManager> manager) {
        articlesAdapter.setArticleManager(manager);
    }

    public void setActionShareCallback(ArticleShareCallback shareCallback) {
        articlesAdapter.setArticleShareCallback(shareCallback);
    }

    public void setArticleItemsProvider(ArticleItemsClickProvider provider) {
        articlesAdapter.setArticleItemsClickProvider(provider);
    }

    public void setIsArticle(boolean isArticle) {
        articlesAdapter.setIsArticle(isArticle);
    }
    
    public void setFooterAd(FooterAd liveBlogFooterAd) {
        articlesAdapter.setFooterAd(liveBlogFooterAd);
    }

    public void setAdInjector(final AdInjector injector) {
        articlesAdapter.setAdInjector(injector);
    }

    public void setTrackingProvider(ArticleTracker articleTracker) {
        articlesAdapter.setArticleTracker(articleTracker);
    }

    /**
     * Every attached holder, of any type, is handed to the adapter to react to the new font size.
     */
    public void notifyFontSizeChanged() {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            articlesAdapter.notifyFontSizeChanged(holder);
        }
    }

    /**
     * Implemented by a layout manager that wants flings turned into swipe callbacks; fling checks
     * isSwipeEnabled before each use.
     */
    public interface SwipeableLayoutManager {
        boolean isSwipeEnabled();

        void onSwipeLeft();
        void onSwipeRight();
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same field order: parent state, id
     * count, ids, article view state, night mode byte.
     */
    public static class SavedState implements Parcelable {

        private final Parcelable parentState;
        private final String[] articleIds;
        private final ArticleViewState articleViewState;
        private final boolean nightMode;

        public SavedState(Parcelable parentState, ArticleViewState state, String[] articles, boolean nightMode) {
            this.parentState = parentState;
            this.articleIds = articles;
            this.articleViewState = state;
            this.nightMode = nightMode;
        }

        protected SavedState(Parcel in) {
            // Class loaders from these classes let readParcelable find the concrete parent and
            // article state types.
            ClassLoader myClassLoader = SavedState.class.getClassLoader();
            ClassLoader articleStateClassLoader = ArticleViewState.class.getClassLoader();
            parentState = in.readParcelable(myClassLoader);
            // The count is written before the array because readStringArray needs a preallocated
            // array of matching length.
            articleIds = new String[in.readInt()];
            in.readStringArray(articleIds);
            articleViewState = in.readParcelable(articleStateClassLoader);
            // Night mode travels as a byte, 1 for true and 0 for false.
            nightMode = in.readByte() != 0;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public int describeContents() {
            // Holds no file descriptors, so there are no special content flags.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(parentState, flags);
            parcel.writeInt(articleIds.length);
            parcel.writeStringArray(articleIds);
            parcel.writeParcelable(articleViewState, flags);
            parcel.writeByte((byte) (nightMode ? 1 : 0));
        }
    }
}
