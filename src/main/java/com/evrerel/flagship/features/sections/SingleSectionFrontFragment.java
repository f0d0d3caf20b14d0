/*
 * Shows one section front page: it waits for a PageManager from the base class's observable,
 * listens for pages under the section name passed in its arguments, and renders each page through
 * a SectionLayoutView, while a status curtain covers the loading, error, empty "Your News" and
 * redirect states. Pages from the listening stream go through onPageLoaded and showPage into
 * updateContentViewState and setSectionLV. Pull-to-refresh and the fallback fetch in loadMissing
 * both call PageManager.updatePage and share one subscription field, so starting one cancels the
 * other. The fields pageResponse and redirectUrlResponse hold what is on screen and are written to
 * saved state, which onCreateView restores before any network data arrives. onCreateView must
 * build the views before onViewCreated wires the streams, and onDestroyView cancels the streams so
 * a rebuilt view subscribes again.
 */
package com.evrerel.flagship.features.sections;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivavik.logger.Logger;
import com.mivavik.logger.Payload;
import com.google.gson.Gson;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewFactoryProvider;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.sections.model.AdItem;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.SectionTrendingNews;
import com.evrerel.flagship.features.sections.model.Tracking;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.model.YourNewsError;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.utils.AnimationHelper;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;
import com.lorvalor.android.androidlive.cache.AndroidLiveCache;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.NetworkResponse;
import com.lorvalor.android.volley.VolleyError;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.lorvalor.android.wapocontent.ILoader;
import com.lorvalor.android.wapocontent.LoaderProvider;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Fragment for one section front; it can only be hosted by a SectionActivity, because onAttach
 * rejects any other host and later code casts getActivity() to that type without checking.
 */
public class SingleSectionFrontFragment extends BaseSectionFragment implements FragmentTitle {

    private static final String TAG = SingleSectionFrontFragment.class.getName();
    private final static String DTAG = "[d][section]";
    private static final boolean D = false;

    /**
     * Key for the serialized page: onSaveInstanceState writes it to the saved state, onCreateView
     * reads it back from there, and displaySectionFront also stores the page in the fragment
     * arguments under the same key.
     */
    protected static final String PARAM_SECTION_FRONT = TAG + ".section";
    protected static final String PARAM_REDIRECT_URL = "SingleSectionFrontFragment.contentUrl";
    protected static final String PARAM_BUNDLE_NAME = "SingleSectionFrontFragment.bundleName";
    protected static final String PARAM_SECTION_TITLE = "SingleSectionFrontFragment.title";

    /**
     * The BehaviorSubject replays the latest title to each new subscriber of getFragmentTitle;
     * nothing is emitted until the first onStart pushes _blogTitle.
     */
    private final BehaviorSubject<String> titleSubject = BehaviorSubject.create();

    public static int readIndicatorExpiryDays = 0;

    /**
     * Set only through setRefreshing; isRefreshing() combines it with the swipe widget's own
     * state, and while either is true the listening stream drops incoming pages.
     */
    private boolean isRefreshing = false;
    protected TextView _statusCurtain;
    private NestedScrollView _statusCurtainScrollView;
    private ImageView _asyncAnim;
    private Animation _asyncUILoadingAnimation;
    protected SectionLayoutView _sectionLayout;
    /**
     * Page currently stored for display. Null means nothing has been shown yet: onPageLoaded then
     * shows a pushed page directly, and refresh errors replace the screen with an error only in
     * this case.
     */
    private PageBuilderAPIResponse pageResponse;
    /**
     * Content URL taken from a PageManager.FourFifteenException; showPage clears it, and
     * onSaveInstanceState keeps it so the redirect state can be restored.
     */
    private String redirectUrlResponse;
    private View pageUpdatedView;
    private View pageUpdatedDismissView;
    private TrendingNewsViewModel trendingNewsViewModel;
    private String _blogName;
    private String _blogTitle;
    /**
     * Stays null until the manager observable delivers one; onRefresh and loadMissing return
     * without doing anything while it is null.
     */
    private PageManager pageManager = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Subscription to the listening stream built in onViewCreated; it stays non-null while active
     * so that a second onViewCreated call does not subscribe twice.
     */
    private Subscription dataSubscription = null;
    /**
     * Shared by onRefresh and loadMissing; each one unsubscribes the previous request before it
     * starts a new one.
     */
    private Subscription refreshSubscription = null;
    /**
     * Live only between onResume and onPause, so night-mode changes reach the layout only while
     * the fragment is resumed.
     */
    private Subscription nightModeSubs = null;
    private boolean isSectionFrontVisible = false;
    /**
     * Defaults to true; a PreferenceProvider host can turn it off, which stops the page from being
     * stored in both the saved state and the arguments.
     */
    private boolean savePageResponseInBundle = true;
    /**
     * Cache for getAdKey: once it holds a non-empty value, that value is returned without scanning
     * the page again, even after a different page has been shown.
     */
    private String sectionsAdKeyOfFirstAdItem = null;
    private ViewGroup _view;
    private TrendingItems oldTrendingNews;

