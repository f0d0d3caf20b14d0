/*
 * Hosts an ArticlesFragment pager and answers the callbacks that it and its items make through the
 * provider and listener interfaces the activity implements. createIntent builds the url list and
 * the extras; onCreate reads them back to start the pager at the chosen url and wires the share
 * and save buttons to whichever article is current. For page, load, error, share, link and web
 * view events, the ArticlesActivityPlugin hooks run first and the activity's own handling follows.
 * Tracking and the opening of galleries and photos are left to subclasses through the abstract
 * methods, while images, articles and topics come from the application's controller.
 */
package com.selrator.articles;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.flagship.features.articles.AdInjectorProvider;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.ArticlePageEvent;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.ArticlesFragment;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.TopicToFollow;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.articles.models.VideoData;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener;
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener;
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.flagship.json.TrackingInfo;
import com.evrerel.plugins.ArticlesActivityPlugin;
import com.evrerel.plugins.CompositeActivity;
import com.evrerel.text.FontSizeDialog;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;
import com.selrator.IMainApp;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.maincontroller.R;
import com.selrator.settings.BasePrefUtils;
import com.selrator.video.CommonVideoActivity;
import com.selrator.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Pager of articles (an {@link ArticlesFragment}) opened on one url of a list. Clicks inside an
 * article open galleries, photos, videos and links; the app decides what tracking to send.
 */
