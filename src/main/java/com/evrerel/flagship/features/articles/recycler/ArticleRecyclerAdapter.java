/*
 * Feeds a RecyclerView of articles from a list of article ids. Each row starts as a loading
 * curtain, then becomes a rendered article once its content downloads, or an error view if the
 * download fails. Binding a curtain row subscribes to the article manager observable and fetches
 * the article. The result or error is stored on that row's ArticleData on the main thread, and
 * notifyItemChanged lets getItemViewType pick the new row type on rebind. Collaborators such as
 * the manager, image loader, click provider, tracker, layouts and listeners come in through
 * setters and are read only when holders are created or rows bound, so later changes don't reach
 * holders already built. A 415 error either sends the current article to a web view and finishes
 * the activity, or removes the row and shifts currentPosition.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.LiveBlogDataUtils;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DummyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Article RecyclerView Adapter
 */
public class ArticleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = ArticleRecyclerAdapter.class.getSimpleName();
    /**
     * Tag for the extra error log lines, which are written only while shouldBypassCache is set.
     */
    public static final String TAG_REMOTE = "ArticleRemote";

    /**
     * Row types chosen by getItemViewType from the row's ArticleData: loaded content wins over an
     * error, and a row with neither shows the curtain.
     */
    public static final int ARTICLE_VIEW_TYPE = 1;
    public static final int CURTAIN_VIEW_TYPE = 2;
    public static final int ERROR_VIEW_TYPE = 3;

    /**
     * Source-retained annotation that limits getItemViewType's return value to these three
     * constants for lint checks.
     */
    @IntDef(value = {ARTICLE_VIEW_TYPE, CURTAIN_VIEW_TYPE, ERROR_VIEW_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * One entry per article id, in the order given to setArticles, so a row position is an index
     * here; each entry carries the downloaded content or error that decides its row type.
     */
    private final List<ArticleData> articles = new ArrayList<>();
    /**
     * Emits the manager used by curtain binds; each bind flatMaps it into its own getArticle
     * request, so it has to be set before any curtain row binds.
     */
    private Observable<? extends ArticleManager> articleManager;
    private AnimatedImageLoader imageLoader;
    private boolean isNightMode;
    /**
     * Page the user is on. A saved scroll state is restored only on this row, a 415 on this row
     * opens a web view, and removing an earlier row decrements it.
     */
    private int currentPosition;
    /**
     * Passed to getArticle for urls not in the live blog list, and turns on the extra TAG_REMOTE
     * error lines.
     */
    private boolean shouldBypassCache;
    private OnArticleLoadedListener onArticleLoadedListener;
    private OnArticleLoadErrorListener onArticleLoadErrorListener;

    private ArticleItemsClickProvider articleItemsClickProvider;
    private FooterAd footerAd;
    private AdInjector adInjector;
    private ArticleShareCallback articleShareCallback;

    /**
     * One-shot scroll state, applied on the current row's first article bind and then cleared, so
     * later rebinds keep the user's own scroll.
     */
    private ArticleViewState savedArticleViewState;

    private int sidePadding = 0;

    private int curtainViewLayout;
    private int errorViewLayout;
    private ArticleTracker articleTracker;
    private int tagLineLayoutId;
    private int articleItemsStyle;
    /**
     * When set by the model constructor, every article row binds this model instead of its own
     * downloaded content; rows still wait for their download first, because the row type comes
     * from that content.
     */
    private ArticleModel articleInformation;
    /**
     * Forwarded unchanged as the last argument of every getArticle call.
     */
    private boolean isArticle;
    private LiveBlogViewModel liveBlogViewModel;

    public void setLiveBlogViewModel(LiveBlogViewModel liveBlogViewModel) {
        this.liveBlogViewModel = liveBlogViewModel;
    }

    public ArticleRecyclerAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Item ids come from getItemId, which hashes each article id, so RecyclerView can keep
        // holders matched to articles across inserts, removals and changes.
        setHasStableIds(true);
    }

    public ArticleRecyclerAdapter(final Context context, int tagLineLayoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tagLineLayoutId = tagLineLayoutId;
        setHasStableIds(true);
    }

    public ArticleRecyclerAdapter(final Context context, ArticleModel articleModel) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);
        articleInformation = articleModel;
    }

    public void setTagLineLayoutId(int tagLineLayoutId) {
        this.tagLineLayoutId = tagLineLayoutId;
    }

    /**
     * Replaces all rows with fresh entries that have no content or error, so every row starts as a
     * curtain; no notify call is made here.
     */
    public void setArticles(List<String> articleIds) {
        articles.clear();
        for (String id : articleIds) {
            articles.add(new ArticleData(id));
        }
    }

    public void setArticleTracker(ArticleTracker articleTracker) {
        this.articleTracker = articleTracker;
    }

    public void setArticleItemsClickProvider(ArticleItemsClickProvider articleItemsClickProvider) {
        this.articleItemsClickProvider = articleItemsClickProvider;
    }

    public void setFooterAd(FooterAd footerAd) {
        this.footerAd = footerAd;
    }

    public void setAdInjector(AdInjector adInjector) {
        this.adInjector = adInjector;
    }

    public void setImageLoader(AnimatedImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setSavedArticleState(ArticleViewState state) {
        this.savedArticleViewState = state;
    }

    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    public void setCurtainViewLayout(int curtainViewLayout) {
        this.curtainViewLayout = curtainViewLayout;
    }

    public void setErrorViewLayout(int errorViewLayout) {
        this.errorViewLayout = errorViewLayout;
    }

    public void setArticleItemsStyle(int articleItemsStyle) {
        this.articleItemsStyle = articleItemsStyle;
    }

    /**
     * Only holders currently attached as children get the page number; detached or recycled
     * holders don't.
     */
    public void onPageChanged(RecyclerView recyclerView, final int pageNumber) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder) viewHolder).onPageChanged(pageNumber);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Unknown types fall through and return null, but getItemViewType only ever returns the
        // three constants handled here.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case ARTICLE_VIEW_TYPE:
                vh = getArticleViewHolder(viewGroup);
                break;
            case CURTAIN_VIEW_TYPE:
                vh = getCurtainViewHolder(viewGroup);
                break;
            case ERROR_VIEW_TYPE:
                vh = getErrorViewHolder(viewGroup);
                break;
            default:
                break;
        }
        return vh;
    }

    /**
     * The holder gets the click provider, ad injector, image loader, padding, style, tag line
     * layout, tracker, footer ad and live blog view model at creation time.
     */
    private RecyclerView.ViewHolder getArticleViewHolder(ViewGroup viewGroup) {
        final View view = inflater.inflate(R.layout.item_article_content, viewGroup, false);
        return new ArticleBodyViewHolder(view, articleItemsClickProvider, adInjector, imageLoader, sidePadding, articleItemsStyle, tagLineLayoutId, articleTracker, footerAd, liveBlogViewModel);
    }

    private RecyclerView.ViewHolder getCurtainViewHolder(ViewGroup viewGroup) {
        // Curtain and error rows inflate the layout ids given to their setters, so these have to
        // be set before such rows are created.
        final View view = inflater.inflate(curtainViewLayout, viewGroup, false);
        return new CurtainViewHolder(view);
    }

    private RecyclerView.ViewHolder getErrorViewHolder(ViewGroup viewGroup) {
        final View view = inflater.inflate(errorViewLayout, viewGroup, false);
        return new DummyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Skips binds without a position, and positions outside the list, for example after rows
        // were removed.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final ArticleData articleData = getArticleMeta(position);
        if (articleData == null) {
            return;
        }

        final int type = getItemViewType(position);
        switch (type) {
            case ARTICLE_VIEW_TYPE:
                // The model given to the constructor takes precedence over the row's downloaded
                // content.
                ArticleModel articleBody = articleInformation;
                if (articleBody != null) {
                    ((ArticleBodyViewHolder) holder).bind(articleInformation, isNightMode, articleShareCallback);
                } else {
                    ((ArticleBodyViewHolder) holder).bind(articleData.getArticleContent(), isNightMode, articleShareCallback);
                }
                // The state is restored only when this row is the current page. Clearing it means
                // a later rebind, such as the full rebind after a night mode change, does not jump
                // back.
                if (position == currentPosition && savedArticleViewState != null) {
                    ((ArticleBodyViewHolder) holder).scrollTo(savedArticleViewState.getScrollPosition(), savedArticleViewState.getVerticalOffset());
                    savedArticleViewState = null;
                }
                break;
            case CURTAIN_VIEW_TYPE:
                // The article id doubles as the request url; a null id leaves the curtain showing
                // and sends no request.
                final String url = articleData.getId();
                if (url != null) {
                    // Every curtain bind starts its own request. Results are written to the
                    // articleData captured here, and positions are read when the result arrives
                    // (a 415 looks that articleData up in the list), so they follow inserts and
                    // removals made since binding.
                    articleManager.flatMap(new Func1<ArticleManager, Observable<ArticleModel>>() {
                        @Override
                        public Observable<ArticleModel> call(ArticleManager manager) {
                            trackStartArticleDownload(url);
                            // Urls already found to hold a live blog always pass true as the
                            // bypass flag; all other urls follow shouldBypassCache.
                            if (LiveBlogDataUtils.INSTANCE.getLiveBlogArticleUrls().contains(url)) {
                                return manager.getArticle(url, true, isArticle);

                            } else {
                                return manager.getArticle(url, shouldBypassCache, isArticle);
                            }

                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleModel>() {
                        @Override
                        public void onCompleted() {
                            Logger.d("content load complete: " + url, Payload.extra(TAG));
                            // Runs after a stream that ended without error. An error already
                            // recorded on this row ends here. Otherwise, content that is missing
                            // or has an empty id counts as a failure, but only when an error
                            // listener is set.
                            ArticleModel content = articleData.getArticleContent();
                            if (content == null && articleData.getError() != null) {
                                return;
                            }
                            String articleId = content != null ? content.getId() : null;
                            if ((articleId == null || articleId.isEmpty()) && onArticleLoadErrorListener != null) {
                                articleData.setError("error");
                                onArticleLoadErrorListener.onArticleLoadingError(url, holder.getAdapterPosition());
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Volley errors stop the download timer; other throwables skip it and
                            // take the generic failure path below.
                            if (error instanceof VolleyError) {
                                VolleyError volleyError = (VolleyError) error;
                                trackStopArticleDownload(url);
                                if (volleyError instanceof Article415Error) {
                                    if (url != null && !url.isEmpty()) {
                                        // The row is looked up by its data at result time, because
                                        // inserts and removals may have moved it since the bind;
                                        // -1 means it is already gone and nothing changes.
                                        int index = articles.indexOf(articleData);
                                        if (index == currentPosition) {
                                            // if we are the currently active article, then fire up a web page
                                            ArticleItemsClick articleItemsClick = articleItemsClickProvider.getArticleItemsClick();
                                            if (articleItemsClick != null) {
                                                articleItemsClick.onWebviewStart(url);
                                            }
                                            // Only an Activity context can be finished; with any
                                            // other context, the web view is still opened.
                                            if (context instanceof Activity) {
                                                ((Activity) context).finish();
                                            }
                                        } else if (index >= 0) {
                                            // otherwise remove it from the articles set
                                            if (index < currentPosition) {
                                                // if a previous position removed the item for whatever reason
                                                // remove a page for correct currentPosition
                                                currentPosition--;
                                            }
                                            // Example: with currentPosition 3, a 415 at index 1
                                            // first lowers currentPosition to 2, then the removal
                                            // shifts the old row 3 to 2, so the same article stays
                                            // current.
                                            articles.remove(index);
                                            notifyItemRemoved(index);
                                        }
                                    } else {
                                        // A 415 for an empty url gets the same handling as any
                                        // other failure.
                                        if (shouldBypassCache) {
                                            Logger.e(error.getClass().getSimpleName() + ", errorMessage=" + error.getMessage() + ", url=" + url, Payload.extra(TAG_REMOTE));
                                        }
                                        Logger.e("Unable to load article", Payload.extra(TAG, error.getCause()));
                                        // The error makes getItemViewType return ERROR_VIEW_TYPE,
                                        // and notifyItemChanged rebinds the row with the error
                                        // layout.
                                        articleData.setError("error");
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }
                                } else {
                                    if (shouldBypassCache) {
                                        Logger.e(error.getClass().getSimpleName() + ", errorMessage=" + error.getMessage() + ", url=" + url, Payload.extra(TAG_REMOTE));
                                    }
                                    Logger.e("Unable to load article", Payload.extra(TAG, error.getCause()));
                                    articleData.setError("error");
                                    notifyItemChanged(holder.getAdapterPosition());
                                }
                            } else {
                                if (shouldBypassCache) {
                                    Logger.e(error.getClass().getSimpleName() + ", errorMessage=" + error.getMessage() + ", url=" + url, Payload.extra(TAG_REMOTE));
                                }
                                Logger.e("Unable to load article", Payload.extra(TAG, error.getCause()));
                                articleData.setError("error");
                                notifyItemChanged(holder.getAdapterPosition());
                            }

                            // Runs after every branch above, including 415 removals and the
                            // finishing case.
                            if (onArticleLoadErrorListener != null) {
                                onArticleLoadErrorListener.onArticleLoadingError(url, holder.getAdapterPosition());
                            }
                        }

                        @Override
                        public void onNext(ArticleModel article) {
                            // The live blog check runs before the null check below; a null article
                            // throws inside it, and that exception is only logged.
                            validateIsLiveBlogArticleAndStoreUrl(article, url);
                            trackStopArticleDownload(url);
                            trackStartArticleRender(url);
                            // Stored content turns the row into ARTICLE_VIEW_TYPE on the rebind
                            // below; a null result records an "unknown" error instead and reports
                            // it.
                            if (article != null) {
                                articleData.setError(null);
                                articleData.setArticleContent(article);
                            } else {
                                articleData.setError("unknown");
                                if (onArticleLoadErrorListener != null) {
                                    onArticleLoadErrorListener.onArticleLoadingError(url, holder.getAdapterPosition());
                                }
                            }

                            // The loaded listener is called even when the article is null.
                            if (onArticleLoadedListener != null) {
                                onArticleLoadedListener.onArticleLoaded(article, holder.getAdapterPosition());
                            }
                            // The rebind turns the curtain into an article or error view, using
                            // the holder's current position rather than the position at bind time.
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    });
                }

                break;
            default:
                break;
        }

    }


    /**
     * Adds the url to the shared live blog list, without duplicates, when any top-level item of
     * the article is a LiveBlogModel; later curtain binds for that url then bypass the cache. Any
     * exception, such as from a null article or item list, is logged and the url is not added.
     */
    private void validateIsLiveBlogArticleAndStoreUrl(ArticleModel article, String url) {
        try {

            boolean isLiveBlogExist = false;

            List<ArticleModelItem> articleModelItem = article.getItems();
            for (ArticleModelItem item : articleModelItem) {
                //checking live blog element contains in the article or not.

                if (item instanceof LiveBlogModel) {
                    isLiveBlogExist = true;
                    break;
                }
            }

            List<String> liveBlogUrlList = LiveBlogDataUtils.INSTANCE.getLiveBlogArticleUrls();
            if (isLiveBlogExist) {
                if (!liveBlogUrlList.contains(url)) {
                    liveBlogUrlList.add(url);
                }
            }
        } catch (Exception e) {

            Log.e(TAG, "validateIsLiveBlogArticleAndStoreUrlException", e);
        }

    }

    /**
     * These helpers forward to articleTracker, so it has to be set. The download timer starts when
     * the manager emits and stops on a result or Volley error; the render timer starts on a result
     * and stops at the first layout after attach.
     */
    protected void logArticleMetrics(String articleId) {
        articleTracker.logArticleMetrics(articleId);
    }

    protected void trackArticleLoad(String articleId) {
        articleTracker.articleLoaded(articleId);
    }

    protected void trackStopArticleRender(String articleId) {
        articleTracker.stopArticleRender(articleId);
    }

    protected void trackStartArticleRender(String articleId) {
        articleTracker.startArticleRender(articleId);
    }

    protected void trackStopArticleDownload(String articleId) {
        articleTracker.stopArticleDownload(articleId);
    }

    protected void trackStartArticleDownload(String articleId) {
        articleTracker.startArticleDownload(articleId);
    }

    /**
     * Article holders release their bound content when recycled, and also when recycling fails.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) holder).unbind();
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) holder).unbind();
        }
        // The super result still decides whether RecyclerView recycles the holder.
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ArticleBodyViewHolder) {
            final ArticleBodyViewHolder articleBodyViewHolder = (ArticleBodyViewHolder) holder;
            final ViewTreeObserver viewTreeObserver = articleBodyViewHolder.articleContentView.getViewTreeObserver();
            // One-shot listener: on the first layout after attach, it removes itself, then records
            // render end, metrics and load for the article at the holder's position.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer captured at attach may no longer be alive; calling remove on a
                    // dead ViewTreeObserver throws IllegalStateException.
                    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    // getPos is used directly as an index into articles.
                    int adapterPosition = articleBodyViewHolder.getPos();
                    String articleId = articles.get(adapterPosition).getId();
                    trackStopArticleRender(articleId);
                    logArticleMetrics(articleId);
                    trackArticleLoad(articleId);
                }
            });
        } else if (holder instanceof CurtainViewHolder) {
            ((CurtainViewHolder) holder).startAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The curtain animation runs only while attached: it starts in onViewAttachedToWindow and
        // stops here.
        if (holder instanceof CurtainViewHolder) {
            ((CurtainViewHolder) holder).stopAnimation();
        }
    }

    @ViewType
    @Override
    public int getItemViewType(int position) {
        final ArticleData article = getArticleMeta(position);
        if (article != null) {
            if (article.getArticleContent() != null) {
                return ARTICLE_VIEW_TYPE;
            } else if (article.getError() != null) {
                return ERROR_VIEW_TYPE;
            }
        }
        return CURTAIN_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        // The article id's hashCode is widened to long, so equal article ids always give the same
        // item id.
        return articles.get(position).getId().hashCode();
    }

    public void setArticleManager(Observable<? extends ArticleManager> articleManager) {
        this.articleManager = articleManager;
    }

    public void setArticleShareCallback(ArticleShareCallback articleShareCallback) {
        this.articleShareCallback = articleShareCallback;
    }

    /**
     * Rebinds every row only when the value actually changes and there are rows, so article
     * holders bind again with the new flag.
     */
    public void setNightMode(boolean nightMode) {
        if (isNightMode != nightMode) {
            isNightMode = nightMode;
            if (!articles.isEmpty()) {
                notifyDataSetChanged();
            }
        }
    }

    public void setShouldBypassCache(boolean val) {
        this.shouldBypassCache = val;
    }

    /**
     * Null both for an out-of-range position and for a row that has not loaded yet.
     */
    public ArticleModel getArticle(int position) {
        if (position >= 0 && position < articles.size()) {
            return articles.get(position).getArticleContent();
        }
        return null;
    }

    /**
     * Bounds-checked: an out-of-range position returns null instead of throwing.
     */
    public ArticleData getArticleMeta(int position) {
        if (position >= 0 && position < articles.size()) {
            return articles.get(position);
        }
        return null;
    }

    /**
     * Read when restoring saved scroll state and when handling a 415, so it has to track the page
     * on screen.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void setArticleLoadedListener(OnArticleLoadedListener listener) {
        this.onArticleLoadedListener = listener;
    }

    public void setArticleLoadingErrorListener(OnArticleLoadErrorListener listener) {
        this.onArticleLoadErrorListener = listener;
    }

    public void setIsArticle(boolean isArticle) {
        this.isArticle = isArticle;
    }

    public boolean getNightMode() {
        return isNightMode;
    }

    /**
     * Returns a copy of the list, so callers can't add or remove rows, but the ArticleData entries
     * are shared.
     */
    public List<ArticleData> getArticleIds() {
        return new ArrayList<>(articles);
    }

    /**
     * Only article holders react; curtain and error holders ignore font size changes.
     */
    void notifyFontSizeChanged(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder) viewHolder).notifyFontSizeChanged();
        }
    }
}