    public SectionLayoutView get_sectionLayout() {
        return _sectionLayout;
    }

    /**
     * Builds the fragment with its section name in the arguments; a null or empty title is not
     * stored, so onCreate then reads a null _blogTitle.
     */
    public static SingleSectionFrontFragment create(String blogName, String blogTitle) {
        SingleSectionFrontFragment sf = new SingleSectionFrontFragment();
        Bundle b = new Bundle();
        b.putString(PARAM_BUNDLE_NAME, blogName);

        if (!TextUtils.isEmpty(blogTitle)) {
            b.putString(PARAM_SECTION_TITLE, blogTitle);
        }

        sf.setArguments(b);

        return sf;
    }

    @Override
    public void onAttach(Context context) {
        // Checked before super.onAttach so that a wrong host fails at attach time rather than at
        // one of the later SectionActivity casts.
        if (!(context instanceof SectionActivity)) {
            throw new IllegalArgumentException(String.format("To host %s fragment activity %s must implement %s interface",
                    SingleSectionFrontFragment.class.getName(),
                    context.getClass().getName(),
                    SectionActivity.class.getName()));
        }

        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by create; a fragment made without them has no Bundle to
        // read here.
        _blogName = getArguments().getString(PARAM_BUNDLE_NAME);
        _blogTitle = getArguments().getString(PARAM_SECTION_TITLE);
    }

    public String getBlogName() {
        return _blogName;
    }

    public String getBlogTitle() {
        return _blogTitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        _view = (ViewGroup) inflater.inflate(R.layout.fragment_blog_front, container, false);

        if (_view == null) return null;

        // The provider is scoped to the activity, so every fragment of that activity gets the same
        // TrendingNewsViewModel instance.
        trendingNewsViewModel = new ViewModelProvider(requireActivity()).get(TrendingNewsViewModel.class);

        pageUpdatedView = _view.findViewById(R.id.content_refresh);
        // The "page updated" banner stays hidden until onPageLoaded sees a changed checksum.
        pageUpdatedView.setVisibility(View.GONE);

        pageUpdatedDismissView = _view.findViewById(R.id.content_refresh_dismiss);
        pageUpdatedDismissView.setOnClickListener(new DismissPageUpdates());

        swipeRefreshLayout = _view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(pullToRefreshClickListener);

        _sectionLayout = (SectionLayoutView) _view.findViewById(R.id.section_layout);

        final FragmentActivity activity = getActivity();

        _sectionLayout.setActivityContext(this);

        // When the host offers a shared view pool, the layout reuses its item views instead of
        // building its own.
        if (activity instanceof ViewPoolActivity) {
            ViewPoolActivity viewPoolActivity = (ViewPoolActivity) activity;
            _sectionLayout.setRecycledViewPool(viewPoolActivity.getViewPool());
        }

        // Each collaborator below is optional: when the activity does not implement the matching
        // provider interface, null is handed to configure.
        final AnimatedImageLoader imageLoader;
        if (activity instanceof ImageLoaderProvider) {
            imageLoader = ((ImageLoaderProvider) activity).getImageLoader();
        } else {
            imageLoader = null;
        }

        final ILoader iLoader;
        if (activity instanceof LoaderProvider) {
            iLoader = ((LoaderProvider) activity).getLoader();
        } else {
            iLoader = null;
        }

        final AdViewFactory adViewFactory;
        if (activity instanceof AdViewFactoryProvider) {
            adViewFactory = ((AdViewFactoryProvider) activity).getAdViewFactory();
        } else {
            adViewFactory = null;
        }

        // The cast to SectionActivity is guarded by the check in onAttach.
        _sectionLayout.configure(
                iLoader,
                imageLoader,
                ((SectionActivity) activity).getLiveBlogSvcUrl(),
                adViewFactory);

        if (activity instanceof PopupTracker) {
            _sectionLayout.setPopupTracker((PopupTracker) activity);
        }

        if (activity instanceof PreferenceProvider) {
            savePageResponseInBundle = ((PreferenceProvider) activity).canSaveSectionsPageResponseInBundle();
        }

        _statusCurtain = (TextView)_view.findViewById(R.id.blog_front_status_curtain);
        _statusCurtainScrollView = (NestedScrollView) _view.findViewById(R.id.status_curtain_scroll_view);
        _asyncAnim = (ImageView)_view.findViewById(R.id.async_anim_image_view);
        // LinkMovementMethod lets the ClickableSpan that the redirect state puts in this TextView
        // receive taps.
        _statusCurtain.setMovementMethod(LinkMovementMethod.getInstance());

        // Restoring prefers a saved page over a saved redirect URL; with neither, the fragment
        // starts in the loading state and waits for the stream.
        PageBuilderAPIResponse savedPageResponse = savedInstanceState == null ? null : (PageBuilderAPIResponse) savedInstanceState.getSerializable(PARAM_SECTION_FRONT);
        String savedRedirectUrl = savedInstanceState == null ? null : savedInstanceState.getString(PARAM_REDIRECT_URL);

        if (savedPageResponse != null) {
            updateContentViewState(VIEW_CONTENT);
            // showPage needs an attached activity; it stores the restored page and renders it at
            // once, without waiting for PageManager.
            showPage(savedPageResponse);
        } else if (savedRedirectUrl != null) {
            redirectUrlResponse = savedRedirectUrl;
            pageResponse = null;
            updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
        } else {
            pageResponse = null;
            updateContentViewState(VIEW_LOADING);
        }

        return _view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observable comes from the base class; when it is null no data stream is wired, and
        // the view stays in the state that onCreateView set.
        final Observable<PageManager> pageManagerObs = getPageManagerObs();

        // onDestroyView resets dataSubscription to null, so a rebuilt view passes this check and
        // subscribes again.
        if (pageManagerObs != null && dataSubscription == null) {

            // Each emitted manager, null included, passes through setPageManager, which also
            // enables or disables pull-to-refresh; take(1) then keeps only the first non-null
            // manager and switches to listening for this section's pages.
            Observable<PageBuilderAPIResponse> all = pageManagerObs
                    .doOnNext(new Action1<PageManager>() {
                        @Override
                        public void call(PageManager pageManager) {
                            setPageManager(pageManager);
                        }
                    })
                    .filter(new Func1<PageManager, Boolean>() {
                        @Override
                        public Boolean call(PageManager pageManager) {
                            return pageManager != null;
                        }
                    })
                    .take(1)
                    .flatMap(new Func1<PageManager, Observable<PageBuilderAPIResponse>>() {
                        @Override
                        public Observable<PageBuilderAPIResponse> call(PageManager pageManager) {
                            return pageManager.listenToPage(_blogName);
                        }
                    });


            // Buffer events to avoid a MissingBackpressureException.
            dataSubscription = all.onBackpressureBuffer()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<PageBuilderAPIResponse>() {
                        @Override
                        public void call(PageBuilderAPIResponse page) {
                            // A null page from the listener means there is no cached copy, so
                            // loadMissing asks PageManager to fetch one directly.
                            if (page == null) {
                                loadMissing();
                            }
                        }
                    })
                    .filter(new Func1<PageBuilderAPIResponse, Boolean>() {
                        @Override
                        public Boolean call(PageBuilderAPIResponse page) {
                            // Drops null pages and any page that arrives while a refresh is
                            // running; in that case the refresh subscriber shows the fetched page
                            // itself.
                            return page != null && !isRefreshing();
                        }
                    })
                    .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, e);