public abstract class ArticlesActivity extends CompositeActivity implements ImageLoaderProvider, AdInjectorProvider,
        ArticleTrackerProvider, ArticlePageEvent, OnArticleLoadedListener, OnArticleLoadErrorListener,
        ArticleShareCallback, ArticleItemsClickProvider, ArticleItemsClick, ArticleManagerProvider, NightModeProvider {

    /**
     * PARAM_IS_NOTIFICATION and PARAM_LOAD_WEBVIEW_ON_ERROR are read here but never set by
     * createIntent, so callers put them on the intent themselves; both default to false.
     */
    public static final String PARAM_URL = "ArticlesActivity.url";
    public static final String PARAM_URLS = "ArticlesActivity.urls";
    public static final String PARAM_SECTION_NAME = "ArticlesActivity.sectionName";
    public static final String PARAM_SECTION_URL = "ArticlesActivity.sectionUrl";
    public static final String PARAM_IS_ARTICLE = "ArticlesActivity.isArticle";
    public static final String PARAM_GALLERY_CLASS = "ArticlesActivity.galleryClass";
    public static final String PARAM_IS_NOTIFICATION = "ArticlesActivity.isNotification";
    public static final String PARAM_LOAD_WEBVIEW_ON_ERROR = "ArticlesActivity.loadWebViewOnError";
    public static final String PARAM_SECTIONS_AD_KEY = "ArticlesActivity.sectionsAdKey";

    /**
     * Created in onCreate, so getNightModeManager returns null before that.
     */
    private NightModeManager nightModeManager;

    /**
     * Opens url, paging through urls (url is added when missing). isArticle tells the pager the
     * urls are article urls rather than content ids.
     */
    public static Intent createIntent(Context context, Class<?> articleClass, Class<?> galleryClass, String url,
                                      List<String> urls, String sectionName, String sectionUrl, boolean isArticle) {
        // urls must not be null. The copy leaves the caller's list unchanged, and a missing url is
        // put first: url "c" with ["a","b"] gives ["c","a","b"], and the pager opens at index 0.
        ArrayList<String> pages = new ArrayList<>(urls);
        if (!pages.contains(url)) {
            pages.add(0, url);
        }
        // galleryClass goes in as a Serializable extra, since Class implements Serializable.
        return new Intent(context, articleClass)
                .putExtra(PARAM_URL, url)
                .putStringArrayListExtra(PARAM_URLS, pages)
                .putExtra(PARAM_SECTION_NAME, sectionName)
                .putExtra(PARAM_SECTION_URL, sectionUrl)
                .putExtra(PARAM_IS_ARTICLE, isArticle)
                .putExtra(PARAM_GALLERY_CLASS, galleryClass);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nightModeManager = new NightModeManager(this);
        setContentView(R.layout.activity_articles);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(PARAM_SECTION_NAME));
        // Both buttons act on the article the pager shows at the moment of the click and do
        // nothing while none is loaded.
        findViewById(R.id.fab_share).setOnClickListener(v -> {
            ArticleModel article = getCurrentArticleModel();
            if (article != null) {
                shareArticle(article, null);
            }
        });

        findViewById(R.id.fab_saved).setOnClickListener(v -> {
            ArticleModel article = getCurrentArticleModel();
            if (article != null) {
                saveArticle(article);
            }
        });

        // Only on first creation: after a restore the fragment manager brings the pager back, and
        // a notification open is not tracked a second time.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra(PARAM_URL);
            List<String> urls = getIntent().getStringArrayListExtra(PARAM_URLS);
            // indexOf gives -1 when url is not in the list, and Math.max turns that into page 0;
            // without the isArticle extra, the urls are treated as article urls.
            ArticlesFragment fragment = ArticlesFragment.create(urls, Math.max(0, urls.indexOf(url)),
                    UIUtil.isPhone(this), false, getIntent().getBooleanExtra(PARAM_IS_ARTICLE, true));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, ArticlesFragment.TAG)
                    .commit();
            if (getIntent().getBooleanExtra(PARAM_IS_NOTIFICATION, false)) {
                // The url goes in the article id slot of the tracking call.
                trackOpenNotification(url, null, null, "open", null, "alert");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.mc_menu_articles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_font) {
            // Each size the dialog reports is passed to the pager, which is looked up by tag only
            // when the size arrives.
            new FontSizeDialog(this, 0, true, size -> getArticlesFragment().onFontSizeChanged(size), 12).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected ArticlesFragment getArticlesFragment() {
        // Found by the tag onCreate used; null before that transaction has run or after the
        // fragment is gone.
        return (ArticlesFragment) getSupportFragmentManager().findFragmentByTag(ArticlesFragment.TAG);
    }

    protected ArticleModel getCurrentArticleModel() {
        ArticlesFragment fragment = getArticlesFragment();
        // Null when there is no pager or the pager has no current article.
        return fragment == null ? null : fragment.getCurrentArticleModel();
    }

    @Override
    public NightModeManager getNightModeManager() {
        return nightModeManager;
    }

    @Override
    public AnimatedImageLoader getImageLoader() {
        return ((IMainApp) getApplication()).getMainAppController().getAnimatedImageLoader();
    }

    @Override
    public Observable<? extends ArticleManager> getArticleManager() {
        // The controller's manager is fetched when this is called and wrapped in an Observable
        // that emits just that one item.
        return Observable.just(((IMainApp) getApplication()).getMainAppController().getArticleManager());
    }

    @Override
    public void showToolbars() {
        getSupportActionBar().show();
    }

    /**
     * The article opened is the entry of sectionArticles at cardPosition, with the whole list to
     * page through and this screen's section name; cardPosition must lie within the list.
     */
    @Override
    public void openArticles(String articleUrl, ArrayList<String> sectionArticles, int cardPosition) {
        ((IMainApp) getApplication()).getMainAppController().getNavigation().openArticle(this, sectionArticles.get(cardPosition),
                sectionArticles, getIntent().getStringExtra(PARAM_SECTION_NAME), null);
    }

    @Override
    public void onArticleUrlChanged(String meta, Date date, boolean isArticle) {
    }

    @Override
    public void onPageOnScreen(int position, ArticleModel articleModel, String articleUrl) {
        // Plugins see the new page before the activity's own handling, which here is the menu
        // refresh in onPageChanged.
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.onPageOnScreen(position, articleModel, articleUrl);
        }
        onPageChanged(position, articleModel);
    }

    /**
     * Called each time another article comes on screen.
     */
    protected void onPageChanged(int page, ArticleModel articleModel) {
        // Rebuilds the options menu; an override that does not call super leaves the old menu in
        // place.
        invalidateOptionsMenu();
    }

    @Override
    public void onArticleLoaded(ArticleModel articleModel, int lastPageIndex) {
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.onArticleLoaded(articleModel, lastPageIndex);
        }
    }

    /**
     * When the intent asks for it, an article that fails to load opens as a web page instead.
     */
    @Override
    public void onArticleLoadingError(String id, int code) {
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.onArticleLoadingError(id, code);
        }
        // The failed id is used as the web page url, and onWebviewStart also finishes this screen,
        // so the pager is not returned to.
        if (getIntent().getBooleanExtra(PARAM_LOAD_WEBVIEW_ON_ERROR, false)) {
            onWebviewStart(id);
        }
    }

    @Override
    public void shareArticle(ArticleModel articleModel, CharSequence shareText) {
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.shareArticle(articleModel, shareText);
        }
        // An empty or null shareText falls back to the title, and the content url follows on its
        // own line: a title "Storm hits" gives "Storm hits", a newline, then the url.
        String text = (TextUtils.isEmpty(shareText) ? articleModel.getTitle() : shareText) + "\n" + articleModel.getContenturl();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, articleModel.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.mc_action_share)));
        // Only native content has tracking info; every other source sends null.
        TrackingInfo trackingInfo = articleModel.getSource() instanceof NativeContent ? ((NativeContent) articleModel.getSource()).getOmniture() : null;
        trackShare(articleModel.getId(), articleModel.getTitle(), articleModel.getContenturl(), "share", null, trackingInfo);
    }

    /**
     * Adds the article to the saved (FAVORITE) articles, then tells the user and the tracker.
     */
    protected void saveArticle(ArticleModel article) {
        ((IMainApp) getApplication()).getMainAppController().getArticleManager()
                .setUserArticleStatusFromSection(true, article.getContenturl(), UserArticleStatus.Type.FAVORITE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    // observeOn puts this on the main thread, which the Toast needs; the value the
                    // save emits is not used.
                    Toast.makeText(this, R.string.added_to_saved, Toast.LENGTH_LONG).show();
                    TrackingInfo trackingInfo = article.getSource() instanceof NativeContent ? ((NativeContent) article.getSource()).getOmniture() : null;
                    // Tracking is sent only after a successful save; an error shows save_error and
                    // tracks nothing.
                    trackFavorite(article.getId(), article.getTitle(), article.getContenturl(), "save", null, article, trackingInfo);
                }, e -> Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public ArticleItemsClick getArticleItemsClick() {
        // The activity handles the clicks on its own article items.
        return this;
    }

    @Override
    public boolean shouldZoomOnScroll() {
        return false;
    }

    @Override
    public void onLinkClick(String url) {
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.onLinkClick(url);
        }
        // Links open in a separate WebViewActivity on top of this one, so the article stays
        // underneath.
        startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.URL_PARAM, url));
    }

    /**
     * The content is shown as a web page in place of this screen.
     */
    @Override
    public void onWebviewStart(String url) {
        for (ArticlesActivityPlugin plugin : getPlugins(ArticlesActivityPlugin.class)) {
            plugin.onWebviewStart(url);
        }
        startActivity(new Intent(this, WebViewActivity.class).putExtra(WebViewActivity.URL_PARAM, url)
                .putExtra("title_param", getIntent().getStringExtra(PARAM_SECTION_NAME)));
        // Finishing means Back from the web page skips the article that failed.
        finish();
    }

    @Override
    public void onMediaClicked(MediaItem mediaItem) {
        // The checks run in this order, so a gallery child opens its parent gallery's url at that
        // image; any other item opens as a single photo.
        if (mediaItem instanceof GalleryChildItem) {
            onGalleryChildClick(((GalleryChildItem) mediaItem).getParentContentUrl(), mediaItem.getSurfaceUrl(), mediaItem.getImageCaption());
        } else if (mediaItem instanceof GalleryParentItem) {
            onGalleryClick(mediaItem.getLinkUrl(), mediaItem.getSurfaceUrl());
        } else {
            onPhotoClick(mediaItem.getSurfaceUrl(), mediaItem.getImageCaption());
        }
    }

    /**
     * position is where the inline player was, in milliseconds, so playback goes on from there.
     */
    @Override
    public void onVideoClicked(PlayableMediaItem item, int position) {
        // an article's video carries its url in the VideoData the mapper made it from
        String url = item.getSource() instanceof VideoData ? ((VideoData) item.getSource()).videoUrl : item.getLinkUrl();
        // When neither source has a url, no player is opened.
        if (url == null) {
            return;
        }
        CommonVideoActivity.IntentBuilder builder = new CommonVideoActivity.IntentBuilder();
        // These are plain substring tests: any url containing "youtu", a youtu.be short link among
        // them, goes to the YouTube player, one containing "vimeo" goes to Vimeo, and everything
        // else goes to the general player.
        if (url.contains("youtu")) {
            builder.openYouTube(this, url);
        } else if (url.contains("vimeo")) {
            // the player takes the video id (the url's last segment) and builds its own urls
            builder.openVimeo(this, Uri.parse(url).getLastPathSegment());
        } else {
            builder.openGeneralVideo(this, url);
        }
        startActivity(builder.startVideoAt(position).withTitle(item.getImageCaption()).build());
    }

    /**
     * The Your News topic of the article's directory, or null when it has none.
     */
    @Override
    public TopicToFollow getTopicStatus(String directory) {
        // The follow state is read from preferences against the Your News topics config; the
        // config manager must return a YourNewsTopicsConfig, or the cast throws.
        return BasePrefUtils.getFollowState(this, directory,
                (YourNewsTopicsConfig) ((IMainApp) getApplication()).getConfigManager().getYourNewsTopicsConfig());
    }

    /**
     * Toggles the topic and posts the new selection to the topics server, as the main screen's
     * follow button does.
     */
    @Override
    public void onFollowTopic(String topicId, String topicName) {
        // setFollowState returns the new state, which decides whether a follow or an unfollow is
        // tracked; the full list of selected topics is posted after the toggle, not only this one
        // topic.
        boolean followed = BasePrefUtils.setFollowState(this, topicId);
        ((IMainApp) getApplication()).getMainAppController().getTopicApiManager()
                .postTopics(this, BasePrefUtils.getPrefSelectedTopics(this), false);
        trackTopicFollow(topicName, followed);
    }

    /**
     * Subclasses decide how saves, shares, gallery clicks, topic follows and notification opens
     * are tracked, and how galleries and photos are opened.
     */
    protected abstract void trackFavorite(String articleId, String text, String website, String action, String topicTerm, ArticleModel articleModel, TrackingInfo trackingInfo);

    protected abstract void trackShare(String articleId, String text, String website, String action, String topicTerm, TrackingInfo trackingInfo);

    protected abstract void trackGalleryClick(TrackingInfo trackingInfo, String url);

    public abstract void trackTopicFollow(String topic, boolean follow);

    /**
     * onCreate passes "alert" as notificationType and "open" as action; the first five parameters
     * follow the same order as trackShare.
     */
    protected abstract void trackOpenNotification(String articleId, String text, String website, String action, String topicTerm, String notificationType);

    /**
     * onMediaClicked passes the gallery's link url and the clicked image's surface url.
     */
    protected abstract void onGalleryClick(String url, String imageUrl);

    /**
     * galleryUrl is the content url of the parent gallery that the clicked child belongs to.
     */
    protected abstract void onGalleryChildClick(String galleryUrl, String imageUrl, String caption);

    /**
     * url is the media item's surface url, so a photo opens from its image url, with its caption.
     */
    protected abstract void onPhotoClick(String url, String caption);
}
