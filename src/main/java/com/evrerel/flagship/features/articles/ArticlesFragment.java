/*
 * Shows a recycler of article pages. Its URLs and start position come from the argument bundle
 * built by create(), and the position is restored from saved state. The ad injector, image loader,
 * footer ad, tracker and click handling come from the hosting activity when it implements the
 * matching provider interface; otherwise they are null, except the tracker, which falls back to a
 * SimpleArticleTracker. An activity-scoped LiveBlogViewModel is kept told of the visible position
 * and URL, and when its LiveData signals, the article is refetched and its live blog entries are
 * pushed into the visible page's nested adapter. Settled scrolls report the page to the activity
 * and the tracker, and load, error and share callbacks are forwarded to the activity.
 */
package com.evrerel.flagship.features.articles;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.ArticleLayoutManager;
import com.evrerel.flagship.features.articles.recycler.ArticlesRecyclerView;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider;
import com.evrerel.flagship.features.articles.tracking.SimpleArticleTracker;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ArticlesFragment extends BaseArticleFragment implements OnArticleLoadedListener, OnArticleLoadErrorListener,
        ArticleShareCallback {

    /**
     * Also the tag for every log line written in this class.
     */
    public static final String TAG = "ArticlesFragment.fragmentTag";
    /**
     * Argument keys written by create(); KEY_CURRENT_PAGE_ITEM also keys the position saved in
     * onSaveInstanceState.
     */
    private static final String KEY_ARTICLES_META = "ArticlesFragment.KEY_ARTICLES_META";
    private static final String KEY_CURRENT_PAGE_ITEM = "ArticlesFragment.KEY_CURRENT_PAGE_ITEM";
    private static final String KEY_IS_ARTICLE = "ArticlesFragment.KEY_IS_ARTICLE";
    private static final String KEY_IS_PHONE = "ArticlesFragment.KEY_IS_PHONE";
    private static final String KEY_SHOULD_BYPASS_CACHE = "ArticlesFragment.KEY_SHOULD_BYPASS_CACHE";
    /**
     * Article URLs from the arguments, read only when there is no saved state; indexed by page
     * position when the view model is told the opened URL.
     */
    List<String> articleIds;
    private ArticlesRecyclerView rv;
    /**
     * Last article with content that onPageChanged saw; onDestroyView tells the tracker it was
     * closed.
     */
    private ArticleModel openedArticle;
    private ArticleTracker articleTracker;
    /**
     * Position last passed to onArticleShown. The value -1 means none yet, which lets
     * onArticleLoaded trigger the first page report.
     */
    private int currentTrackingIndex;
    private LiveBlogViewModel liveBlogViewModel;
    /**
     * Forwards to the activity when it provides click handling; otherwise the click handler is
     * null and zoom on scroll defaults to true.
     */
    private final ArticleItemsClickProvider articleItemsClickProvider = new ArticleItemsClickProvider() {
        @Override
        public ArticleItemsClick getArticleItemsClick() {
            if (getActivity() instanceof ArticleItemsClickProvider) {
                return ((ArticleItemsClickProvider) getActivity()).getArticleItemsClick();
            }
            return null;
        }

        @Override
        public boolean shouldZoomOnScroll() {
            if (getActivity() instanceof ArticleItemsClickProvider) {
                return ((ArticleItemsClickProvider) getActivity()).shouldZoomOnScroll();
            }
            return true;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance and its fields, such as articleIds and articleTracker, survive
        // configuration changes while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_articles, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean isArticle = getArguments().getBoolean(KEY_IS_ARTICLE);


        // Scoped to the activity, so every user of that activity as owner shares this same view
        // model instance.
        liveBlogViewModel = new ViewModelProvider(requireActivity()).get(LiveBlogViewModel.class);

        // Tied to the view lifecycle, so the observer stops with the view. The pair carries an
        // enable flag and a URL, and only a true flag starts a refetch.
        liveBlogViewModel.getCanGetArticleDataLD().observe(getViewLifecycleOwner(), pair -> {

            final boolean enable = pair.getFirst();
            final String url = pair.getSecond();

            if (enable) {
                fetchArticle(url);
            }
        });


        rv = (ArticlesRecyclerView) view.findViewById(R.id.native_article_rv);

        ViewGroup.MarginLayoutParams layoutParams =
                ((ViewGroup.MarginLayoutParams) rv.getLayoutParams());
        // Both horizontal margins use the card container dimension. The parent then stops clipping
        // children, so rv's content can draw outside its bounds.
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.article_card_container_margin);
        rv.setLayoutParams(layoutParams);
        ((ViewGroup) rv.getParent()).setClipChildren(false);

        // Provider-backed collaborators may be null when the activity lacks the interface, while
        // the fragment itself receives the share, load and error callbacks.
        rv.setArticleItemsProvider(articleItemsClickProvider);
        rv.setFooterAd(getFooterAd());
        rv.setTrackingProvider(getArticleTracker());
        rv.init(getImageLoader(), liveBlogViewModel);
        rv.setAdInjector(getAdInjector());
        rv.setArticleManager(getArticleManager());

        rv.setActionShareCallback(this);
        rv.setArticleLoadedListener(this);
        rv.setArticleLoadErrorListener(this);

        // A saved position takes precedence over the argument position. With saved state only the
        // position is restored; the article list and the cache flag are set only on a fresh start.
        int currentPosition = 0;
        if (null != savedInstanceState) {
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_PAGE_ITEM, 0);
        } else {

            articleIds = getArguments().getStringArrayList(KEY_ARTICLES_META);

            // Passing the article Ids to the live blog viewModel
            if (articleIds != null) {
                // Skipped when the arguments hold no URL list.
                liveBlogViewModel.setSectionArticleUrls(articleIds);
            }

            rv.setArticles(articleIds);
            rv.setShouldBypassCache(true);

            currentPosition = getArguments().getInt(KEY_CURRENT_PAGE_ITEM, 0);
        }

        rv.setIsArticle(isArticle);
        rv.setCurrentPosition(currentPosition);


        // Every scroll keeps the view model's position current; only when scrolling settles to
        // idle is the page reported through onPageChanged.
        rv.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            int position = rv.getCurrentPosition();
                            onPageChanged(position);
                            updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
                    }
                });
        // Reset so that the next onArticleLoaded reports the current page, even if this retained
        // instance tracked a page before.
        currentTrackingIndex = -1;
        invalidateOptionsMenu();
    }

    /**
     * Waits for the article manager, then requests the URL with the collection and cache-bypass
     * flags both true. Results are observed on the main thread because updating them touches
     * views. Errors, and exceptions thrown while updating, are only logged.
     */
    private void fetchArticle(String articleUrl) {

        getArticleManager().flatMap(new Func1<ArticleManager, Observable<ArticleModel>>() {
            @Override
            public Observable<ArticleModel> call(ArticleManager articleManager) {
                return articleManager.getArticle(articleUrl, true, true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "getArticleOnErrorException", e);
            }

            @Override
            public void onNext(ArticleModel articleModel) {
                try {
                    updateLiveBlogContent(articleModel);
                } catch (Exception e) {
                    Log.e(TAG, "updateLiveBlogContentException", e);

                }
            }
        });


    }

    /**
     * Syncs the view model with the current page, then takes the first LiveBlogModel among the
     * fetched items. It finds the visible page's body holder, locates the live blog item in that
     * page's content adapter, and reaches the nested entry adapter through that item's holder.
     * Entries are replaced only when the view model already holds a rendered live blog.
     */
    private void updateLiveBlogContent(ArticleModel articleModel) {

        updateCurrentArticleOpenedInfo(rv.getCurrentPosition());
        final LiveBlogModel liveBlogModelRendered = liveBlogViewModel.getLiveBlogRendered();
        LiveBlogModel liveBlogModel = null;
        for (final ArticleModelItem item : articleModel.getItems()) {
            if (item instanceof LiveBlogModel) {
                liveBlogModel = (LiveBlogModel) item;
                break;
            }
        }

        if (liveBlogModel != null) {
            final ArticleBodyViewHolder holder =
                    (ArticleBodyViewHolder) rv.findViewHolderForAdapterPosition(rv.getCurrentPosition());

            final ArticleContentRecyclerAdapter articleContentRecyclerAdapter =
                    (ArticleContentRecyclerAdapter) holder.articleContentView.getAdapter();
            // Ends as the indexOf of the last LiveBlogModel seen in the page items, or -1 when
            // there is none; indexOf returns the first equal element.
            int itemPos = -1;
            final List<Object> itemsOfArticleBody = articleContentRecyclerAdapter.getItems();

            for (final Object object : itemsOfArticleBody) {
                if (object instanceof LiveBlogModel) {
                    itemPos = itemsOfArticleBody.indexOf(object);
                }
            }

            LiveBlogContentRecyclerAdapter liveBlogContentRecyclerAdapter = null;

            if (articleContentRecyclerAdapter != null) {
                final LiveBlogEntryViewHolder viewHolder =
                        (LiveBlogEntryViewHolder) articleContentRecyclerAdapter.getRecyclerView()
                                .findViewHolderForAdapterPosition(itemPos);
                liveBlogContentRecyclerAdapter =
                        (LiveBlogContentRecyclerAdapter) viewHolder.getLiveBlogRecycler().getAdapter();
            }

            if (liveBlogContentRecyclerAdapter != null && liveBlogModelRendered != null && liveBlogModel != null) {
                liveBlogContentRecyclerAdapter.updateItems(liveBlogModel.getEntries());
            }
        }
    }

    /**
     * Positions index into articleIds. A position outside the list throws, and that exception,
     * like any from the view model, is caught and logged so scrolling carries on.
     */
    private void updateCurrentArticleOpenedInfo(final int position) {
        try {
            liveBlogViewModel.setCurrentArticlePosition(position);

            if (articleIds != null) {
                liveBlogViewModel.setCurrentArticleOpenedUrl(articleIds.get(position));
            }
        } catch (Exception e) {
            Log.e(TAG, "updateCurrentArticleOpenedInfoException", e);
        }
    }


    /**
     * Null when rv uses some other layout manager.
     */
    public ArticleLayoutManager getRecyclerManager() {
        if (rv.getLayoutManager() instanceof ArticleLayoutManager) {
            return (ArticleLayoutManager) rv.getLayoutManager();
        }
        return null;
    }

    /**
     * The adapter is detached and live blog updates are stopped before the base teardown; tracking
     * is closed after it.
     */
    @Override
    public void onDestroyView() {
        rv.setAdapter(null);

        liveBlogViewModel.disableLiveBlogUpdate();

        super.onDestroyView();

        stopGalrerelArticleTracking();
    }

    /**
     * Nothing is reported when no page with content was ever shown.
     */
    private void stopGalrerelArticleTracking() {
        if (openedArticle != null) {
            getArticleTracker().onArticleClosed(openedArticle);
        }
    }

    /**
     * Night mode is re-read on every resume and defaults to off when the activity provides none.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean nightMode = false;
        if (getActivity() instanceof NightModeProvider) {
            nightMode = ((NightModeProvider) getActivity())
                    .getNightModeManager().getImmediateNightModeStatus();
        }

        rv.setNightMode(nightMode);
    }

    /**
     * Read back in onViewCreated as the starting position.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CURRENT_PAGE_ITEM, rv.getCurrentPosition());
    }

    /**
     * Null when the activity provides no image loader; getAdInjector and getFooterAd follow the
     * same pattern.
     */
    private AnimatedImageLoader getImageLoader() {
        if (getActivity() instanceof ImageLoaderProvider) {
            return ((ImageLoaderProvider) getActivity()).getImageLoader();
        }

        return null;
    }

    /**
     * Guarded because the fragment may not be attached to an activity.
     */
    private void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private AdInjector getAdInjector() {
        if (getActivity() instanceof AdInjectorProvider) {
            return ((AdInjectorProvider) getActivity()).getAdInjector();
        }

        return null;
    }

    /**
     * Resolved lazily once and cached, falling back to a SimpleArticleTracker, so the result is
     * never null.
     */
    private ArticleTracker getArticleTracker() {
        if (articleTracker == null) {
            if (getActivity() instanceof ArticleTrackerProvider) {
                articleTracker = ((ArticleTrackerProvider) getActivity()).getArticleTracker();
            }

            if (articleTracker == null) {
                articleTracker = new SimpleArticleTracker();
            }
        }
        return articleTracker;
    }

    /**
     * articleUrls must be non-null, since it is copied into an ArrayList, the list type Bundle
     * stores. For example, create(urls, 2, true, false, true) opens at the third URL.
     */
    public static ArticlesFragment create(List<String> articleUrls,
                                          int currentPositionItem,
                                          boolean isPhone,
                                          boolean shouldBypassCache,
                                          boolean isArticle) {
        ArticlesFragment articlesFragment = new ArticlesFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_ARTICLES_META, new ArrayList<>(articleUrls));
        bundle.putInt(KEY_CURRENT_PAGE_ITEM, currentPositionItem);
        bundle.putBoolean(KEY_SHOULD_BYPASS_CACHE, shouldBypassCache);
        bundle.putBoolean(KEY_IS_PHONE, isPhone);
        bundle.putBoolean(KEY_IS_ARTICLE, isArticle);

        articlesFragment.setArguments(bundle);
        return articlesFragment;
    }

    /**
     * This and the following delegates need the view created, since rv is assigned only in
     * onViewCreated.
     */
    public ArticleModel getArticle(int index) {
        return rv.getArticle(index);
    }

    public ArticleModel getCurrentArticleModel() {
        return rv.getArticle(rv.getCurrentPosition());
    }

    public void smoothScrollToPosition(final int position) {
        rv.smoothScrollToPosition(position);
    }

    public ArticleData getArticleMeta(int index) {
        return rv.getArticleMeta(index);
    }

    public void setCurrentPosition(final int position) {
        rv.setCurrentPosition(position);
    }

    /**
     * Both this and registerAdapterDataObserver do nothing while rv has no adapter.
     */
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
    }

    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    /**
     * Zero before the view exists or while no adapter is set.
     */
    public int getPagerItemCount() {
        if (rv == null || rv.getAdapter() == null) {
            return 0;
        }

        return rv.getAdapter().getItemCount();
    }

    /**
     * rv is told first. The activity hears only when it implements ArticlePageEvent and the page's
     * data holds loaded content, and a NativeContent source also reports its content URL and date
     * with isArticle false. The tracker hears once per new position: settling twice on page 3
     * sends one onArticleShown.
     */
    public void onPageChanged(int position) {
        rv.onPageChanged(position);

        if (getActivity() instanceof ArticlePageEvent) {
            ArticlePageEvent listener = (ArticlePageEvent) getActivity();
            ArticleData articleMeta = rv.getArticleMeta(position);
            if (articleMeta != null) {
                if (articleMeta.getArticleContent() != null) {
                    ArticleModel articleModel = articleMeta.getArticleContent();
                    openedArticle = articleModel;
                    if (articleModel.getSource() instanceof NativeContent) {
                        NativeContent nativeContent = (NativeContent) articleModel.getSource();
                        listener.onArticleUrlChanged(nativeContent.getContentUrl(), nativeContent.getLmt(), false);
                    }
                    listener.onPageOnScreen(position, articleModel, articleMeta.getId());
                    if (currentTrackingIndex != position) {
                        getArticleTracker().onArticleShown(articleModel);
                        currentTrackingIndex = position;
                    }

                } else if (articleMeta.getArticleContent() != null && articleMeta.getArticleContent().getLmt() != null) {
                    listener.onArticleUrlChanged(articleMeta.getId(), articleMeta.getArticleContent().getLmt(), true);
                }
            }
        }
    }

    /**
     * Applies the shared static adjustment held by GlobalFontAdjustmentSpan to the text under rv,
     * then tells rv the size changed.
     */
    public void onFontSizeChanged(int fontSize) {
        GlobalFontAdjustmentSpan.onTextSizeChanged(GlobalFontAdjustmentSpan.fontSizeAdjustment, rv);

        rv.notifyFontSizeChanged();
    }

    /**
     * Forwards to the activity. While nothing is tracked yet, the load of any page triggers a
     * report of the current page, because onPageChanged acts only on loaded content.
     */
    @Override
    public void onArticleLoaded(ArticleModel articleModel, int position) {
        Object parent = getActivity();
        if (parent instanceof OnArticleLoadedListener) {
            ((OnArticleLoadedListener) parent).onArticleLoaded(articleModel, position);
        }
        if (currentTrackingIndex == -1) {
            onPageChanged(rv.getCurrentPosition());
        }
    }

    /**
     * Dropped when the activity does not implement OnArticleLoadErrorListener.
     */
    @Override
    public void onArticleLoadingError(final String id, final int statusCode) {
        Object parent = getActivity();
        if (parent instanceof OnArticleLoadErrorListener) {
            ((OnArticleLoadErrorListener) parent).onArticleLoadingError(id, statusCode);
        }
    }

    /**
     * The share is dropped when the activity does not implement ArticleShareCallback.
     */
    @Override
    public void shareArticle(ArticleModel article, CharSequence selectedText) {
        Object parent = getActivity();
        if (parent instanceof ArticleShareCallback) {
            ((ArticleShareCallback) parent).shareArticle(article, selectedText);
        }
    }

    /**
     * Null when the activity provides no footer ad.
     */
    private FooterAd getFooterAd() {
        if (getActivity() instanceof FooterAdProvider) {
            return ((FooterAdProvider) getActivity()).getFooterAd();
        }
        return null;
    }

    public boolean isCurrentArticleAtTop() {
        return rv.isCurrentArticleAtTop();
    }

    public boolean isSelectionActive() {
        return rv.isSelectionActive();
    }

    public void setSelectionEnabled(boolean isSelectionEnabled) {
        rv.setSelectionEnabled(isSelectionEnabled);
    }
}
