/*
 * Shows articles in the shared article screen and adds paywall checks, analytics events and
 * gallery or photo navigation. Each page change posts a message to PaywallTimeoutHandler. The
 * handler checks the article against the paywall limit and, unless the screen came from a
 * notification, launches the blocking screen with request code 1000. onActivityResult finishes the
 * activity when that screen returns anything but RESULT_OK. Show, swipe, save, share and close
 * events all go through getTrackEvent, which sends either a logged-in user id or an anonymous
 * device id, depending on analytics consent.
 */
package com.dorbeza.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorbeza.LatApp;
import com.dorbeza.settings.ConsentHelper;
import com.dorbeza.util.EdgeToEdgeUtil;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.util.Common;
import com.selrator.IMainApp;
import com.selrator.ads.articles.WlAdInjector;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.flagship.json.Author;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class LatArticlesActivity extends ArticlesActivity {
    /**
     * Static, so it is shared by every instance of this activity. Each onCreate overwrites it from
     * the launching intent, and the paywall handler reads it to decide whether to block.
     */
    private static boolean mIsFromNotification;
    private AnalyticsUtils analyticsUtils;
    private static final String NOTIFICATION_KEY = "ArticlesActivity.isNotification";
    /**
     * Message code for the paywall check. onPageChanged posts it, and both onPageChanged and
     * onPause remove pending copies first.
     */
    private static final int RUN_PAYWALL_SERVICE = 0x01;
    PaywallTimeoutHandler paywallTimeoutHandler;
    private LatVideoTracker videoTracker;
    private LiveBlogViewModel liveBlogViewModel;

    /**
     * Stays true until the first onArticleShown fires its events. It is saved and restored under
     * "triggerEventValue", so recreating the activity (for example on rotation) does not send
     * those events again.
     */
    boolean eventTriggerState = true;
    /**
     * False only during the first onPageChanged, so the initially opened page does not count as a
     * swipe. Every later page change sends an articleSwipe event.
     */
    boolean isSwiped = false;
    private final String ARTICLE_CLOSED_EVENT = "articleClosed";
    private final String ENTITLER_PREFS = "EntitlerPrefs";

    /**
     * Handler that runs the paywall check on the looper of the thread that created it. It reaches
     * the activity only through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable.
     */
    public static class PaywallTimeoutHandler extends Handler {
        private WeakReference<LatArticlesActivity> baseActivityRef;

        public PaywallTimeoutHandler(LatArticlesActivity baseActivity) {
            this.baseActivityRef = new WeakReference<LatArticlesActivity>(baseActivity);

        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RUN_PAYWALL_SERVICE) {
                ArticleModelWrapper am = (ArticleModelWrapper) msg.obj;
                LatArticlesActivity activity = baseActivityRef.get();

                if (((NativeContent) am.articleModel.getSource()).getOmniture() != null) {
                    List<String> tags = ((NativeContent) am.articleModel.getSource()).getOmniture().getKeywords();
                    String keywords = "";
                    if (tags != null) {
                        for (String key : tags) {
                            keywords += key + ", ";
                        }
                    }
                }



                // Builds an ArticleMeta from the content URL and access level, and asks the
                // PaywallHelper singleton whether opening this article puts the reader at the
                // limit.
                boolean isMax = PaywallHelper.getInstance().isAtLimit(new ArticleMeta(((NativeContent) am.articleModel.getSource()).getContentUrl(), am.articleModel.getAccessLevel()));

                // Articles opened from a notification are never blocked here. A "paidOnly" access
                // level selects the subscriber-only blocking view, and any other level selects the
                // limit-reached view. The request code 1000 is matched in onActivityResult.
                if (!mIsFromNotification && isMax) {
                    activity.startActivityForResult(BlockingActivity.getLauncherIntent(activity, ("paidOnly".equals(am.articleModel.getAccessLevel())) ? Common.BlockingViewType.SubscriberOnly : Common.BlockingViewType.LimitReached).putExtra("paywall_max", "no_access"), 1000);

                    if (((NativeContent) am.articleModel.getSource()).getAuthors() != null) {
                        Author json[] = ((NativeContent) am.articleModel.getSource()).getAuthors();
                        String authorName = "";
                        if (json != null && json.length > 0) {
                            for (Author a : json) {
                                authorName += a + ", ";
                            }
                        }
                    }
                }

            }
        }

        public void clear() {
            if (this.baseActivityRef != null)
                baseActivityRef.clear();
        }
    }

    /**
     * Restores eventTriggerState before any tracker can read it, then reads the notification flag
     * from the launch extras. getExtras() is dereferenced directly, so the launching intent is
     * expected to carry extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            eventTriggerState = savedInstanceState.getBoolean("triggerEventValue");
        }

        Bundle bundle = getIntent().getExtras();
        mIsFromNotification = bundle.getBoolean(NOTIFICATION_KEY, false);
        this.analyticsUtils = new AnalyticsUtils(getApplicationContext());
        liveBlogViewModel = new ViewModelProvider(this).get(LiveBlogViewModel.class);
        setIsLiveBlogRealTimeEnable();

        //Helps to manage content from window insets
        new EdgeToEdgeUtil().applyEdgeToEdge(this);
    }

    /**
     * Copies live-blog polling settings from the app config into the view model. The enable flag
     * is applied only when the config sets one; null keeps the view model's default. The interval
     * is applied only when it is 0 or more, so -1 also keeps the default.
     */
    private void setIsLiveBlogRealTimeEnable() {
        LatApp app = (LatApp) getApplicationContext();
        AppConfig appConfig = app.getConfigManager().getAppConfig();
        Boolean isLiveBlogEnable = appConfig.getEnableLiveBlogPolling();
        if (isLiveBlogEnable != null) {
            liveBlogViewModel.setIsRealTimePollingEnabled(isLiveBlogEnable);
        }

        int manualRefreshInterval = appConfig.getLiveBlogPollingInterval();
        if (manualRefreshInterval > -1) {
            liveBlogViewModel.setRealTimePollingTime(manualRefreshInterval);
        }
    }

    /**
     * Builds a new injector on every call from the device type, the controller's shared AdInfo and
     * the section ad key extra, which can be null when the intent lacks it.
     */
    @Override
    public AdInjector getAdInjector() {
        return new WlAdInjector(getApplicationContext(), UIUtil.isPhone(getApplicationContext()), ((IMainApp) getApplication()).getMainAppController().getAdInfo(), getIntent().getStringExtra(PARAM_SECTIONS_AD_KEY));
    }

    @Override
    public void onArticleLoaded(ArticleModel articleModel, int lastPageIndex) {
        super.onArticleLoaded(articleModel, lastPageIndex);    
    }

    /**
     * Ignores the tracking arguments and sends an articleSave event. getTrackEvent accepts that
     * name but makes no analytics call for it.
     */
    @Override
    protected void trackFavorite(String articleId, String text, String website, String action, String topicTerm, ArticleModel articleModel, TrackingInfo trackingInfo) {
        getTrackEvent(articleModel, "articleSave");
    }

    /**
     * Lets the base class share first, then records articleShare for the same article.
     */
    @Override
    public void shareArticle(ArticleModel articleModel, CharSequence shareText) {
        super.shareArticle(articleModel, shareText);
        getTrackEvent(articleModel, "articleShare");
    }

    /**
     * Left empty; share tracking happens in shareArticle.
     */
    @Override
    protected void trackShare(String articleId, String text, String website, String action, String topicTerm, TrackingInfo trackingInfo) {

    }

    /**
     * Tracks swipes, then schedules a paywall check for the new page and records the title for
     * crash reports.
     */
    @Override
    protected void onPageChanged(int page, ArticleModel articleModel) {
        super.onPageChanged(page, articleModel);
        if (isSwiped) {
            getTrackEvent(articleModel, "articleSwipe");
        }
        isSwiped = true;
        if (paywallTimeoutHandler == null) {
            paywallTimeoutHandler = new PaywallTimeoutHandler(this);
        }
        // Removes any pending check before posting a new one, so only the latest page is checked
        // when the reader swipes quickly. The delay of 0 still defers the check until the
        // handler's looper runs it, after this method returns.
        paywallTimeoutHandler.removeMessages(RUN_PAYWALL_SERVICE);
        ArticleModelWrapper amWrapper = new ArticleModelWrapper(articleModel, page);
        Message msg = paywallTimeoutHandler.obtainMessage();
        msg.obj = amWrapper;
        msg.what = RUN_PAYWALL_SERVICE;
        paywallTimeoutHandler.sendMessageDelayed(msg, 0);
        // Stores the title as a Crashlytics custom key, so a crash report shows which article was
        // open.
        if (articleModel != null && articleModel.getTitle() != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("article", articleModel.getTitle());
        }
    }

    /**
     * Tracking runs only when the current article's source is NativeContent, because only that
     * type is read for tracking info. The gallery opens either way, preselecting the tapped image.
     */
    @Override
    protected void onGalleryClick(String url, String imageUrl) {
        final ArticleModel currentArticleModel = getCurrentArticleModel();
        if (currentArticleModel != null && currentArticleModel.getSource() instanceof NativeContent) {
            final NativeContent nativeContent = (NativeContent) currentArticleModel.getSource();
            trackGalleryClick(nativeContent.getOmniture(), url);
        }
        startActivity(LatGalleryActivity.createGalleryIntent(LatArticlesActivity.this, url, imageUrl));
    }

    @Override
    protected void trackGalleryClick(TrackingInfo trackingInfo, String url) {

    }

    /**
     * A null gallery URL means the image stands alone, so it opens in single-photo mode with its
     * caption. Otherwise the gallery opens on that image.
     */
    @Override
    protected void onGalleryChildClick(String galleryUrl, String imageUrl, String caption) {
        Intent intent;
        if (galleryUrl != null) {
            intent = LatGalleryActivity.createGalleryIntent(this, galleryUrl, imageUrl);
        } else {
            intent = LatGalleryActivity.createSinglePhotoIntent(this, imageUrl, caption);
        }
        startActivity(intent);
    }

    @Override
    public void trackTopicFollow(String topic, boolean follow) {

    }

    /**
     * Opens the gallery with no preselected image.
     */
    protected void onGalleryClick(String url) {
        startActivity(LatGalleryActivity.createGalleryIntent(this, url));
    }


    @Override
    protected void onPhotoClick(String url, String caption) {
        Intent intent = LatGalleryActivity.createSinglePhotoIntent(this, url, caption);
        startActivity(intent);
    }

    /**
     * Request code 1000 is the blocking screen started by the paywall handler. Any result other
     * than RESULT_OK, including backing out of that screen, closes the article.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Drops a queued paywall check so that it does not launch the blocking screen after this
     * activity has left the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (paywallTimeoutHandler != null) {
            paywallTimeoutHandler.removeMessages(RUN_PAYWALL_SERVICE);
        }
    }

    @Override
    protected void trackOpenNotification(String articleId, String text, String website, String action, String topicTerm, String notificationType) {
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("triggerEventValue", eventTriggerState);
    }

    /**
     * Pairs an article with its page index so that both travel in a single Message.obj.
     */
    public class ArticleModelWrapper {
        ArticleModel articleModel;
        int position;

        public ArticleModelWrapper(ArticleModel am, int position) {
            this.articleModel = am;
            this.position = position;
        }
    }

    /**
     * Returns a new tracker on every call. Only closing an article and the first article shown
     * report events; the other callbacks do nothing.
     */
    @Override
    public ArticleTracker getArticleTracker() {
        return new ArticleTracker() {
            @Override
            public void onArticleClosed(ArticleModel articleModel) {
                getTrackEvent(articleModel, "articleClosed");

            }

            @Override
            public void onArticleShown(ArticleModel articleModel) {
                // The flag is cleared before tracking, and it survives recreation, so articleShown
                // and contentClickLocation fire once per activity session.
                if (eventTriggerState) {
                    eventTriggerState = false;
                    getTrackEvent(articleModel, "articleShown");
                    getTrackEvent(articleModel, "contentClickLocation");
                }
            }

            @Override
            public void articleLoaded(String s) {

            }

            @Override
            public void onArticleStartedScrolling(ArticleModel articleModel) {

            }

            @Override
            public void onArticleEndedScrolling(ArticleModel articleModel) {

            }

            @Override
            public void startArticleDownload(String s) {

            }

            @Override
            public void logArticleMetrics(String s) {

            }

            @Override
            public void stopArticleDownload(String s) {

            }

            @Override
            public void startArticleRender(String s) {

            }

            @Override
            public void stopArticleRender(String s) {

            }
        };
    }

    /**
     * Casts the source to NativeContent, so it expects native articles, and does nothing at all
     * when the content has no omniture info. Keywords and authors are joined with a trailing
     * separator; for example, authors A and B become "A, B, ". Only articleShown and articleSwipe
     * send a page view, articleClosed stops Compass page tracking, and every other name reaches no
     * analytics call.
     */
    private void getTrackEvent(ArticleModel articleModel, String event) {
        NativeContent content = (NativeContent) articleModel.getSource();
        getSharedPreferences("EntitlerPrefs", MODE_PRIVATE);
        String keywords = "";
        String categories = "";
        String authorName = "";
        String wordCount = "";
        String deck = "";
        String category = "";
        String status = "";
        if (content.getOmniture() != null) {
            wordCount = "" + content.getOmniture().getNumberOfChars();
            if (content.getOmniture().getDirectory() != null) {
                category = content.getOmniture().getDirectory();
            }
            List<String> tags = content.getOmniture().getKeywords();
            wordCount = "" + content.getOmniture().getNumberOfChars();
            if (tags != null) {
                for (String key : tags) {
                    keywords += key + ", ";
                }
            }
            Author authors[] = content.getAuthors();
            StringBuilder authorBuilder = new StringBuilder();
            if (authors != null && authors.length > 0) {
                for (Author a : authors) {
                    authorBuilder.append(a + ", ");
                }
            }
            authorName = authorBuilder.toString();
            String userName = "";

            User user = DataHelper.getLoggedInUser();

            // Fallback id: "anonymous_" followed by the device's Settings.Secure.ANDROID_ID value.
            String anonId = "anonymous_" + Settings.Secure
                    .getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);

            ConsentHelper consentHelper = ConsentHelper.Companion.getInstance(this);
            boolean isEnabled = consentHelper.checkConsentValue("ANALYTICS");

            // The logged-in user id is only sent when analytics consent is given
            if (user != null && user.getUuid() != null && isEnabled) {
                userName = user.getUuid();
            } else {
                userName = anonId;
            }

            switch (event) {
                case "articleShown":
                case "articleSwipe":
                    // Sends the title, URL, slug id, joined author names, the publish date's text
                    // and the chosen user id.
                    analyticsUtils.trackArticleView(articleModel.getTitle(), content.getContentUrl(), content.getSlugId(), authorName, content.getPublished().toString(), userName);
                    break;
                case "articleSave":
                    break;
                case "contentClickLocation":
                    break;
                case "articleShare":
                    break;
                case "articleClosed":
                    analyticsUtils.stopCompassPageTracking();
                    break;
                default:
                    break;
            }
            Log.d("TrackArticleView","CONSENT -> trackArticleView consent = "+isEnabled);
        }

    }

    /**
     * Builds an ad unit string by appending a section ad key to the configured ad unit id. For
     * example, ad unit id "U" with intent key "K" gives "UK"; with no intent key, the content's
     * own ad key is used. It returns "" when the ads config, its ad unit id, the content or the
     * content's ad key is absent, even if the intent carries a key.
     */
    private String getAdUnitId(ArticleModel articleModel) {
        final NativeContent nativeContent = (NativeContent) articleModel.getSource();
        // These casts require the application to be an IMainApp whose config manager is a
        // DefaultConfigManager holding this package's AppConfig type; anything else throws
        // ClassCastException.
        DefaultConfigManager confManager = (DefaultConfigManager) ((IMainApp) getApplicationContext()).getConfigManager();
        com.dorbeza.config.AppConfig appConfig = (com.dorbeza.config.AppConfig) confManager.getAppConfig();
        AdsConfig ads = appConfig.getAds();

        String sectionAdKey = "";
        if (ads != null && ads.getAdUnitId() != null && nativeContent != null && nativeContent.getAdKey() != null) {

            sectionAdKey = getIntent().getStringExtra(PARAM_SECTIONS_AD_KEY);
            if (sectionAdKey == null) {
                sectionAdKey = nativeContent.getAdKey();
            }
            sectionAdKey = ads.getAdUnitId() + sectionAdKey;
        }
        return sectionAdKey;
    }
}