                            // Any other error gets the generic "unable to load" message.
                            if (e instanceof NullPointerException){
                                // A NullPointerException is shown as "Your News" having no content
                                updateContentViewState(VIEW_YOUR_NEWS_NO_CONTENT);
                            }else {
                                updateContentViewState(VIEW_NO_CONTENT);
                            }

                            Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                        }

                        @Override
                        public void onNext(PageBuilderAPIResponse page) {
                            SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);
                            onPageLoaded(page);
                            // After display, the page's trending stories are stored in
                            // TrendingNewsViewModel under the section title.
                            TrendingNewsViewModel.saveSectionTrendingNews(new SectionTrendingNews(_blogTitle, Integer.valueOf(-1), page.getTrendingStories()));
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Both streams are cancelled and their fields cleared, so that onViewCreated on a rebuilt
        // view starts fresh subscriptions.
        if (this.dataSubscription != null) {
            this.dataSubscription.unsubscribe();
        }
        if (this.refreshSubscription != null) {
            this.refreshSubscription.unsubscribe();
        }
        this.dataSubscription = null;
        this.refreshSubscription = null;
        // The recycled pool is detached before recycleViews runs.
        this._sectionLayout.setRecycledViewPool(null);
        this._sectionLayout.recycleViews();
        super.onDestroyView();
        // The view fields are cleared after super.onDestroyView.
        this._sectionLayout = null;
        this._statusCurtain = null;
        this._view = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The title is re-emitted on every start, so subscribers see it again after the fragment
        // returns to the foreground.
        titleSubject.onNext(_blogTitle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Static flag: when set, detaching and re-attaching this fragment rebuilds its view and
        // data subscription. Clearing it means the next fragment to resume does not repeat the
        // rebuild.
        if (Constants.IS_NEED_TO_REFRESH) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            Constants.IS_NEED_TO_REFRESH = false;
        }

        // Re-applies the host's current screen size and phone flag to the layout on every resume.
        _sectionLayout.updateScreenSize(getScreenSize(), ((SectionActivity) getActivity()).isPhone());
        isSectionFrontVisible = true;

        FragmentActivity activity = getActivity();
        if (activity instanceof NightModeProvider) {
            NightModeProvider nightModeProvider = (NightModeProvider) activity;
            // Forwards each night-mode status value to the layout; onPause cancels this
            // subscription.
            nightModeSubs = nightModeProvider.getNightModeManager().getNightModeStatus()
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean mode) {
                            _sectionLayout.setNightModeEnabled(mode);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isSectionFrontVisible = false;
        if (nightModeSubs != null) {
            nightModeSubs.unsubscribe();
            nightModeSubs = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The layout gets the new screen size before the superclass handles the change.
        _sectionLayout.updateScreenSize(getScreenSize(), ((SectionActivity) getActivity()).isPhone());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page is saved only when savePageResponseInBundle allows it, while a redirect URL is
        // saved whenever it is present; if both are saved, onCreateView restores the page.
        if (pageResponse != null && savePageResponseInBundle) {
            outState.putSerializable(PARAM_SECTION_FRONT, pageResponse);
        }
        if (redirectUrlResponse != null) {
            outState.putString(PARAM_REDIRECT_URL, redirectUrlResponse);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Forced reload started by a pull or by tapping the redirect link. It does nothing until a
     * PageManager exists; otherwise it clears the live cache, tells the activity, and cancels any
     * refresh or loadMissing request still running before it starts a new one.
     */
    public void onRefresh() {
        if (pageManager == null) return;

        AndroidLiveCache.clearCache();

        if (getActivity() instanceof SectionActivity && !getActivity().isFinishing()) {
            ((SectionActivity) getActivity()).onRefreshSFPage(_blogTitle);
        }

        if (this.refreshSubscription != null) {
            this.refreshSubscription.unsubscribe();
        }

        this.refreshSubscription = pageManager
                .updatePage(_blogName, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                    }

                    @Override
                    public void onCompleted() {
                        // The refresh spinner is stopped only while the fragment is attached.
                        if (getActivity() != null) {
                            setRefreshing(false);
                        }
                        SectionTrackerFactory.get(getContext()).trackSectionLoadComplete(_blogName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        setRefreshing(false);

                        // A PageManager.FourFifteenException carries a content URL, and the screen
                        // switches to the redirect message, whose link retries the refresh.
                        if (e instanceof PageManager.FourFifteenException) {
                            redirectUrlResponse = ((PageManager.FourFifteenException) e).getContentUrl();
                            updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
                        } else {

                            // An error screen replaces the view only when no page is displayed
                            // yet; if a page is already displayed, it stays visible and the user
                            // gets a toast or a connectivity check instead.
                            if (pageResponse == null) {
                                updateContentViewState(VIEW_NO_CONTENT);

                                Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                            }

                            // Offline on a ConnectivityActivity host: the activity's connectivity
                            // check is used instead of a toast.
                            if (!isConnectedOrConnecting() && activity instanceof ConnectivityActivity) {
                                ((ConnectivityActivity) activity).checkConnectivity();
                            } else {
                                Toast.makeText(activity,
                                        R.string.section_unable_to_load_a_content_msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, e);
                    }

                    @Override
                    public void onNext(PageBuilderAPIResponse page) {
                        // showPage stores the new page again; if the fragment has detached, it
                        // returns early and pageResponse stays null.
                        pageResponse = null;

                        showPage(page);

                        SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);
                    }
                });
    }

    /**
     * Fallback fetch when the listening stream has no cached page. It uses the same PageManager
     * request as onRefresh but maps errors to more specific screens, and it leaves the refresh
     * spinner alone on success.
     */
    private void loadMissing() {
        if (pageManager == null) return;

        if (this.refreshSubscription != null) {
            this.refreshSubscription.unsubscribe();
        }

        this.refreshSubscription = pageManager
                .updatePage(_blogName, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PageBuilderAPIResponse>() {
                               @Override
                               public void onStart() {
                                   super.onStart();
                                   SectionTrackerFactory.get(getContext()).onSectionLoadStart(getContext(), _blogName);
                               }

                               @Override
                               public void onCompleted() {
                                   // If the fetch completed without a page ever being stored, the
                                   // generic no-content message is shown.
                                   if (getActivity() != null && pageResponse == null) {
                                       updateContentViewState(VIEW_NO_CONTENT);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   if (getActivity() != null) {
                                       if (e instanceof PageManager.FourFifteenException) {
                                           redirectUrlResponse = ((PageManager.FourFifteenException) e).getContentUrl();
                                           updateContentViewState(VIEW_WEB_VIEW_REDIRECT);
                                       } else if (e instanceof VolleyError){

                                           NetworkResponse networkResponse = ((VolleyError) e).networkResponse;

                                           // Without a response body there is nothing to parse, so
                                           // this branch counts as a general failure.
                                           if (networkResponse != null) {
                                               String errorString = networkResponse.dataAsString();
                                               YourNewsError yourNewsError = parseAsYourNewsError(errorString);

                                               //Not a Your News error with the "no stories" marker.
                                               if (yourNewsError == null || !yourNewsError.hasStoriesMarker()) {
                                                   updateContentViewState(VIEW_NO_CONTENT);

                                                   Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                                               }else {
                                                   //Successfully parsed as Your News Error but NO Content.
                                                   updateContentViewState(VIEW_YOUR_NEWS_NO_CONTENT);
                                               }
                                           }else {
                                               updateContentViewState(VIEW_NO_CONTENT);
                                               Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                                           }
                                       } else {
                                           updateContentViewState(VIEW_NO_CONTENT);

                                           Logger.d("Error loading page", Payload.extra(TAG, e.getCause()));
                                       }
                                       // Load errors are reported to the tracker only while the
                                       // fragment is attached, like the state changes above.
                                       SectionTrackerFactory.get(getContext()).onSectionLoadError(getContext(), _blogName, e);
                                   }
                               }

                               @Override
                               public void onNext(PageBuilderAPIResponse page) {
                                   showPage(page);
                                   SectionTrackerFactory.get(getContext()).onSectionLoadSuccess(getContext(), _blogName);
                               }
                           }
                );
    }

    /**
     * A null page clears the article, breaking-news, live-video and live-blog listeners and
     * returns; the save, label and web listeners are left in place. A non-null page is pushed into
     * the layout with the current screen size, and then every click listener is installed, each
     * forwarding to the hosting SectionActivity.
     */
    private void setSectionLV(ScreenSize screenSize, boolean isPhone, PageBuilderAPIResponse blog) {

        if (blog == null) {
            this._sectionLayout.setOnArticleClickedListener(null);
            this._sectionLayout.setOnBreakingNewsClickedListener(null);
            this._sectionLayout.setOnLiveVideoClickedListener(null);
            this._sectionLayout.setOnLiveBlogClickListener(null);
            return;
        }

        _sectionLayout.update(blog);

        _sectionLayout.updateScreenSize(screenSize, isPhone);

        _sectionLayout.setOnArticleClickedListener(
                new SectionLayoutView.OnArticleClickedListener() {
                    @Override
                    public void onArticleClicked(
                            String itemHref,
                            LinkType itemLinkType,
                            String articleHref,
                            LinkType articleLinkType,
                            String blogAuthor,
                            boolean isHeadline) {
                        // Each click handler checks for a detached fragment, and for a null id
                        // where there is one, before it calls the activity.
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null) return;

                        // The activity gets the page stored at click time and the ad key, which
                        // getAdKey computes lazily and caches.
                        activity.openArticle(itemHref, itemLinkType, articleHref, articleLinkType, pageResponse,
                                _blogTitle, blogAuthor, getAdKey(), isHeadline);
                    }
                });

        _sectionLayout.setOnSaveClickedListener(
                new SectionLayoutView.OnSaveClickedListener() {
                    @Override
                    public void onSaveClicked(String articleId) {
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null || articleId == null) {
                            return;
                        }
                        activity.saveArticle(articleId);
                    }

                    // Reports "not saved" when the fragment is detached or the id is null, instead
                    // of asking the activity.
                    @Override
                    public boolean isArticleSaved(String articleId) {
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null || articleId == null) {
                            return false;
                        }
                        return activity.isArticleSaved(articleId);
                    }
                }
        );

        _sectionLayout.setOnBreakingNewsClickedListener(
                new SectionLayoutView.OnBreakingNewsClickedListener() {
                    @Override
                    public void onBreakingNewsClicked(Item feature, String nodeId) {
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null || nodeId == null) {
                            return;
                        }
                        activity.openBreakingNews(nodeId);
                    }
                }
        );

        _sectionLayout.setOnLiveVideoClickedListener(
                new SectionLayoutView.OnLiveVideoClickedListener() {
                    @Override
                    public void onLiveVideoClicked(Item feature, String videoId) {
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null || videoId == null) {
                            return;
                        }
                        activity.openLiveVideo(videoId);
                    }
                }
        );

        _sectionLayout.setOnLiveBlogClickListener(
                new SectionLayoutView.OnLiveBlogClickListener() {
                    @Override
                    public void onLiveBlogClicked(String liveBlogUrl) {
                        SectionActivity activity = (SectionActivity) getActivity();
                        if (activity == null || liveBlogUrl == null) {
                            return;
                        }
                        activity.openLiveBlog(liveBlogUrl);
                    }
                }
        );

        _sectionLayout.setLabelClickListener(new SectionLayoutView.OnLabelClickListener() {
            @Override
            public void onLabelClicked(String url) {
                // Label and web clicks are also ignored while the activity is finishing, and when
                // the host is not a SectionActivity.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (getActivity() instanceof SectionActivity)
                    ((SectionActivity) getActivity()).openWeb(url);
            }
        });

        _sectionLayout.setWebClickListener(new SectionLayoutView.WebClickListener() {
            @Override
            public void onWebClicked(String url) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (getActivity() instanceof SectionActivity)
                    ((SectionActivity) getActivity()).openWeb(url);
            }
        });
    }

    @Override
    public void scrollToTop() {
        // Scrolls the layout back to its start.
        _sectionLayout.scrollTo(0);
    }

    /**
     * Displays section front.
     *
     * @param screenSize     screen size in prop resolution
     * @param isPhone        true if screen is of type phone
     * @param pageAPIResponse section data
     */
    private void displaySectionFront(
            ScreenSize screenSize,
            boolean isPhone,
            PageBuilderAPIResponse pageAPIResponse) {

        setSectionLV(screenSize, isPhone, pageAPIResponse);

        // Fragment arguments are kept with the fragment, so the page is stored here only when
        // savePageResponseInBundle is true. onCreateView restores only from savedInstanceState.
        if (savePageResponseInBundle) {
            getArguments().putSerializable(PARAM_SECTION_FRONT, pageAPIResponse);
        }
    }

    /**
     * Updates the page loading status at the curtainStatus textView.
     *
     * @param state a valid state @see VIEW_XXX
     */
    private void updateContentViewState(final int state) {
        // Switches the screen between layout, loading animation and status curtain; it does
        // nothing when the fragment is detached. Error and redirect states only build a message in
        // the switch, and the shared block at the end shows it. A value with no matching case
        // leaves statusMsg null and changes nothing.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        SpannableStringBuilder statusMsg = null;

        switch (state) {
            case VIEW_LOADING:
                // While loading, the layout is hidden and the animated placeholder runs; the
                // curtain is not changed.
                _sectionLayout.setVisibility(View.GONE);
                startAsyncLoadingAnim();
                break;

            case VIEW_CONTENT:

                // The curtain fades out and the layout fades in; the options menu is invalidated
                // only when the fade ends, so the refresh icon becomes available once the content
                // is visible.
                AnimationHelper.fadeOut(_statusCurtainScrollView,null);

                stopAsyncLoadingAnim();

                AnimationHelper.fadeIn(_sectionLayout,new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation paramAnimation2) {
                        if (getActivity() == null){
                            return;
                        }
                    // Invalidate options menu to enable refresh icon
                    getActivity().supportInvalidateOptionsMenu();
                    }
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {}

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {}
                });
                 setRefreshing(false);

                break;

            case VIEW_NO_CONTENT: {
                // The generic failure state also asks a ConnectivityActivity host to check the
                // network.
                if (activity instanceof ConnectivityActivity) {
                    ((ConnectivityActivity) activity).checkConnectivity();
                }
                stopAsyncLoadingAnim();
                setRefreshing(false);
                statusMsg = new SpannableStringBuilder(getString(R.string.articles_unable_to_load_a_content_msg));
                break;
            }

            case VIEW_YOUR_NEWS_NO_CONTENT: {
                stopAsyncLoadingAnim();
                setRefreshing(false);
                statusMsg = new SpannableStringBuilder(getString(R.string.your_news_no_content_msg));
                break;
               }

            case VIEW_WEB_VIEW_REDIRECT: {
                stopAsyncLoadingAnim();
                setRefreshing(false);
                Context context = getContext();
                // The message is built from a string array with at least four entries: entry 0,
                // entry 1, the clickable entry 2, then entry 3, joined by single spaces.
                String[] msgArr = context
                        .getResources()
                        .getStringArray(R.array.page_open_in_browser_msg);

                statusMsg = new SpannableStringBuilder(msgArr[0]);
                statusMsg.append(" ").append(msgArr[1]).append(" ");
                // The span covers exactly entry 2. For example, with entries "A" and "BB" first,
                // the text is "A BB " so start is 5, and a four-character entry 2 gives end 9.
                int start = statusMsg.length();
                statusMsg.append(msgArr[2]);
                int end = statusMsg.length();
                statusMsg.append(" ").append(msgArr[3]).append(" ");

                statusMsg.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the link acts like a pull-to-refresh: the refreshing flag is set
                        // and onRefresh runs, which needs a PageManager to do anything.
                        pullToRefreshClickListener.onRefresh();
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                break;
            }
        }

        if (statusMsg != null) {

            //For error state always display scroll view having text view, let actual page/article layout
            //having its own handled states.
            _statusCurtainScrollView.setVisibility(View.VISIBLE);
            _statusCurtain.setText(statusMsg);
            _sectionLayout.setVisibility(View.GONE);

            // refresh menu
            activity.supportInvalidateOptionsMenu();


        }
    }

    @Override
    public Observable<String> getFragmentTitle() {
        // asObservable hides the subject, so callers can read titles but cannot push them.
        return titleSubject.asObservable();
    }

    public String getSectionTitle() {
        // Name from the loaded page, which can differ from the title given at creation; null until
        // a page is stored.
        return pageResponse == null ? null : pageResponse.getName();
    }

    @Override
    public String getSectionName() {
        // Lower-cases the page name with the default locale and appends ".json"; for example,
        // "Politics" gives "politics.json".
        return pageResponse != null && pageResponse.getName() != null ? pageResponse.getName().toLowerCase() + ".json" : null;
    }

    public String getTrackingPageName() {
        return pageResponse != null && pageResponse.getTracking() != null ? pageResponse.getTracking().getPageName() : null;
    }

    @Override
    public String getAdKey() {

        // Returns the cached key when there is one. Otherwise it scans the main region's items in
        // order and takes the commercial node of the first Feature whose first child is an AdItem;
        // other item types, empty features and features that start with a non-ad are skipped. For
        // example, [Chain, Feature[story, ad], Feature[ad X]] yields X. When nothing matches, it
        // returns the unchanged field, which is null unless a key was found before.
        if (!TextUtils.isEmpty(sectionsAdKeyOfFirstAdItem)) {
            return sectionsAdKeyOfFirstAdItem;
        }
        if (pageResponse == null ||
                pageResponse.getRegionsContainer() == null ||
                pageResponse.getRegionsContainer().getMainRegion() == null) {
            return sectionsAdKeyOfFirstAdItem;
        }

        List<Item> itemList = pageResponse.getRegionsContainer().getMainRegion().getItems();
        if (itemList == null) return sectionsAdKeyOfFirstAdItem;

        for (Item item : itemList) {
            if (item instanceof Feature) {
                Feature feature = (Feature) item;
                List<BaseFeatureItem> baseFeatureItemList = feature.getItems();
                if (baseFeatureItemList == null || baseFeatureItemList.size() <= 0) {
                    continue;
                }

                // Get the first item in this feature
                BaseFeatureItem firstFeatureItem = baseFeatureItemList.get(0);
                // If it is an ad, then this is the node you are looking for!
                if (firstFeatureItem instanceof AdItem) {
                    AdItem adItem = (AdItem) firstFeatureItem;
                    sectionsAdKeyOfFirstAdItem = adItem.getCommercialNode();
                    break;
                }
            }
        }

        return sectionsAdKeyOfFirstAdItem;
    }

    private void showPage(PageBuilderAPIResponse pageAPIResponse) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The page is stored before any validation, so even the empty "Your News" and no-regions
        // cases below keep it as pageResponse.
        pageResponse = pageAPIResponse;
        redirectUrlResponse = null;

        if (pageResponse.getTracking() != null) {
            SectionTrackerFactory.get(getContext()).trackPageDownloaded(getActivity(), _blogTitle, pageResponse.getTracking());
        }

        // Special case for the "app/stories" section: if the first main-region item is a Chain
        // whose first item is a Column with no items, the empty "Your News" message is shown
        // instead of the layout.
        if (pageResponse != null && _blogName.equals("app/stories")
                && pageResponse.getRegionsContainer() != null
                && pageResponse.getRegionsContainer().getMainRegion() != null) {
            List<Item> items = pageResponse.getRegionsContainer().getMainRegion().getItems();
            if (items != null && !items.isEmpty()) {
                Item item = items.get(0);
                if (item instanceof Chain) {
                    List<Item> chainItems = ((Chain) item).getItems();
                    if (chainItems != null && !chainItems.isEmpty()) {
                        Item chainItem = chainItems.get(0);
                        if (chainItem instanceof Column) {
                            List<Item> columnItems = ((Column) chainItem).getItems();
                            if (columnItems == null || columnItems.isEmpty()) {
                                updateContentViewState(VIEW_YOUR_NEWS_NO_CONTENT);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // A page without a regions container cannot be laid out, so it is shown as a load failure.
        if (pageResponse.getRegionsContainer() == null) {
            updateContentViewState(VIEW_NO_CONTENT);
            return;
        }
        updateContentViewState(VIEW_CONTENT);

        // The content state is switched on first, then the page is bound into the layout, and only
        // then is the host told about the page and its ad key.
        displaySectionFront(getScreenSize(), ((SectionActivity) activity).isPhone(), pageAPIResponse);

        if (activity instanceof OnSectionChangedListener) {
            ((OnSectionChangedListener) activity).onPageResponseSuccess(_blogTitle, getAdKey(), pageResponse);
        }
    }


    /**
     * With a page already shown, a pushed page whose checksum differs is held behind the "updated"
     * banner instead of replacing the screen. With nothing shown, it is displayed directly.
     * Otherwise, including when the refresh feature is off, the pushed page is ignored.
     */
    private void onPageLoaded(PageBuilderAPIResponse response) {
        if (isContentUpdated(this.pageResponse, response)) {
            this.pageUpdatedView.setOnClickListener(new ContentRefresher(response));
            this.pageUpdatedView.setVisibility(View.VISIBLE);
        } else if (this.pageResponse == null) {
            showPage(response);

        }
    }

    private boolean isContentUpdated(PageBuilderAPIResponse oldObj, PageBuilderAPIResponse newObj) {
        // Checksums are compared only when the resource flag is on and both pages exist.
        // TextUtils.equals treats two null checksums as equal, so the banner stays hidden in that
        // case; for example, "a" versus "b" shows it.
        if (getResources().getBoolean(R.bool.sections_content_refresh_enabled) && oldObj != null && newObj != null) {
            return !TextUtils.equals(oldObj.getChecksum(), newObj.getChecksum());
        }
        return false;
    }

    /**
     * Click handler for the banner that holds the newest pending page; each changed page installs
     * a new instance, so only the latest one is shown.
     */
    private class ContentRefresher implements View.OnClickListener {

        private final PageBuilderAPIResponse pendingPage;

        public ContentRefresher(PageBuilderAPIResponse pendingPage) {
            this.pendingPage = pendingPage;
        }

        @Override
        public void onClick(View v) {
            pageUpdatedView.setVisibility(View.GONE);
            showPage(pendingPage);
            // The listener is removed after showing, so a second tap on the banner does nothing.
            pageUpdatedView.setOnClickListener(null);
        }
    }

    /**
     * Dismissing drops the pending page by removing the banner's listener.
     */
    private class DismissPageUpdates implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pageUpdatedView.setOnClickListener(null);
            pageUpdatedView.setVisibility(View.GONE);
        }
    }

    private final SwipeRefreshLayout.OnRefreshListener pullToRefreshClickListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refreshing flag is set before the request starts, so that
                    // listening-stream pages arriving meanwhile are filtered out in onViewCreated.
                    setRefreshing(true);
                    SingleSectionFrontFragment.this.onRefresh();
                }
            };

    /**
     * Display states used by updateContentViewState; only their being distinct matters to the
     * switch there.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_NO_CONTENT = 4;
    private static final int VIEW_YOUR_NEWS_NO_CONTENT = 6;

    private static final int VIEW_WEB_VIEW_REDIRECT = 5;


    /**
     * Parses a response body with Gson. A null or empty string gives null without parsing, and any
     * parse exception is printed and also gives null.
     */
    public YourNewsError parseAsYourNewsError(final String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) return null;
        try {
            return new Gson().fromJson(jsonString, YourNewsError.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Chooses the plural string, with the count, only for more than one story; any other count,
     * including 0 or a negative number, gets the singular string. For example, 3 gives the plural
     * form and 1 the singular.
     */
    private String getStoriesText(int numStories) {

        if (numStories > 1) {
            return getString(R.string.new_stories_many, Integer.valueOf(numStories));
        } else {
            return getString(R.string.new_stories_one);
        }
    }

    /**
     * Pull-to-refresh is enabled only while a manager is present. This needs the swipe layout,
     * which onCreateView finds before onViewCreated starts the stream that calls this.
     */
    private void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
        this.swipeRefreshLayout.setEnabled(pageManager != null);
    }

    public void setRefreshing(boolean isRefreshing) {
        setRefreshing(isRefreshing, true);
    }

    /**
     * Returns without recording the flag when there is no swipe layout; the public overload always
     * updates the widget as well.
     */
    private void setRefreshing(boolean isRefreshing, boolean uiRefresh) {
        if (swipeRefreshLayout == null) return;

        this.isRefreshing = isRefreshing;
        if (uiRefresh) {
            this.swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    private boolean isRefreshing() {
        // Either the recorded flag or the widget's own spinner counts as refreshing.
        return this.isRefreshing || this.swipeRefreshLayout.isRefreshing();
    }

    public void updateSavedState() {
        this._sectionLayout.updateSavedState();
    }


    /**
     * Loads the animation once and reuses it on later calls, and tints the swipe layout's
     * background while loading.
     */
    private void startAsyncLoadingAnim() {
        if (_asyncAnim == null) return;

        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sf_loading_spinner));

        _asyncAnim.setVisibility(View.VISIBLE);
        if (_asyncUILoadingAnimation == null) {
            _asyncUILoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_anim);
        }

        _asyncAnim.startAnimation(_asyncUILoadingAnimation);
    }

    private void stopAsyncLoadingAnim() {
        // Returns early when the placeholder is missing or already GONE; otherwise it stops the
        // animation, restores the normal background and fades the placeholder out.
        if (_asyncAnim ==  null|| _asyncAnim.getVisibility() == View.GONE){
            return;
        }
        _asyncAnim.clearAnimation();
        swipeRefreshLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.section_front_background));

        AnimationHelper.fadeOut(_asyncAnim,null);
    }

    @Override
    public Tracking getTracking() {
        return pageResponse == null ? null : pageResponse.getTracking();
    }


    /**
     * Screen size comes from the host SectionActivity, so this needs an attached fragment.
     */
    private ScreenSize getScreenSize() {
        return ((SectionActivity) getActivity()).getScreenSize();
    }
}
