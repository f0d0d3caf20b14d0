/*
 * Provides pages, articles, favorites, recent sections and menus through injected factories, a
 * cache manager and a recent-sections repository. Most work runs on one background thread: the
 * executor records its thread id, and the Rx scheduler is built on that same executor. Methods
 * built with Observable.create check that id and re-post themselves to that thread when called
 * from elsewhere. Tracked streams are lifted with a TrackingOperator that shares trackListener,
 * whose job counter feeds a busy flag to getRunningStatus. updatePage announces each loaded page
 * id on sectionUpdates, which listenToPage turns into fresh cache reads. syncSections runs
 * updatePage for every allowed section, then prefetches its articles and images.
 */
package com.selrator.content;

import android.content.Context;
import android.os.Process;
import android.util.DisplayMetrics;

import com.selrator.cache.CacheManager;
import com.selrator.content.tasks.DownloadSectionTask;
import com.selrator.content.tasks.TaskProcessor;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.sync.SyncSettings;
import com.evrerel.flagship.features.articles.Article415Error;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.pagebuilder.FeedModifier;
import com.evrerel.flagship.features.sections.PageManager;
import com.evrerel.flagship.features.sections.model.Mapper;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderExtKt;
import com.evrerel.flagship.features.sections.model.Section;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.view.menu.MenuItem;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * This class is the facade to sections, articles, favorites and settings for all sections.
 *
 * <p>It utilizes pluggable components: {@link com.selrator.content.PageFactory} and {@link com.selrator.content.ArticleFactory}
 * to get section and article content</p>
 *
 * <p>Its public Api is mostly reactive, which means most methods return {@link rx.Observable} of
 * some type and use execution and observable schedulers mechanism to set desired schedulers
 * either globally or for each individual invocation</p>
 *
 * <p>This class provides means to track core methods. Tracking is done as counting explicitly
 * started and stopped tasks, @see {@link com.selrator.content.TrackingOperator}. Single instance of
 * async tracking handler is set on creation, @see {@link rx.subjects.BehaviorSubject}.
 * Tracking status is true if at least one tracking task is running and false otherwise.
 * Tracking handler could be obtained by {@link #getRunningStatus()} method, an example code for
 * the consumer:</p>
 *
 * <code>
 * sectionsManager.getRunningStatus().subscribe(new Subscriber<Boolean>() {
 * <br/>   public void onNext(Boolean value) {
 * <br/>      // report about the status change to the tracker
 * <br/>  }
 * <br/>});
 * </code>*
 */
public class ContentManager implements PageManager, ArticleManager, SectionsMenuManager {

    public static final boolean D = false;

    public static final String DTAG = "ContentManager";

    /**
     * Priority values; TASK_PRIORITY_SF is the one handed to menuFactory.getMenuSections.
     */
    private static final int TASK_PRIORITY_SF = 0;

    private static final int TASK_PRIORITY_SF_IMAGE = 1;

    private static final int TASK_PRIORITY_ARTICLE = 2;

    private static final int TASK_PRIORITY_ARTICLE_IMAGE = 3;

    private static final int TASK_PRIORITY_CLEAR_CACHE = 4;

    /**
     * Tracking tags passed to TrackingOperator; the prefixes ending in '/' get a page id or
     * article URL appended, e.g. "SCT-UPD/" + "news" gives "SCT-UPD/news", so each page or article
     * is tracked under its own tag.
     */
    protected static final String TRACKING_UPDATE_PAGE = "SCT-UPD/";

    protected static final String TRACKING_LISTEN_PAGE = "SCT-LSTN/";

    protected static final String TRACKING_ARTICLE_GET = "ART-GET/";

    protected static final String TRACKING_IMG_PRFTCH = "IMG-PRFTCH";

    protected static final String TRACKING_SYNC = "SYNC";

    protected static final String TRACKING_FAV_SET = "FAV-SET";

    /**
     * Cache key whose reference list holds the favorited article URLs; favorite changes add to or
     * remove from this list, and getUserArticlesByStatusType reads it back.
     */
    private static final String FavoritesUrl = "tgam://favorites";

    /**
     * Receives a page id each time updatePage gets a non-null response; listenToPage filters it by
     * id. As a PublishSubject it only passes ids emitted after a subscriber has subscribed.
     */
    private final PublishSubject<String> sectionUpdates = PublishSubject.create();

    /**
     * Holds the latest busy flag, starting at false, so a new subscriber to getRunningStatus gets
     * the current state at once.
     */
    private final BehaviorSubject<Boolean> runningStatus = BehaviorSubject.create(false);

    /**
     * Shared by the TaskProcessor and every TrackingOperator, so all tracked work adds to one
     * count. Example: two onStart calls push true twice with the counter at 2; one onFinish leaves
     * 1 and pushes true again; the second onFinish reaches 0 and pushes false.
     */
    private final TrackingOperator.TrackListener trackListener =
            new TrackingOperator.TrackListener() {
        // Atomic because tracked streams start and finish on different threads, such as the
        // working thread and the main thread.
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public void onStart(String tag) {
            runningStatus.onNext(counter.incrementAndGet() > 0);
            // Subclass hook, called after runningStatus already holds the new flag.
            onJobStart(tag);
        }

        @Override
        public void onFinish(String tag) {
            runningStatus.onNext(counter.decrementAndGet() > 0);
            onJobFinish(tag);
        }
    };

    /**
     * Gets the same trackListener, so processor tasks count toward the shared running status;
     * start() starts it and stop() stops it.
     */
    private final TaskProcessor taskProcessor = new TaskProcessor(trackListener);

    private final Context context;

    private final CacheManager cacheManager;

    private final PageFactory pageFactory;

    private final ArticleFactory articleFactory;

    private final MenuFactory menuFactory;

    private final ContentManagerEnvironment contentManagerEnvironment;

    private final SyncSettings syncSettings;

    /**
     * Larger of screen width and height in pixels, e.g. 1080x1920 gives 1920; passed as the size
     * bound to every image prefetch.
     */
    private final int maxImageSize;

    private final AnimatedImageLoader imageLoader;

    /**
     * Not final so setRecentSectionsRepository can replace the default created in the constructor.
     */
    private RecentSectionsRepository recentSectionsRepository;

    /**
     * Id of the executor's thread, written when that thread starts; it is -1 until then, so
     * isWorkingThread is false on every thread before the first task runs. Volatile so other
     * threads read the value the executor thread wrote.
     */
    private volatile long workingThreadId = -1;

    /**
     * A single thread runs every task posted through execute() and every stream moved onto
     * scheduler, one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r) {
                        @Override
                        public void run() {
                            // Recorded before any task runs so isWorkingThread can recognize this
                            // thread from the first task on.
                            workingThreadId = Thread.currentThread().getId();
                            // Android background priority keeps sync and cache work from competing
                            // with the UI thread.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            super.run();
                        }
                    };
                }
            }
    );

    /**
     * Rx view of the same executor, so subscribeOn(scheduler) work and execute() tasks share one
     * thread and never overlap.
     */
    private Scheduler scheduler = Schedulers.from(executor);

    public ContentManager(Context context,
                          CacheManager cacheManager,
                          PageFactory pageFactory,
                          ArticleFactory articleFactory,
                          MenuFactory menuFactory,
                          ContentManagerEnvironment contentManagerEnvironment,
                          AnimatedImageLoader imageLoader,
                          SyncSettings syncSettings) {
        this.context = context;
        this.cacheManager = cacheManager;
        this.pageFactory = pageFactory;
        this.articleFactory = articleFactory;
        this.menuFactory = menuFactory;
        this.contentManagerEnvironment = contentManagerEnvironment;
        this.imageLoader = imageLoader;
        this.syncSettings = syncSettings;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.maxImageSize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        recentSectionsRepository = new SharedPrefsSectionsRepository(context, 5);
    }

    public RecentSectionsRepository getRecentSectionsRepository() {
        return recentSectionsRepository;
    }

    public void setRecentSectionsRepository(RecentSectionsRepository recentSectionsRepository) {
        this.recentSectionsRepository = recentSectionsRepository;
    }

    @Override
    public Observable<List<Section>> getPages() {
        return pageFactory.getPages();
    }

    @Override
    public Observable<PageBuilderAPIResponse> listenToPage(final String pageId) {
        if (pageId == null) return Observable.empty();
        // Live part: keep only this page's ids, rebuild the response from cache through
        // FeedModifier, and drop nulls left by failed cache reads.
        Observable<PageBuilderAPIResponse> observable = sectionUpdates.filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                return pageId.equals(s);
            }
        }).map(new Func1<String, PageBuilderAPIResponse>() {
            @Override
            public PageBuilderAPIResponse call(String s) {
                return new FeedModifier().modify(s, readSectionFromCache(s));
            }
        }).filter(new Func1<PageBuilderAPIResponse, Boolean>() {
            @Override
            public Boolean call(PageBuilderAPIResponse pageBuilderAPIResponse) {
                return pageBuilderAPIResponse != null;
            }
        });
        // If the first update fails, a null item is emitted in place of an error, so subscribers
        // must accept null; concatWith subscribes to the live updates only after that first part
        // completes. The whole chain is tracked under "SCT-LSTN/" plus the page id.
        return updatePage(pageId, false)
                .onErrorResumeNext(Observable.<PageBuilderAPIResponse>just(null))
                .concatWith(observable)
                .lift(new TrackingOperator<PageBuilderAPIResponse>(TRACKING_LISTEN_PAGE + pageId, trackListener));
    }

    @Override
    public Observable<PageBuilderAPIResponse> updatePage(final String pageId, final boolean forceUpdate) {
        if (pageId == null) return Observable.empty();
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (forceUpdate) {
                    cacheManager.markRefreshNeeded(pageId);
                }
                return null;
            }
        })
                .flatMap(new Func1<Void, Observable<PageBuilderAPIResponse>>() {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(Void ignore) {
                        // The page URL is looked up on each subscription, and forceUpdate is
                        // passed on to the request as well.
                        return pageFactory.createPageRequest(pageId, pageFactory.getPageUrl(pageId), forceUpdate);
                    }
                })
                .filter(new Func1<PageBuilderAPIResponse, Boolean>() {
                    @Override
                    public Boolean call(PageBuilderAPIResponse section) {
                        return section != null;
                    }
                })
                .doOnNext(new Action1<PageBuilderAPIResponse>() {
                    @Override
                    public void call(PageBuilderAPIResponse pageBuilderAPIResponse) {
                        // Announced for each non-null response; listenToPage subscribers then
                        // re-read this page from cache.
                        notifyPageUpdate(pageId);
                    }
                })
                .lift(new TrackingOperator<PageBuilderAPIResponse>(TRACKING_UPDATE_PAGE + pageId, trackListener));
    }

    /**
     * Parses the page's cached JSON with the shared Gson instance. Returns null when the cache has
     * no reader or when reading or parsing throws; the finally block closes the reader on every
     * path.
     */
    private PageBuilderAPIResponse readSectionFromCache(String pageId) {
        Reader reader = null;
        try {
            reader = cacheManager.read(pageId);
            return reader != null ?
                    Mapper.INSTANCE.getGson().fromJson(reader, PageBuilderAPIResponse.class) : null;
        } catch (Exception e) {
            return null;
        } finally {
            Utils.closeQuietly(reader);
        }
    }

    public boolean isCached(String pageId) {
        return cacheManager.hasCache(pageId);
    }

    @Override
    public Observable<List<UserArticleStatus>> getUserArticlesByStatusType(UserArticleStatus.Type type) {
        final List<String> favList;
        if (UserArticleStatus.Type.FAVORITE == type) {
            favList = cacheManager.getReferences(FavoritesUrl);
        } else {
            favList = new ArrayList<>();
        }
        List<Observable<ArticleModel>> observables = new ArrayList<>();
        for (final String fav : favList) {
            observables.add(getArticle(fav)
                    .subscribeOn(scheduler)
                    .onErrorReturn(new Func1<Throwable, ArticleModel>() {
                        @Override
                        public ArticleModel call(Throwable throwable) {
                            if (throwable instanceof Article415Error) {
                                cacheManager.removeReference(FavoritesUrl, fav);
                                cacheManager.removeReferences(fav);
                            }
                            return null;
                        }
                    }));
        }
        if (observables.size() == 0) {
            // Observable.zip emits nothing for an empty list of sources, so return an empty list early.
            return Observable.just(new ArrayList<UserArticleStatus>());
        }
        return Observable.zip(observables, new FuncN<List<UserArticleStatus>>() {
            @Override
            public List<UserArticleStatus> call(Object... results) {
                final List<UserArticleStatus> faveStatusList = new ArrayList<>();
                int n = 0;
                for (Object result : results) {
                    if (result instanceof ArticleModel) {
                        final ArticleModel articleModel = (ArticleModel) result;
                        // n counts every result, including skipped nulls, so favList.get(n) stays
                        // the URL of the source at that position, since zip keeps source order.
                        faveStatusList.add(articleFactory.mapArticleStatus(favList.get(n), articleModel));
                    }
                    n++;
                }
                return faveStatusList;
            }
        });
    }

    // TODO: So far only one operation is supported: set favorites
    @Override
    public Observable<Void> setUserArticleStatus(final boolean enabled, final List<String> articleUrls, final UserArticleStatus.Type type) {
        if (UserArticleStatus.Type.FAVORITE != type || articleUrls.isEmpty()) {
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // switch to a working thread
                if (!isWorkingThread()) {
                    // Runs call again on the executor thread with the same subscriber, which then
                    // takes the else branch.
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            call(subscriber);
                        }
                    });
                } else {
                    try {
                        // Each URL gets its own tracked one-shot load, and the favorites list is
                        // changed in map only after that article has loaded. An article whose load
                        // fails is left as it was, and the empty subscriber below ignores the
                        // error.
                        for (final String articleUrl : articleUrls) {
                            getArticle(articleUrl)
                                    .take(1)
                                    .map(new Func1<ArticleModel, Void>() {
                                        @Override
                                        public Void call(ArticleModel doodle) {
                                            if (enabled) {
                                                cacheManager.addReferences(FavoritesUrl, Collections.singletonList(articleUrl));
                                            }
                                            else {
                                                // Removal clears both the favorites entry and the
                                                // references stored under the article URL itself.
                                                cacheManager.removeReference(FavoritesUrl, articleUrl);
                                                cacheManager.removeReferences(articleUrl);
                                            }
                                            return null;
                                        }
                                    })
                                    .filter(new Func1<Void, Boolean>() {
                                        @Override
                                        public Boolean call(Void aVoid) {
                                            return aVoid != null;
                                        }
                                    })
                                    .subscribeOn(scheduler)
                                    .lift(new TrackingOperator<Void>(TRACKING_FAV_SET, trackListener))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Void>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Void aVoid) {

                                        }
                                    });
                        }
                        // Reached once every load has been subscribed. Those loads are queued
                        // behind this task on the same single thread, so completion is signalled
                        // before any favorite is changed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    } catch (Exception e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                    }
                }
            }
        });
    }

    // TODO: So far only one operation is supported: set favorites for single article
    @Override
    public Observable<ArticleModel> setUserArticleStatusFromSection(final boolean enabled, final String articleUrl, final UserArticleStatus.Type type) {
        if (UserArticleStatus.Type.FAVORITE != type) {
            return Observable.empty();
        }
        return Observable.create(new Observable.OnSubscribe<ArticleModel>() {
            @Override
            public void call(final Subscriber<? super ArticleModel> subscriber) {
                // switch to a working thread
                if (!isWorkingThread()) {
                    // Same hop onto the working thread as in the list variant.
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            call(subscriber);
                        }
                    });
                } else {
                    try {
                        getArticle(articleUrl)
                                .take(1)
                                .map(new Func1<ArticleModel, ArticleModel>() {
                                    @Override
                                    public ArticleModel call(ArticleModel doodle) {
                                        if (enabled) {
                                            cacheManager.addReferences(FavoritesUrl, Collections.singletonList(articleUrl));
                                        }
                                        else {
                                            cacheManager.removeReference(FavoritesUrl, articleUrl);
                                            cacheManager.removeReferences(articleUrl);
                                        }
                                        // Returns the loaded article unchanged so it can be
                                        // forwarded to the outer subscriber.
                                        return doodle;
                                    }
                                })
                                .filter(new Func1<ArticleModel, Boolean>() {
                                    @Override
                                    public Boolean call(ArticleModel articleModel) {
                                        return articleModel != null;
                                    }
                                })
                                .subscribeOn(scheduler)
                                .lift(new TrackingOperator<ArticleModel>(TRACKING_FAV_SET, trackListener))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ArticleModel>() {
                                    @Override
                                    public void onCompleted() {
                                        if (!subscriber.isUnsubscribed()) {
                                            subscriber.onCompleted();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (!subscriber.isUnsubscribed()) {
                                            subscriber.onError(e);
                                        }
                                    }

                                    @Override
                                    public void onNext(ArticleModel articleModel) {
                                        if (!subscriber.isUnsubscribed()) {
                                            subscriber.onNext(articleModel);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(e);
                        }
                    }
                }
            }
        });
    }

    @Override
    @Deprecated
    public Observable<Void> setUserArticleStatus(boolean enabled, ArticleModel doodle, UserArticleStatus.Type type) {
        // not supported for now
        return Observable.empty();
    }

    /**
     * Allows both cached and server content.
     */
    @Override
    public Observable<ArticleModel> getArticle(final String articleUrl) {
        return getArticle(articleUrl, true, true);
    }

    @Override
    public Observable<ArticleModel> getArticle(String articleUrl, boolean allowCached, boolean allowServer) {
        return articleFactory.createArticleRequest(articleUrl, allowCached, allowServer)
                .filter(new Func1<NativeContent, Boolean>() {
                    @Override
                    public Boolean call(NativeContent nativeContent) {
                        return nativeContent != null;
                    }
                })
                .map(new Func1<NativeContent, ArticleModel>() {
                    @Override
                    public ArticleModel call(NativeContent nativeContent) {
                        return articleFactory.mapArticle(nativeContent);
                    }
                }).subscribeOn(scheduler).lift(new TrackingOperator<ArticleModel>(TRACKING_ARTICLE_GET + articleUrl, trackListener));
    }

    /**
     * distinctUntilChanged passes on only real changes: while two jobs start, true is pushed twice
     * but subscribers see it once.
     */
    public Observable<Boolean> getRunningStatus() {
        return runningStatus.asObservable().distinctUntilChanged();
    }

    // todo: replace with a custom tracking filter
    public Observable<Boolean> getTrackingFilterRunningStatus() {
        return getRunningStatus();
    }

    @Override
    public Observable<Void> addRecentSection(final MenuItem item) {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                recentSectionsRepository.addSection(item);
                return null;
            }
        }).subscribeOn(scheduler);
    }

    @Override
    public Observable<List<MenuItem>> getRecentSections() {
        return Observable.fromCallable(new Callable<List<MenuItem>>() {
            @Override
            public List<MenuItem> call() throws Exception {
                return recentSectionsRepository.getSections();
            }
        });
    }

    /**
     * Takes the first section list, cleans the cache when it arrives, then merges the sync of
     * every section and collects the responses into one list, tracked as "SYNC". Sections that
     * syncSection skips add nothing to the list.
     */
    public Observable<List<PageBuilderAPIResponse>> syncSections() {
        return getPages()
                .take(1)
                .doOnNext(new Action1<List<Section>>() {
                    @Override // clean up on subscribe
                    public void call(List<Section> section) {
                        // Runs as soon as the list arrives, before any section request is
                        // subscribed.
                        cacheManager.cleanUp();
                    }
                })
                .flatMap(new Func1<List<Section>, Observable<Section>>() {
                    @Override // stream items
                    public Observable<Section> call(List<Section> sections) {
                        return Observable.from(sections);
                    }
                })
                .flatMap(new Func1<Section, Observable<PageBuilderAPIResponse>>() {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(Section section) {
                        return syncSection(section);
                    }
                })
                .toList()
                .lift(new TrackingOperator<List<PageBuilderAPIResponse>>(TRACKING_SYNC, trackListener));
    }

    /**
     * Same cleanup as in syncSections, run alone on the working thread.
     */
    public Observable<Void> cacheCleanUp() {
        return Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                cacheManager.cleanUp();
                return null;
            }
        }).subscribeOn(scheduler);
    }

    /**
     * Starts the background task processor; stop() halts it.
     */
    public void start() {
        taskProcessor.start();
    }

    public void stop() {
        taskProcessor.stop();
    }

    @Override
    public Observable<List<MenuItem>> getMenuSections() {
        return menuFactory.getMenuSections(TASK_PRIORITY_SF).subscribeOn(scheduler);
    }

    public void getSections() {
        menuFactory.getSections();
    }

    /**
     * Subclass hooks, called by trackListener with each job's tag after runningStatus has changed;
     * they do nothing here.
     */
    protected void onJobStart(String tag) {
    }

    protected void onJobFinish(String tag) {
    }

    /**
     * Emits the id from the executor thread, so the subject is fed from one thread in posting
     * order; the id is dropped once the executor is shut down.
     */
    void notifyPageUpdate(final String pageId) {
        execute(new Runnable() {
            @Override
            public void run() {
                sectionUpdates.onNext(pageId);
            }
        });
    }

    private boolean isWorkingThread() {
        return Thread.currentThread().getId() == workingThreadId;
    }

    /**
     * Skips the task once the executor is shut down.
     */
    private void execute(Runnable r) {
        if (!executor.isShutdown()) {
            executor.execute(r);
        }
    }

    /**
     * Resolves the page id from the section's bundle name and asks syncSettings whether and how to
     * sync it; a null id or a refusal yields an empty stream. Otherwise the page is updated
     * without forcing, then its articles and then its images are prefetched, and the same response
     * is emitted after both.
     */
    private Observable<PageBuilderAPIResponse> syncSection(final Section section) {

        final String section_id = pageFactory.getPageId(section.getBundleName());
        if (section_id == null) {
            return Observable.empty();
        }
        final SyncSettings.SyncSectionParams syncSectionParams = syncSettings.canSyncSection(
                section_id,
                context,
                contentManagerEnvironment);

        if (!syncSectionParams.canSyncSection) {
            return Observable.empty();
        }

        return updatePage(section.getBundleName(), false)
                .flatMap(new Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>>() {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(PageBuilderAPIResponse pageBuilderAPIResponse) {
                        return prefetchArticles(pageBuilderAPIResponse, syncSectionParams);
                    }
                })
                .flatMap(new Func1<PageBuilderAPIResponse, Observable<PageBuilderAPIResponse>>() {
                    @Override
                    public Observable<PageBuilderAPIResponse> call(PageBuilderAPIResponse pageBuilderAPIResponse) {
                        return prefetchImages(pageBuilderAPIResponse, syncSectionParams);
                    }
                });
    }

    /**
     * When allowed, collects image URLs from the page regions and starts a tracked fetch for each,
     * bounded by maxImageSize; zip waits for every fetch to emit, then emits the page response.
     */
    private Observable<PageBuilderAPIResponse> prefetchImages(
            final PageBuilderAPIResponse pageBuilderAPIResponse,
            final SyncSettings.SyncSectionParams syncSectionParams) {

        List<Observable<Void>> imageFetches = new ArrayList<>();

        if (syncSectionParams.canPrefetchImages) {
            final ArrayList<String> imageUrls = new ArrayList<>();
            PageBuilderExtKt.extractImages(imageUrls, pageBuilderAPIResponse.getRegionsContainer().getRegions());
            for (String imageUrl : imageUrls) {
                imageFetches.add(Utils.prefetchVolleyImage(imageUrl, imageLoader, maxImageSize)
                        .lift(new TrackingOperator<Void>(TRACKING_IMG_PRFTCH, trackListener)));
            }
        }

        // enforce delivery of the initial response after all image fetch operations
        if (imageFetches.isEmpty()) {
            // zip over an empty list would emit nothing, so the response is returned directly.
            return Observable.just(pageBuilderAPIResponse);
        }

        return Observable.zip(imageFetches, new FuncN<PageBuilderAPIResponse>() {
            @Override
            public PageBuilderAPIResponse call(Object... results) {
                return pageBuilderAPIResponse;
            }
        });
    }

    /**
     * When allowed, gathers article URLs from the page regions and loads each one once through
     * getArticle, with both cache and server allowed; the response follows all loads.
     */
    private Observable<PageBuilderAPIResponse> prefetchArticles(
            final PageBuilderAPIResponse pageBuilderAPIResponse,
            final SyncSettings.SyncSectionParams syncSectionParams) {
        final List<String> articleUrls;

        List<Observable<ArticleModel>> articleFetches = new ArrayList<>();
        if (syncSectionParams.canPrefetchArticles) {
            articleUrls = new ArrayList<>();
            PageBuilderExtKt.extractFeatures(pageBuilderAPIResponse.getRegionsContainer().getRegions(), articleUrls);
            for (String articleUrl : articleUrls) {
                articleFetches.add(getArticle(articleUrl, true, true).take(1).onErrorResumeNext(Observable.<ArticleModel>just(null)));
            }
        }

        // enforce delivery of the initial response after all article mapping operations
        if (articleFetches.isEmpty()) {
            // zip over an empty list would emit nothing, so the response passes straight through.
            return Observable.just(pageBuilderAPIResponse);
        }

        // each fetch falls back to null on error, so a failed article does not abort the zip
        return Observable.zip(articleFetches, new FuncN<PageBuilderAPIResponse>() {
            @Override
            public PageBuilderAPIResponse call(Object... results) {
                return pageBuilderAPIResponse;
            }
        });
    }

    private void addBackgroundTask(TaskProcessor.Task task) {
        taskProcessor.offer(task);
    }

    private void assertWorkingThread() {
        if (!isWorkingThread()) {
            throw new IllegalStateException("execution on the a working thread is expected");
        }
    }

    /**
     * Return true if the task can run at the current connection state
     * @param task to run
     * @return true if the task can run
     */
    public boolean canRun(TaskProcessor.Task task) {
        // Section downloads are always allowed; any other task needs cellular sync enabled or a
        // Wi-Fi connection. E.g. a non-section task on cellular with cellular sync off gets false.
        boolean canRun = task instanceof DownloadSectionTask // never ignore section task
                || canRunOnCellular()
                || isOnWiFi();
        return canRun;
    }

    /**
     * Protected, so subclasses can override both connectivity checks.
     */
    protected boolean canRunOnCellular() {
        return contentManagerEnvironment.canSyncOnCellular();
    }

    protected boolean isOnWiFi() {
        return contentManagerEnvironment.isOnWiFi();
    }

}
