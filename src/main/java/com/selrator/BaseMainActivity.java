/*
 * Hosts the app's main screen: a bottom navigation panel picks which fragment fills the content
 * container, and a top app bar shows subsection tabs, a trending bar, the title and a footer ad.
 * Every screen change is pushed into fragmentSubject; while the activity is resumed, that subject
 * drives onFragment, which retitles the toolbar, toggles the header icons, rebinds the subsection
 * tabs through loadSections and shows or hides the footer. Back-stack changes feed the same
 * subject through FragmentsBackStackListener, except while unwindBackStack mutes it. Several entry
 * points share state: mFragment, savedArticleSet, sectionsSubscription and the paywall fields read
 * by mStartForResult. onCreate must finish finding views and building tabs before onResume
 * subscribes to the subject and re-emits the current fragment.
 */
package com.selrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.main.paywall.util.NavigaHelper;
import com.sollario.CustomSollaRioEditionFragment;
import com.sollario.SollaRioEditionFragmentProcessor;
import com.sollario.SollaRioHelper;
import com.sollario.configlib.model.ConfigModel;
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment;
import com.selrator.ads.DfpFooterAd;
import com.selrator.ads.InterstitialAdManager;
import com.selrator.config.AppConfig;
import com.selrator.config.Section;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.games.GamesLandingPageFragment;
import com.selrator.maincontroller.R;
import com.selrator.mainmenu.SectionsMenuFragment;
import com.selrator.mainmenu.SectionsMenuManager;
import com.selrator.mainmenu.SectionsMenuManagerProvider;
import com.selrator.notifications.AlertSettingsFragment;
import com.selrator.notifications.AlertTopicsFragment;
import com.selrator.settings.BasePrefUtils;
import com.selrator.utils.Utils;
import com.selrator.yournews.NoTopicsFragment;
import com.selrator.yournews.SimpleTooltip;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.fensaza.VWO;
import com.fensaza.VwoFmeHelper;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.flagship.ToolbarStateModel;
import com.evrerel.flagship.features.TrendingBarHelper;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.TopicToFollow;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment;
import com.evrerel.flagship.features.nightmode.NightModeManager;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.evrerel.flagship.features.notification.AlertManager;
import com.evrerel.flagship.features.notification.AlertManagerProvider;
import com.evrerel.flagship.features.notification.AlertsActivity;
import com.evrerel.flagship.features.notification.AlertsSettings;
import com.evrerel.flagship.features.notification.NotificationsFragment;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewFactoryProvider;
import com.evrerel.flagship.features.pagebuilder.AudioView;
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.pagebuilder.popup.SharedPrefPopupTracker;
import com.evrerel.flagship.features.search.SearchFragment;
import com.evrerel.flagship.features.search.SearchManager;
import com.evrerel.flagship.features.search.SearchManagerProvider;
import com.evrerel.flagship.features.sections.BaseSectionFragment;
import com.evrerel.flagship.features.sections.FooterAd;
import com.evrerel.flagship.features.sections.FooterAdProvider;
import com.evrerel.flagship.features.sections.OnSectionChangedListener;
import com.evrerel.flagship.features.sections.PageManager;
import com.evrerel.flagship.features.sections.PreferenceProvider;
import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.SectionFragmentFactory;
import com.evrerel.flagship.features.sections.SectionFrontsFragment;
import com.evrerel.flagship.features.sections.SectionsFragment;
import com.evrerel.flagship.features.sections.SectionsPagerView;
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.SportsGame;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.model.TrendingStories;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.evrerel.flagship.features.sections.tracking.SectionsTrackerProvider;
import com.evrerel.flagship.features.viewModel.GameModel;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;
import com.evrerel.plugins.ActivityHook;
import com.evrerel.plugins.CompositeActivity;
import com.evrerel.plugins.MainActivityPlugin;
import com.evrerel.view.AppBarLayoutWithTabs;
import com.evrerel.view.MainTabLayout;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Abstract navigation hub for the main screen. Concrete subclasses supply the scroll-tracking
 * listener, topic customisation, save tracking and follow tracking. Most provider interfaces are
 * met by delegating to the MainAppController taken from the application, so that controller must
 * exist before any provider method is called.
 */
public abstract class BaseMainActivity extends CompositeActivity implements SectionActivity, PopupTracker, ImageLoaderProvider, ArticleManagerProvider, SectionsActivity, SectionsTrackerProvider, AdViewFactoryProvider, AlertsActivity, AlertManagerProvider, SearchManagerProvider, PreferenceProvider, OnSectionChangedListener, TabLayout.OnTabSelectedListener, SectionsMenuManagerProvider, NightModeProvider, FooterAdProvider, View.OnClickListener, NoTopicsFragment.OnFragmentInteractionListener, FollowUnfollowListern {
    /**
     * Tab ids used by NavigationPanelView.Tab and showFragment.
     */
    public static final int ALERTS = 3;
    /**
     * Tab ids are matched by showFragment's switch and stored in NavigationPanelView tabs. GAMES
     * opens the games landing rather than a content fragment, so onResume moves the highlight back
     * off it.
     */
    public static final int GAMES = 7;
    public static final String INTENT_EXTRA_FROM_NOTIFICATION = "INTENT_EXTRA_FROM_NOTIFICATION";
    public static final String INTENT_EXTRA_NOTIFICATION_TYPE = "INTENT_EXTRA_NOTIFICATION_TYPE";
    public static final String INTENT_EXTRA_NOTIFICATION_URL = "INTENT_EXTRA_NOTIFICATION_URL";
    public static final int LATEST_NEWS = 0;
    public static final int MENU = 1;
    public static final int NEWSPAPER = 6;
    public static final int SAVED = 2;
    public static final int SETTINGS = 4;
    public static final String TAG_ALERT_SETTINGS = "TAG-ALERT-SETTINGS";
    public static final int YOUR_NEWS = 5;
    /**
     * Static, so it holds across activity instances: the last topic list the server confirmed in
     * postTopic. postTopic compares against it with order-sensitive list equality and skips
     * identical posts.
     */
    static ArrayList<String> latestTopicsSaved = new ArrayList<>();
    private AnalyticsUtils analyticsUtils;
    protected AppBarLayoutWithTabs appBar;
    private AppConfig appConfig;
    protected List<AppConfig.BottomNavTabsModel> bottomNavTabs;
    protected View content;
    protected MainAppController controller;
    private Section eNewspaperSection;
    protected FooterAd footerAd;
    protected ViewGroup footerContainer;
    private ImageView imvFollowUnfollow;
    private ImageView ivAlertSettings;
    private ImageView ivFilter;
    private ImageView ivSettings;
    private LinearLayout llFollowUnfollow;
    private BroadcastReceiver mFavoriteBroadcastReceiver;
    /**
     * Last fragment handed to loadSections(Fragment), which is normally the one onFragment last
     * handled. The sections broadcast, the follow toggle, save tracking and onSavedStateChanged
     * all read it.
     */
    private Fragment mFragment;
    protected int navIconActiveTintColor;
    protected int navIconAlert;
    protected int navIconDefaultTintColor;
    protected int navIconGames;
    protected int navIconLatest;
    protected int navIconMenu;
    protected int navIconNewspaper;
    protected int navIconSaved;
    protected int navIconSettings;
    protected int navIconYourNews;
    protected NavigationPanelView navPanel;
    protected int navTextStyle;
    protected String navTitleAlert;
    protected String navTitleGames;
    protected String navTitleLatest;
    protected String navTitleMenu;
    protected String navTitleNewspaper;
    protected String navTitleSaved;
    protected String navTitleSettings;
    protected String navTitleYourNews;
    private NightModeManager nightModeManager;
    private SollaRioHelper sollaRioHelper;
    private PopupTracker popupTracker;
    private String puzzmoGamesLandingURL;
    private Subscription saveSubscription;
    /**
     * URLs of favourite articles. Null means not loaded yet: the first load from
     * setSavedSubscription only seeds it, and isArticleSaved answers false until then.
     */
    private Set<String> savedArticleSet;
    protected MenuItem search;
    private SearchView searchView;
    /**
     * Topic selection seen on the previous Your News visit; refreshYourNews compares against it to
     * decide whether to reload.
     */
    private Set<String> selectedTopicSet;
    private List<GameModel> tcaGamesList;
    private View titleImageView;
    private TextView titleTextView;
    protected ToolbarStateModel toolbarStateModel;
    protected MainTabLayout trendingBar;
    private TrendingBarHelper trendingBarHelper;
    protected MainTabLayout trendingBarTitle;
    private TrendingBarViewModel trendingBarViewModel;
    private TextView tvFollowUnfollow;
    private AlertDialog updateDialog;
    /**
     * Set only when the update dialog's negative button is pressed, so checkUpdateAvailable stops
     * asking for the rest of this activity's life.
     */
    private boolean updateShown;
    VwoFmeHelper vwoFemHelper;
    VWO vwoFmeInstance;
    private final String TAG = BaseMainActivity.class.getSimpleName();
    public final String ENEWSPAPER_SECTION = "sectionList";
    public final String ENEWSPAPER_NAV = "navTab";
    public final String NEWSPAPER_TITLE = "Newspaper";
    public final String SAVED_SECTION_TITLE = "saved";
    /**
     * Records which path launched the paywall, "sectionList" from shouldShowPaywall or "navTab"
     * from showFragment, so that mStartForResult knows what to open after a successful result. It
     * holds the same strings as ENEWSPAPER_SECTION and ENEWSPAPER_NAV.
     */
    private String eNewspaperSelectedSource = "";
    /**
     * BehaviorSubject keeps the latest fragment. A fragment emitted while no subscriber is
     * attached (between onPause and onResume) is still delivered when onResume subscribes, and
     * onPageResponseSuccess reads the current value with getValue.
     */
    private final BehaviorSubject<Fragment> fragmentSubject = BehaviorSubject.create();
    private Subscription fragmentSubscription = null;
    private Subscription sectionsSubscription = null;
    private Subscription favoritesSubscription = null;
    /**
     * A single instance, both registered with the fragment manager and muted or unmuted by
     * unwindBackStack and openSection.
     */
    private final FragmentsBackStackListener backStackChangeListener = new FragmentsBackStackListener();
    private final Integer UPDATE_REQUEST_CODE = 123;
    /**
     * Tab to restore when the paywall is cancelled or when the activity resumes with Games
     * highlighted. The tab click listener in onCreate sets it.
     */
    private Integer prevSelectedTabId = LATEST_NEWS;
    private String ENEWSPAPER = "enewspaper";
    /**
     * Set when the nav-tab paywall succeeds, and read once by the next onResume that finds a
     * content fragment.
     */
    private Boolean isSollaRioFromLogin = false;
    /**
     * Registered as a field initializer, so registration happens during construction. The Activity
     * Result API requires this to be done before the activity is started.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            // -1 and 0 are Activity.RESULT_OK and Activity.RESULT_CANCELED.
            if (activityResult.getResultCode() == -1) {
                // Success from the section list reopens the stored e-newspaper section.
                // openSollaRio pushes the reader onto the back stack.
                if (BaseMainActivity.this.eNewspaperSelectedSource.equals("sectionList") && BaseMainActivity.this.eNewspaperSection != null) {
                    BaseMainActivity baseMainActivity = BaseMainActivity.this;
                    baseMainActivity.openSollaRio(baseMainActivity.eNewspaperSection);
                    return;
                } else if (BaseMainActivity.this.eNewspaperSelectedSource.equals("navTab")) {
                    // Success from the nav tab builds the reader as a root fragment and emits it
                    // at once. The flag stops the following onResume from re-emitting the old
                    // content fragment.
                    BaseMainActivity.this.isSollaRioFromLogin = true;
                    Fragment openSollaRioOnSectionFront = BaseMainActivity.this.openSollaRioOnSectionFront();
                    BaseMainActivity.this.fragmentSubject.onNext(openSollaRioOnSectionFront);
                    return;
                } else {
                    return;
                }
            }
            if (activityResult.getResultCode() == 0) {
                // On cancel the bottom bar highlight returns to the tab active before the
                // newspaper tab was clicked. For example, prevSelectedTabId 0 puts Latest News
                // back.
                BaseMainActivity.this.navPanel.setActiveTabId(BaseMainActivity.this.prevSelectedTabId);
            }
        }
    });

    /**
     * Sections page responses are never stored in the saved-state bundle.
     */
    @Override
    public boolean canSaveSectionsPageResponseInBundle() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with ViewPump so that every view this activity inflates passes
        // through ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Hooks are installed before super.onCreate, so anything they attach is in place when
        // CompositeActivity's own onCreate runs.
        installHooks();
        super.onCreate(bundle);
        // Immediate in-app update check. The result arrives in onActivityResult under
        // UPDATE_REQUEST_CODE, and cancelling finishes this activity.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, this.UPDATE_REQUEST_CODE.intValue());
                } catch (IntentSender.SendIntentException e) {
                    // A failure to start the update flow is rethrown unchecked and is not logged
                    // and ignored.
                    throw new RuntimeException(e);
                }
            }
        }).addOnFailureListener(exception -> Log.d("ImmediateUpdateActivity", "Failed to check the updated", exception));
        // The config is read before the layout because setupTabs, getGamesInformation and the
        // footer-ad check below all depend on it.
        this.appConfig = (AppConfig) ((IMainApp) getApplication()).getConfigManager().getAppConfig();
        setContentView(getLayoutResId());
        // Runs immediately after setContentView, so a layout without the required views fails here
        // with a descriptive IllegalStateException rather than with a null view later on.
        assertViewIds();
        injectMainApp();
        // The receiver registered here is unregistered in onDestroy. Both calls must stay paired.
        registerSectionsUpdateReceiver();
        this.trendingBarHelper = new TrendingBarHelper();
        this.popupTracker = new SharedPrefPopupTracker(this);
        // The view model is scoped to this activity, so the breaking-bar state it holds survives
        // configuration changes.
        this.trendingBarViewModel = new ViewModelProvider(this).get(TrendingBarViewModel.class);
        initBreakingNewsVisibilityObserver();
        this.content = findViewById(R.id.content);
        this.navPanel = findViewById(R.id.navigation_panel);
        this.appBar = findViewById(R.id.appbar);
        this.trendingBar = findViewById(R.id.trending_bar);
        this.trendingBarTitle = findViewById(R.id.trending_bar_title);
        this.footerContainer = findViewById(R.id.sections_footer_container);
        this.ivSettings = findViewById(R.id.iv_settings);
        this.ivAlertSettings = findViewById(R.id.iv_alert_settings);
        this.searchView = findViewById(R.id.search_view);
        this.ivFilter = findViewById(R.id.iv_filter);
        this.llFollowUnfollow = findViewById(R.id.llFollowUnFollowSections);
        this.tvFollowUnfollow = findViewById(R.id.tv_follow_placeholder);
        this.imvFollowUnfollow = findViewById(R.id.imvFollowUnfollowImage);
        // Selection events on the bottom bar go to onNavigationTabSelected, which chooses the
        // fragment. Click events, registered below, only record history and analytics.
        this.navPanel.setOnTabSelectedListener(new NavigationPanelView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NavigationPanelView.Tab tab) {
                BaseMainActivity.this.onNavigationTabSelected(tab);
            }
        });
        if (this.appBar != null) {
            this.appBar.addOnTabSelectedListener(this);
        }
        // Binds the toolbar with id toolbar. Home-up and search-view visibility are driven through
        // this model from then on.
        this.toolbarStateModel = new ToolbarStateModel(this, R.id.toolbar, 0);
        this.navPanel.setTabClickListener(new NavigationPanelView.TabClickListener() {
            @Override
            public void onTabClicked(NavigationPanelView.Tab tab) {
                // Runs on every click and records the tab that was active beforehand. For example,
                // clicking Newspaper (6) while Latest (0) is active stores 0, but clicking Menu
                // (1) stores 1 itself, so a later restore leaves Menu highlighted.
                BaseMainActivity.this.prevSelectedTabId = BaseMainActivity.this.navPanel.getActiveTabId();
                if (tab.getTabId() == MENU) {
                    BaseMainActivity.this.prevSelectedTabId = tab.getTabId();
                }
                BaseMainActivity.this.navPanel.setActiveTabId(tab.getTabId());
                BaseMainActivity.this.analyticsUtils.trackEventBottomNav(tab.getText());
            }
        });
        ((BaseApplication) getApplicationContext()).getContentManager().getSections();
        // Order matters: bottomNavTabs and the games fields are filled before setupTabs reads
        // them, and initTabStyles fills the icon and title fields that setupTabs passes to each
        // tab.
        this.bottomNavTabs = this.appConfig.getBottomNavTabs();
        getGamesInformation();
        initTabStyles(this.navPanel);
        setupTabs(this.navPanel);
        // Only a fresh start selects the initial tab and handles notification extras. On
        // recreation the fragment manager restores the content, and onResume re-emits it.
        if (bundle == null) {
            if (getIntent().getBooleanExtra("from_no_topics_screen", false)) {
                this.navPanel.setActiveTabId(YOUR_NEWS);
            } else {
                this.navPanel.setActiveTabId(LATEST_NEWS);
            }
            openFromNotification(getIntent());
        }
        // The listener is added after the initial tab selection, so the first fragment arrives
        // only through showFragment's own emission.
        getSupportFragmentManager().addOnBackStackChangedListener(this.backStackChangeListener);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.titleTextView = findViewById(R.id.title_text);
        this.titleImageView = findViewById(R.id.title_image);
        // A null title shows the logo image rather than the text title.
        setupTitle(null);
        this.nightModeManager = new NightModeManager(this);
        AdsConfig footerAd = this.appConfig.getFooterAd();
        boolean isAdFree = NavigaHelper.getInstance().isAdFree();
        // The footer ad is created only when it is configured as enabled and the user is not
        // ad-free. Otherwise footerAd stays null, and every later footer call checks for null
        // first.
        if (footerAd != null && footerAd.getEnabled() && !isAdFree) {
            this.footerAd = new DfpFooterAd(getApplicationContext(), this.footerContainer, true);
        }
        this.ivSettings.setOnClickListener(this);
        this.ivFilter.setOnClickListener(this);
        this.llFollowUnfollow.setOnClickListener(this);
        this.ivAlertSettings.setOnClickListener(this);
        this.analyticsUtils = new AnalyticsUtils(this);
        // SollaRioHelper takes the analytics instance, so analyticsUtils has to be assigned first.
        this.sollaRioHelper = new SollaRioHelper(this.analyticsUtils);
        initVwo();
    }

    /**
     * Both values may stay null if the config throws. openGamesLandingPage and setupTabs treat a
     * null or empty value as "no native games" and "no games URL".
     */
    private void getGamesInformation() {
        try {
            this.puzzmoGamesLandingURL = this.appConfig.getPuzzmoGamesURL();
            this.tcaGamesList = this.appConfig.getGames();
        } catch (Exception e) {
            Log.e(this.TAG, "getGamesInformationException: ", e);
        }
    }

    /**
     * Initialises the helper singleton with this activity, then caches the instance it exposes for
     * later use by the games fragment.
     */
    private void initVwo() {
        this.vwoFemHelper = VwoFmeHelper.INSTANCE;
        this.vwoFemHelper.initVWO(this);
        this.vwoFmeInstance = VwoFmeHelper.INSTANCE.getVWO_FME_INSTANCE();
    }

    private void initBreakingNewsVisibilityObserver() {
        // Tied to this activity's lifecycle. While a breaking-news bar is displayed the trending
        // bar is cleared and hidden; otherwise it is shown. The boolean passed with each action is
        // the visibility being requested.
        this.trendingBarViewModel.isBreakingBarDisplayed().observe(this, isBreakingBarDisplayed -> {
            if (isBreakingBarDisplayed) {
                this.trendingBarViewModel.modifyTrendingBarVisibility(() -> {
                    this.appBar.clearTrendingBar();
                    this.appBar.hideTrendingBar();
                    return null;
                }, false);
            } else {
                this.trendingBarViewModel.modifyTrendingBarVisibility(() -> {
                    this.appBar.showTrendingBar();
                    return null;
                }, true);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        displayBottomNavBarVisualIndicator();
    }

    /**
     * Called from onStart. The tooltip appears only if the Your News tab is present in the bottom
     * bar.
     */
    private void displayBottomNavBarVisualIndicator() {
        // The Your News hint shows at most once: the preference is set right after it appears.
        if (!BasePrefUtils.isYourNewsIndicatorShown(this)) {
            try {
                if (Utils.isNavTabActive(this.navPanel.getTabs(), YOUR_NEWS)) {
                    // indexOf returns a nullable Integer, and it is unboxed here. A missing tab
                    // throws, the catch below logs it, and the preference is left unset, so the
                    // hint is tried again on the next start.
                    int tabIndex = this.navPanel.indexOf(YOUR_NEWS);
                    setVisualIndicator(this.navPanel.getChildAt(tabIndex), getString(R.string.your_news_visual_indicator_text), Gravity.TOP);
                    BasePrefUtils.setYourNewsIndicatorShown(this);
                }
            } catch (Exception e) {
                Log.e(this.TAG, "setVisualIndicatorException", e);
            }
        }
    }

    /**
     * Uses ServiceLoader to find ActivityHook implementations visible to the application class
     * loader and installs each on this activity.
     */
    private void installHooks() {
        try {
            // The hook interface is loaded by name. If it cannot be found, the
            // ClassNotFoundException is swallowed and no hooks are installed.
            Iterator iterator = ServiceLoader.load(getApplication().getClassLoader().loadClass("com.evrerel.plugins.ActivityHook"), getApplication().getClassLoader()).iterator();
            while (iterator.hasNext()) {
                ActivityHook activityHook = (ActivityHook) iterator.next();
                activityHook.install(this);
            }
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * On each INTENT_SECTIONS_UPDATED broadcast, the current fragment's subsection tabs are
     * rebuilt via loadSections().
     */
    private void registerSectionsUpdateReceiver() {
        this.mFavoriteBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseMainActivity.this.loadSections();
            }
        };
        // From API 33 the receiver is registered with Context.RECEIVER_EXPORTED, so other apps can
        // also deliver this broadcast to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.mFavoriteBroadcastReceiver, new IntentFilter(Constants.INTENT_SECTIONS_UPDATED), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.mFavoriteBroadcastReceiver, new IntentFilter(Constants.INTENT_SECTIONS_UPDATED));
        }
    }

    public NavigationPanelView getNavPanel() {
        return this.navPanel;
    }

    /**
     * indexOf returns null for an id that has no tab in the panel, and then no fragment is shown.
     * Plugins are notified of the selection either way.
     */
    protected void onNavigationTabSelected(NavigationPanelView.Tab tab) {
        if (this.navPanel.indexOf(tab.getTabId()) != null) {
            showFragment(tab.getTabId());
        }
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().onBottomBarTabSelected(tab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tap on a top subsection tab is forwarded by position to the current content fragment,
        // and only when that fragment is a SectionsFragment.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(this.content.getId());
        if (currentFragment instanceof SectionsFragment) {
            ((SectionsFragment) currentFragment).onPageTapped(tab.getPosition());
        }
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().onTopBarTabSelected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Subclasses may supply another layout, but it must contain every view that assertViewIds
     * requires.
     */
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Reads the bottom-tab look from theme attributes and falls back to built-in drawables and
     * strings. The TypedArray is recycled in finally even if a lookup throws.
     */
    protected void initTabStyles(NavigationPanelView navigationPanelView) {
        TypedArray obtainStyledAttributes = getTheme().obtainStyledAttributes(R.styleable.NavigationPanelViewTabs);
        try {
            this.navIconLatest = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_latest, R.drawable.mc_tab_icon_latestnews);
            this.navIconMenu = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_menu, R.drawable.mc_tab_icon_sections);
            this.navIconAlert = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_alert, R.drawable.mc_tab_icon_alerts);
            this.navIconYourNews = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_your_news, R.drawable.mc_tab_icon_for_you);
            this.navIconSaved = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_saved, R.drawable.mc_tab_icon_saved);
            this.navIconNewspaper = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_settings, R.drawable.mc_tab_icon_newspaper);
            this.navIconSettings = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_settings, R.drawable.icon_settings);
            this.navIconGames = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_games, R.drawable.mc_tab_icon_games);
            // Titles use hasValue because getString on an unset attribute returns null. For
            // example, a theme without nav_title_latest gets the mc_title_top_news string.
            this.navTitleLatest = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_latest) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_latest) : getString(R.string.mc_title_top_news);
            this.navTitleMenu = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_menu) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_menu) : getString(R.string.mc_title_sections_menu);
            this.navTitleAlert = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_alert) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_alert) : getString(R.string.mc_title_alerts);
            this.navTitleYourNews = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_your_news) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_your_news) : getString(R.string.mc_title_your_news);
            this.navTitleSaved = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_saved) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_saved) : getString(R.string.mc_title_saved);
            this.navTitleNewspaper = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_newspaper) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_newspaper) : getString(R.string.mc_title_newspaper);
            this.navTitleSettings = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_settings) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_settings) : getString(R.string.mc_title_settings);
            this.navTitleGames = obtainStyledAttributes.hasValue(R.styleable.NavigationPanelViewTabs_nav_title_games) ? obtainStyledAttributes.getString(R.styleable.NavigationPanelViewTabs_nav_title_games) : getString(R.string.mc_title_games_nav);
            // A default tint of 0 is not a resource id, which leaves the inactive tint unset; the
            // active tint falls back to black.
            this.navIconDefaultTintColor = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_default_tint_color, 0);
            this.navIconActiveTintColor = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_icon_active_tint_color, android.R.color.black);
            this.navTextStyle = obtainStyledAttributes.getResourceId(R.styleable.NavigationPanelViewTabs_nav_text_style, R.style.NavigationPanelTextAppearance);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Adds one tab per active config entry, in the order given by
     * Utils.getOrderedActiveBottomNavTabs. Entries whose title matches no case are skipped.
     */
    protected void setupTabs(NavigationPanelView navigationPanelView) {
        for (AppConfig.BottomNavTabsModel bottomNavTabsModel : Utils.getOrderedActiveBottomNavTabs(this.bottomNavTabs)) {
            switch (bottomNavTabsModel.getTitle()) {
                case "NewsPaper":
                    // without SollaRio the newspaper slot shows the saved tab
                    if (this.appConfig.isSollaRio()) {
                        navigationPanelView.addTab(new NavigationPanelView.Tab(NEWSPAPER, this.navTitleNewspaper, this.navIconNewspaper, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    } else {
                        navigationPanelView.addTab(new NavigationPanelView.Tab(SAVED, this.navTitleSaved, this.navIconSaved, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    }
                    break;
                case "YourNews":
                    navigationPanelView.addTab(new NavigationPanelView.Tab(YOUR_NEWS, this.navTitleYourNews, this.navIconYourNews, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    break;
                case "Games": {
                    String puzzmoGamesURL = this.appConfig.getPuzzmoGamesURL();
                    // The Games tab exists only when a games URL is configured. Config entries
                    // whose URL is null or empty produce no tab.
                    if (puzzmoGamesURL != null && !puzzmoGamesURL.isEmpty()) {
                        navigationPanelView.addTab(new NavigationPanelView.Tab(GAMES, this.navTitleGames, this.navIconGames, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    }
                    break;
                }
                // Configuring both "Saved" and "NewsPaper" without SollaRio adds two tabs with id
                // 2.
                case "Saved":
                    navigationPanelView.addTab(new NavigationPanelView.Tab(SAVED, this.navTitleSaved, this.navIconSaved, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    break;
                case "TopNews":
                    navigationPanelView.addTab(new NavigationPanelView.Tab(LATEST_NEWS, this.navTitleLatest, this.navIconLatest, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    break;
                case "Sections":
                    navigationPanelView.addTab(new NavigationPanelView.Tab(MENU, this.navTitleMenu, this.navIconMenu, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    break;
                case "Alerts":
                    navigationPanelView.addTab(new NavigationPanelView.Tab(ALERTS, this.navTitleAlert, this.navIconAlert, R.layout.nav_panel_tab, this.navTextStyle, this.navIconActiveTintColor, this.navIconDefaultTintColor, true));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks each required view id and its type, throwing on the first id that is absent or has
     * the wrong type.
     */
    private void assertViewIds() {
        View contentView = findViewById(R.id.content);
        if (contentView == null || !(contentView instanceof ViewGroup)) {
            throw new IllegalStateException("MainActivity layout must have ViewGroup with id=\"@id/content\"");
        }
        View navigationPanelView = findViewById(R.id.navigation_panel);
        if (navigationPanelView == null || !(navigationPanelView instanceof NavigationPanelView)) {
            throw new IllegalStateException("MainActivity layout must have NavigationPanelView with id=\"@id/navigation_panel\"");
        }
        View appBarView = findViewById(R.id.appbar);
        if (appBarView == null || !(appBarView instanceof AppBarLayoutWithTabs)) {
            throw new IllegalStateException("MainActivity layout must have AppBarLayoutWithTabs with id=\"@id/appbar\"");
        }
        View toolbarView = findViewById(R.id.toolbar);
        if (toolbarView == null || !(toolbarView instanceof Toolbar)) {
            throw new IllegalStateException("MainActivity layout must have Toolbar with id=\"@id/toolbar\"");
        }
        View titleImage = findViewById(R.id.title_image);
        if (titleImage == null || !(titleImage instanceof ImageView)) {
            throw new IllegalStateException("MainActivity layout must have ImageView for logo image with id=\"@id/title_image\"");
        }
        View titleText = findViewById(R.id.title_text);
        if (titleText == null || !(titleText instanceof TextView)) {
            throw new IllegalStateException("MainActivity layout must have TextView for title with id=\"@id/title_text\"");
        }
        View tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout == null || !(tabLayout instanceof MainTabLayout)) {
            throw new IllegalStateException("MainActivity layout must have MainTabLayout for tabs with id=\"@id/tab_layout\"");
        }
    }

    /**
     * Stores the application's controller. Every provider method and navigation call in this class
     * goes through it.
     */
    private void injectMainApp() {
        if (getApplication() instanceof IMainApp) {
            this.controller = ((IMainApp) getApplication()).getMainAppController();
            return;
        }
        throw new IllegalArgumentException("Application must implement IMainApp");
    }

    /**
     * A null title shows the logo image; any other string, even an empty one, shows the text view.
     */
    protected void setupTitle(String title) {
        if (title == null) {
            this.titleTextView.setVisibility(View.GONE);
            this.titleImageView.setVisibility(View.VISIBLE);
            return;
        }
        this.titleTextView.setText(title);
        this.titleTextView.setVisibility(View.VISIBLE);
        this.titleImageView.setVisibility(View.GONE);
    }

    /**
     * Hides the topic filter icon. Safe to call before onCreate has found the view, because it
     * checks for null.
     */
    public void removeIVFilter() {
        if (this.ivFilter != null) {
            this.ivFilter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // resume an immediate update that is already in progress
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    // Cancelling a resumed update also finishes the activity.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, this.UPDATE_REQUEST_CODE.intValue());
                } catch (IntentSender.SendIntentException e) {
                    throw new RuntimeException(e);
                }
            }
        }).addOnFailureListener(exception -> Log.d("ImmediateUpdateActivity", "Failed to check the updated", exception));
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // A new subscription is made on every resume and disposed in onPause. distinctUntilChanged
        // drops repeated emissions of the same fragment instance within one subscription, and the
        // BehaviorSubject replays its latest fragment to the new subscriber.
        this.fragmentSubscription = this.fragmentSubject.asObservable().distinctUntilChanged().subscribe(new Action1<Fragment>() {
            @Override
            public void call(Fragment fragment) {
                BaseMainActivity.this.onFragment(fragment);
            }
        });
        // The fragment actually in the container is re-emitted so that onFragment runs again after
        // a pause. If the replayed value is that same instance, distinctUntilChanged drops it.
        Fragment currentFragment = supportFragmentManager.findFragmentById(this.content.getId());
        if (currentFragment != null) {
            // After a paywall success from the nav tab, the SollaRio fragment has just been
            // emitted but its transaction is only committed later, from a config callback.
            // findFragmentById can still return the old fragment here, and emitting it would
            // override the new one. The flag is cleared only when a content fragment exists.
            if (!this.isSollaRioFromLogin) {
                this.fragmentSubject.onNext(currentFragment);
            }
            this.isSollaRioFromLogin = false;
        }
        // Home-up is shown exactly when the back stack has entries.
        this.toolbarStateModel.setShowHomeUp(supportFragmentManager.getBackStackEntryCount() > 0);
        User loggedInUser = getLoggedInUser();
        if (loggedInUser != null) {
            // Runs the daily entitlement check on every resume for a logged-in user only.
            NavigaHelper.getInstance().oneDayEntitlementCheck(loggedInUser);
        }
        // Returning with Games highlighted (for example from its web view) moves the highlight
        // back to the tab recorded before the click.
        if (this.navPanel.getActiveTabId() == GAMES) {
            this.navPanel.setActiveTabId(this.prevSelectedTabId);
        }
    }

    /**
     * Replaces any earlier favourites subscription, so at most one is live. It takes the first
     * ArticleManager and maps each emitted list of favourite statuses to a set of article URLs.
     */
    private void setSavedSubscription() {
        if (this.favoritesSubscription != null) {
            this.favoritesSubscription.unsubscribe();
        }
        this.favoritesSubscription = getArticleManager().take(1).flatMap(new Func1<ArticleManager, Observable<Set<String>>>() {
            @Override
            public Observable<Set<String>> call(ArticleManager articleManager) {
                return articleManager.getUserArticlesByStatusType(UserArticleStatus.Type.FAVORITE).flatMap(new Func1<List<UserArticleStatus>, Observable<Set<String>>>() {
                    @Override
                    public Observable<Set<String>> call(List<UserArticleStatus> list) {
                        Set<String> articleUrls = new HashSet<>();
                        for (UserArticleStatus userArticleStatus : list) {
                            articleUrls.add(userArticleStatus.getArticleUrl());
                        }
                        return Observable.just(articleUrls);
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Set<String>>() {
            @Override
            public void call(Set<String> set) {
                // Only a change after the first load refreshes the fronts. For example, a previous
                // set {a,b} and a new set {a} call onSavedStateChanged; a first load of {a} only
                // stores it.
                if (BaseMainActivity.this.savedArticleSet != null && !set.equals(BaseMainActivity.this.savedArticleSet)) {
                    BaseMainActivity.this.onSavedStateChanged();
                }
                BaseMainActivity.this.savedArticleSet = set;
            }
        });
    }

    /**
     * Both subscriptions are cancelled and nulled, so no fragment or subsection events reach
     * onFragment while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.fragmentSubscription != null) {
            this.fragmentSubscription.unsubscribe();
        }
        this.fragmentSubscription = null;
        // A local copy is taken so the null and isUnsubscribed checks and the unsubscribe all act
        // on the same object.
        Subscription currentSectionsSubscription = this.sectionsSubscription;
        if (currentSectionsSubscription != null && !currentSectionsSubscription.isUnsubscribed()) {
            this.sectionsSubscription.unsubscribe();
        }
        this.sectionsSubscription = null;
    }

    /**
     * While the search view is open, back only closes it. It also pops the stack when search
     * results are the current fragment, then re-emits whatever fragment is left so the toolbar and
     * tabs update.
     */
    @Override
    public void onBackPressed() {
        if (this.toolbarStateModel.isSearchViewShown()) {
            this.toolbarStateModel.hideSearchView();
            if (isSearchFragmentShown()) {
                super.onBackPressed();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(this.content.getId());
                if (currentFragment != null) {
                    this.fragmentSubject.onNext(currentFragment);
                    return;
                }
                return;
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * The listener callback sets only the label text. It leaves the icon's selected state alone.
     */
    @Override
    public void onClickedFollowUnfollow(boolean followed) {
        this.tvFollowUnfollow.setText(followed ? "UnFollow" : "Follow");
    }

    /**
     * All four header icons share this handler; it dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_alert_settings) {
            openAlertsSettings(this.content.getId());
        } else if (view.getId() == R.id.iv_settings) {
            this.controller.getNavigation().openSettings(this);
        } else if (view.getId() == R.id.iv_filter) {
            onCustomizeTopics(false);
        } else if (view.getId() == R.id.llFollowUnFollowSections) {
            // The icon state flips first, then the text follows it. The persisted follow state
            // returned by setFollowState decides the toast, and posting the topics sends the full
            // updated list.
            boolean selected = !this.imvFollowUnfollow.isSelected();
            this.imvFollowUnfollow.setSelected(selected);
            this.tvFollowUnfollow.setText(!selected ? "follow" : "unfollow");
            if (this.mFragment instanceof SingleSectionFrontFragment) {
                YourNewsTopicsConfig yourNewsTopicsConfig = (YourNewsTopicsConfig) ((IMainApp) getApplicationContext()).getConfigManager().getYourNewsTopicsConfig();
                // Only a single section front has a blog name to map to a topic id. Elsewhere the
                // click changes the icon and text without saving anything.
                boolean followState = BasePrefUtils.setFollowState(this, BasePrefUtils.getTopicId(((SingleSectionFrontFragment) this.mFragment).getBlogName(), yourNewsTopicsConfig));
                postTopic(BasePrefUtils.getPrefSelectedTopics(this));
                String blogTitle = ((SingleSectionFrontFragment) this.mFragment).getBlogTitle();
                if (followState) {
                    Toast.makeText(this, getString(R.string.topic_followed_new), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.topic_unfollowed_new), Toast.LENGTH_LONG).show();
                }
                trackTopicFollow(blogTitle, followState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The footer ad is released before super.onDestroy; the save and favourites subscriptions
        // are cancelled and the sections receiver unregistered after.
        if (this.footerAd != null) {
            this.footerAd.release();
        }
        super.onDestroy();
        if (this.saveSubscription != null) {
            this.saveSubscription.unsubscribe();
        }
        if (this.favoritesSubscription != null) {
            this.favoritesSubscription.unsubscribe();
        }
        // Pairs with registerSectionsUpdateReceiver in onCreate.
        unregisterReceiver(this.mFavoriteBroadcastReceiver);
    }

    /**
     * Receives every fragment from fragmentSubject. It rebinds subsection tabs first, then picks
     * the title and header icons for the fragment type, and finally decides footer visibility.
     */
    protected void onFragment(Fragment fragment) {
        // The previous fragment's subsection subscription is dropped before loadSections
        // subscribes for the new one, so two fragments never drive the tabs at once.
        if (this.sectionsSubscription != null && !this.sectionsSubscription.isUnsubscribed()) {
            this.sectionsSubscription.unsubscribe();
            this.sectionsSubscription = null;
        }
        loadSections(fragment);
        if (!isSearchFragmentShown()) {
            hideKeyboard(this);
        }
        // Branch order matters. The first matching type wins, and a single section front only
        // takes its branch while the Your News tab is active; otherwise it matches no branch and
        // keeps the current title and icons.
        if (isSectionMenuFragment(fragment)) {
            setupTitle(getString(R.string.mc_title_sections_menu));
            setMenuIcons(true, false);
        } else if (fragment instanceof SectionFrontsFragment) {
            setupTitle(null);
            setMenuIcons(true, false);
            setSavedSubscription();
        } else if (fragment instanceof SavedArticlesFragment) {
            setupTitle(getString(R.string.mc_title_saved));
            setMenuIcons(true, false);
        } else if (fragment instanceof NotificationsFragment) {
            setupTitle(getString(R.string.mc_title_alerts));
            showAlertsIcons();
        } else if (fragment instanceof NoTopicsFragment) {
            setupTitle(getString(R.string.mc_title_your_news));
            setMenuIcons(false, false);
            // If topics have been configured since the no-topics screen was shown, the Your News
            // tab is reopened at once.
            if (BasePrefUtils.isYourNewsTopicsConfigured(this)) {
                showFragment(YOUR_NEWS);
            }
        } else if (fragment instanceof SingleSectionFrontFragment && this.navPanel.getActiveTabId() == YOUR_NEWS) {
            // On Your News the follow control is hidden and the filter icon is shown. The refresh
            // is posted to the main thread's queue, so it runs after the current event has
            // finished.
            setMenuIcons(false, false);
            setupTitle(getString(R.string.mc_title_your_news));
            this.llFollowUnfollow.setVisibility(View.GONE);
            setSavedSubscription();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    BaseMainActivity.this.refreshYourNews((SingleSectionFrontFragment) fragment);
                }
            });
        } else if (isAlertsSettingsFragment(fragment)) {
            setupTitle(getString(R.string.mc_alert_settings));
            showAlertsIcons();
        } else if (fragment instanceof SollaRioEditionFragment) {
            setupTitle(null);
            this.ivSettings.setVisibility(View.GONE);
            this.searchView.setVisibility(View.GONE);
            this.llFollowUnfollow.setVisibility(View.GONE);
            this.ivFilter.setVisibility(View.GONE);
            this.ivAlertSettings.setVisibility(View.GONE);
        } else if (fragment instanceof GamesLandingPageFragment) {
            setupTitle(getString(R.string.games_landing_title));
        } else if (fragment instanceof SegmentControlFragment) {
            setupTitle(null);
            setSavedSubscription();
        }
        // The footer ad is visible only on section fronts and single section fronts, and hidden
        // for every other fragment.
        if (this.footerAd != null) {
            boolean showFooter;
            if (!(fragment instanceof SectionFrontsFragment) && !(fragment instanceof SingleSectionFrontFragment)) {
                showFooter = false;
            } else {
                showFooter = true;
            }
            this.footerAd.setViewVisibility(showFooter);
        }
    }

    /**
     * Layout for the alert screens: settings and alert-settings icons visible; filter, search and
     * follow hidden.
     */
    public void showAlertsIcons() {
        this.ivFilter.setVisibility(View.GONE);
        this.ivSettings.setVisibility(View.VISIBLE);
        this.ivAlertSettings.setVisibility(View.VISIBLE);
        this.searchView.setVisibility(View.GONE);
        this.llFollowUnfollow.setVisibility(View.GONE);
    }

    /**
     * The first call only records the selection. A later call reloads the feed if topics changed;
     * for example, a stored {a,b} and current {a,c} trigger setRefreshing and onRefresh.
     */
    private void refreshYourNews(SingleSectionFrontFragment singleSectionFrontFragment) {
        Set<String> selectedTopicsSet = BasePrefUtils.getSelectedTopicsSet(this);
        Set<String> previousTopicSet = this.selectedTopicSet;
        if (previousTopicSet != null && !previousTopicSet.equals(selectedTopicsSet)) {
            singleSectionFrontFragment.setRefreshing(true);
            singleSectionFrontFragment.onRefresh();
        }
        this.selectedTopicSet = selectedTopicsSet;
    }

    /**
     * showSearch shows search and settings. Otherwise settings only, plus the filter unless
     * hideFilter is set. The filter is disabled and half transparent while no topics are selected.
     * Alert settings is always hidden. The one-time tooltip shows below the filter.
     */
    public void setMenuIcons(boolean showSearch, boolean hideFilter) {
        if (showSearch) {
            this.ivFilter.setVisibility(View.GONE);
            this.ivSettings.setVisibility(View.VISIBLE);
            this.searchView.setVisibility(View.VISIBLE);
            this.llFollowUnfollow.setVisibility(View.GONE);
        } else {
            this.ivSettings.setVisibility(View.VISIBLE);
            this.searchView.setVisibility(View.GONE);
            if (!hideFilter) {
                this.llFollowUnfollow.setVisibility(View.GONE);
                this.ivFilter.setVisibility(View.VISIBLE);
                if (BasePrefUtils.getPrefSelectedTopics(this).isEmpty()) {
                    this.ivFilter.setEnabled(false);
                    this.ivFilter.setAlpha(0.5f);
                } else {
                    this.ivFilter.setEnabled(true);
                    this.ivFilter.setAlpha(1.0f);
                }
                if (!BasePrefUtils.isYourNewsFilterIndicatorShown(this)) {
                    setVisualIndicator(this.ivFilter, getString(R.string.manage_topics), Gravity.BOTTOM);
                    BasePrefUtils.setYourNewsFilterIndicatorShown(this);
                }
            } else {
                this.ivFilter.setVisibility(View.GONE);
            }
        }
        this.ivAlertSettings.setVisibility(View.GONE);
    }

    /**
     * Shows a one-off tooltip anchored to the view, using the shared indicator layout. Callers
     * record in preferences that it was shown.
     */
    private void setVisualIndicator(View view, String text, int gravity) {
        new SimpleTooltip.Builder(this).anchorView(view).text(text).gravity(gravity).contentView(R.layout.layout_visual_indicator, R.id.tv_indicator).build().show();
    }

    /**
     * Broadcast path: the section-fronts view is rebuilt first, then tabs are re-subscribed for
     * the same fragment, in place of the previous subscription.
     */
    private void loadSections() {
        if (this.mFragment != null) {
            if (this.mFragment instanceof SectionFrontsFragment) {
                ((SectionFrontsFragment) this.mFragment).refreshSectionsView();
            }
            if (this.sectionsSubscription != null) {
                this.sectionsSubscription.unsubscribe();
            }
            loadSections(this.mFragment);
        }
    }

    /**
     * Records the fragment as mFragment. A SectionsFragment drives the subsection tabs; any other
     * fragment clears them, and an empty list hides the tab layout.
     */
    private void loadSections(Fragment fragment) {
        this.mFragment = fragment;
        if (fragment instanceof SectionsFragment) {
            SectionsFragment sectionsFragment = (SectionsFragment) fragment;
            // combineLatest emits once both streams have produced a value, and again whenever
            // either changes. distinctUntilChanged on the active section avoids reselecting the
            // same tab.
            this.sectionsSubscription = Observable.combineLatest(sectionsFragment.getSections(), sectionsFragment.getActiveSection().distinctUntilChanged(), new Func2<Collection<String>, String, Pair<Collection<String>, String>>() {
                @Override
                public Pair<Collection<String>, String> call(Collection<String> collection, String activeSection) {
                    return new Pair<>(collection, activeSection);
                }
            }).subscribe(new Action1<Pair<Collection<String>, String>>() {
                private Collection<String> lastSections = null;

                @Override
                public void call(Pair<Collection<String>, String> pair) {
                    Collection<String> collection = pair.first;
                    String activeSection = pair.second;
                    // The check compares references, not contents. The tabs are rebuilt only when
                    // a new collection object arrives, while the current subsection is reselected
                    // on every emission.
                    if (this.lastSections != collection) {
                        this.lastSections = collection;
                        BaseMainActivity.this.updateSubsections(collection);
                    }
                    BaseMainActivity.this.setCurrentSubsection(activeSection);
                }
            });
            // Wrapping both subscriptions in one CompositeSubscription means a single unsubscribe,
            // in onFragment or onPause, stops tab updates and swipe-progress updates together.
            this.sectionsSubscription = new CompositeSubscription(this.sectionsSubscription, sectionsFragment.getSectionTransitProgress().subscribe(new Action1<SectionsFragment.SectionTransitEvent>() {
                @Override
                public void call(SectionsFragment.SectionTransitEvent sectionTransitEvent) {
                    BaseMainActivity.this.onSubsectionsTransit(sectionTransitEvent.getLeftMostSection(), sectionTransitEvent.getProgress());
                }
            }));
            return;
        }
        updateSubsections(Collections.emptyList());
    }

    /**
     * Both alert settings screens count, so onFragment and openAlertsSettings treat them as the
     * same screen.
     */
    protected boolean isAlertsSettingsFragment(Fragment fragment) {
        return (fragment instanceof AlertSettingsFragment) || (fragment instanceof AlertTopicsFragment);
    }

    /**
     * The container id is passed as the argument param_fragmentContainer. Subclasses may override
     * this to supply another settings fragment.
     */
    protected Fragment getAlertsSettingsFragment(int containerId) {
        Bundle bundle = new Bundle();
        bundle.putInt("param_fragmentContainer", containerId);
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
        alertSettingsFragment.setArguments(bundle);
        return alertSettingsFragment;
    }

    protected Fragment getAlertTopicsFragment() {
        return new AlertTopicsFragment();
    }

    /**
     * True if any installed plugin reports alert topics. With no plugins it is false, and
     * openAlertsSettings shows the plain settings fragment.
     */
    protected boolean hasAlertTopics() {
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            if (it.next().hasAlertTopics()) {
                return true;
            }
        }
        return false;
    }

    protected boolean isSectionMenuFragment(Fragment fragment) {
        return fragment instanceof SectionsMenuFragment;
    }

    protected Fragment getSectionMenuFragment() {
        return new SectionsMenuFragment();
    }

    /**
     * Checks the fragment actually in the container, not the last value of fragmentSubject.
     */
    private boolean isSearchFragmentShown() {
        return getSupportFragmentManager().findFragmentById(this.content.getId()) instanceof SearchFragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromNotification(intent);
        // A search intent reuses an open results fragment, or otherwise pushes a new one.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(this.content.getId());
            if (currentFragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) currentFragment;
                // A new query goes to the open results only when the fragment already has a query
                // that differs. For example, "rain" followed by "snow" reruns the search; a null
                // current query leaves the fragment unchanged.
                if (!(searchFragment.getQueryString() == null || searchFragment.getQueryString().toString().equals(query))) {
                    searchFragment.newQuery(query);
                }
            } else {
                showSearch(this.controller.getUrlHelper().getSearchUrl(), query);
            }
            // Pending transactions are executed first, so that the menu rebuild below sees the
            // search fragment in the container.
            getSupportFragmentManager().executePendingTransactions();
            supportInvalidateOptionsMenu();
            this.toolbarStateModel.hideSearchView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.toolbarStateModel.setSearchView(this.searchView);
        // Integer.MAX_VALUE removes SearchView's default width cap, so the expanded view can fill
        // the toolbar.
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(this.content.getId());
        // Home-up is hidden on Your News, single fronts, no-topics, sections menu and SollaRio.
        // Elsewhere it shows when the search view is hidden or expanded.
        if (!(this.navPanel.getActiveTabId() == YOUR_NEWS || (currentFragment instanceof SingleSectionFrontFragment) || (currentFragment instanceof NoTopicsFragment) || (currentFragment instanceof SectionsMenuFragment) || (currentFragment instanceof SollaRioEditionFragment))) {
            this.toolbarStateModel.showHomeUp(this.searchView.getVisibility() != View.VISIBLE || !this.searchView.isIconified());
        }
        // Applied after the general rule, so alert screens always end with home-up hidden.
        if ((currentFragment instanceof NotificationsFragment) || (currentFragment instanceof AlertSettingsFragment)) {
            this.toolbarStateModel.showHomeUp(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        CharSequence queryString;
        // When search results are shown, their query is restored into the search view without
        // submitting it. clearFocus keeps the keyboard closed.
        if (isSearchFragmentShown() && !TextUtils.isEmpty(queryString = ((SearchFragment) getSupportFragmentManager().findFragmentById(this.content.getId())).getQueryString())) {
            this.searchView.setQuery(queryString, false);
            this.searchView.clearFocus();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Compares only the container's current fragment; the active bottom tab is not consulted.
     */
    protected boolean isSingleSectionShown() {
        return getSupportFragmentManager().findFragmentById(this.content.getId()) instanceof SingleSectionFrontFragment;
    }

    /**
     * Only the home item is handled here; every other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow acts as back, search-view closing included.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Maps a bottom-tab id to its screen. Each show method returns null when nothing new should be
     * emitted, or when the screen arrives later through another path.
     */
    protected void showFragment(int tabId) {
        // Reset on every tab change; only the Your News case sets it back to true.
        Constants.IS_FOR_YOUR_NEWS_CHECK = false;
        Fragment fragment;
        switch (tabId) {
            case LATEST_NEWS:
                fragment = showLatestNews();
                break;
            case MENU:
                fragment = showSectionsMenu();
                break;
            case SAVED:
                fragment = showSaved(this.content.getId());
                break;
            case ALERTS:
                fragment = showAlerts(this.content.getId(), false);
                break;
            case SETTINGS:
                showSettings();
                // no break: continues into the newspaper case
            case NEWSPAPER:
                PaywallHelper instance = PaywallHelper.getInstance();
                boolean isPreminumUser = instance.getAccessHelper().isPreminumUser();
                // The reader opens directly when paywall_on is false or absent, or when the user
                // is premium. For example, paywall_on true with a non-premium user launches the
                // blocking screen instead, and mStartForResult handles the outcome.
                if (!instance.getSharedPreferences().getBoolean("paywall_on", false) || isPreminumUser) {
                    fragment = openSollaRioOnSectionFront();
                } else {
                    PaywallManager paywallManager = ((IMainApp) getApplication()).getMainAppController().getPaywallManager();
                    Intent blockingActivityIntent = paywallManager.getBlockingActivityIntent(this, "paidOnly");
                    blockingActivityIntent.putExtra("eNewspaperSelectedSource", "navTab");
                    this.eNewspaperSelectedSource = "navTab";
                    this.mStartForResult.launch(blockingActivityIntent);
                    fragment = null;
                }
                break;
            case YOUR_NEWS:
                Constants.IS_FOR_YOUR_NEWS_CHECK = true;
                fragment = showSegmentControl();
                break;
            case GAMES:
                openGamesLandingPage(createGamesSection());
                fragment = null;
                break;
            default:
                fragment = null;
                break;
        }
        // Only a newly created fragment is emitted. Null cases either stayed on the same screen or
        // hand off to another activity or a later callback.
        if (fragment != null) {
            this.fragmentSubject.onNext(fragment);
        }
    }

    /**
     * Tapping Latest while already on the fronts returns to the first subsection and scrolls to
     * the top, without creating a fragment.
     */
    protected Fragment showLatestNews() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment currentFragment = supportFragmentManager.findFragmentById(this.content.getId());
        if (currentFragment instanceof SectionFrontsFragment) {
            SectionFrontsFragment sectionFrontsFragment = (SectionFrontsFragment) currentFragment;
            setInitialTab();
            sectionFrontsFragment.getPager().getCurrentFragment().scrollToTop();
            return null;
        }
        // The back stack is cleared before the replace, so the fronts become the root and home-up
        // disappears.
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        SectionFrontsFragment newSectionFrontsFragment = new SectionFrontsFragment();
        beginTransaction.replace(this.content.getId(), newSectionFrontsFragment).commit();
        // commit only schedules the transaction, so these listeners are set before the fragment
        // attaches.
        newSectionFrontsFragment.setOnSectionChangedListener(this);
        newSectionFrontsFragment.setSectionsScrollOnTrackEventListener(getSectionsScrollOnTrackEventListener());
        return newSectionFrontsFragment;
    }

    /**
     * Returns null if the menu is already shown. Otherwise it resets the back stack, makes the
     * menu the root and records a page view.
     */
    protected Fragment showSectionsMenu() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (isSectionMenuFragment(supportFragmentManager.findFragmentById(this.content.getId()))) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        Fragment sectionMenuFragment = getSectionMenuFragment();
        beginTransaction.replace(this.content.getId(), sectionMenuFragment).commit();
        this.controller.getMainTracker().trackMenuPageView();
        return sectionMenuFragment;
    }

    /**
     * Works like showSectionsMenu, but on the given container and with the saved-articles page
     * view tracked.
     */
    protected Fragment showSaved(Integer containerId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(containerId) instanceof SavedArticlesFragment) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        SavedArticlesFragment savedArticlesFragment = new SavedArticlesFragment();
        beginTransaction.replace(containerId.intValue(), savedArticlesFragment).commit();
        this.controller.getMainTracker().trackSavedPageView();
        return savedArticlesFragment;
    }

    /**
     * When alerts are disabled the user is sent to alert settings instead of the list.
     */
    protected Fragment showAlerts(Integer containerId, Boolean force) {
        if (isAlertsEnabled()) {
            return openAlertsList(containerId, force);
        }
        return openAlertsSettings(containerId);
    }

    /**
     * Emits the fragment itself, unlike the tab show methods, which leave emission to
     * showFragment.
     */
    public void showYourNews(Integer containerId, Boolean force) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // force replaces an existing single section front; without it, a front already in place is
        // kept.
        if ((supportFragmentManager.findFragmentById(containerId) instanceof SingleSectionFrontFragment) && !force) {
            return;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        SingleSectionFrontFragment yourNewsFragment = SingleSectionFrontFragment.create("app/stories", "");
        beginTransaction.replace(containerId.intValue(), yourNewsFragment).commit();
        this.fragmentSubject.onNext(yourNewsFragment);
    }

    /**
     * True for a login through any of the four paywall login paths.
     */
    protected Boolean isUserLoggedInWithAnyVendor() {
        PaywallHelper instance = PaywallHelper.getInstance();
        return instance.isUserLoggedIn() || instance.isFacebookLogin() || instance.isAuth0Login() || instance.isTwitterLogin();
    }

    protected Boolean isUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    protected User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

    protected boolean isUserPremium() {
        return PaywallHelper.getInstance().isPremiumUser();
    }

    /**
     * Makes the no-topics screen the root of the container. It does not emit to fragmentSubject.
     */
    protected void showYourNewsNoSelection(Integer containerId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        NoTopicsFragment noTopicsFragment = NoTopicsFragment.newInstance();
        beginTransaction.replace(containerId.intValue(), noTopicsFragment).commit();
    }

    /**
     * Returns null while a SegmentControlFragment is already in the container; otherwise it
     * becomes the new root.
     */
    protected Fragment showSegmentControl() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(this.content.getId()) instanceof SegmentControlFragment) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        SegmentControlFragment segmentControlFragment = SegmentControlFragment.newInstance();
        beginTransaction.replace(this.content.getId(), segmentControlFragment).commit();
        return segmentControlFragment;
    }

    /**
     * Unlike the tab screens, search does not unwind the stack. It is pushed on top, so back
     * returns to the screen underneath.
     */
    protected void showSearch(String searchUrl, String query) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(this.content.getId()) instanceof SearchFragment) {
            return;
        }
        String searchId = this.appConfig.getSearchId();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        SearchFragment searchFragment = SearchFragment.createFragment(searchUrl, query, searchId);
        // The back-stack entry is named after SearchFragment.
        beginTransaction.replace(this.content.getId(), searchFragment).addToBackStack(SearchFragment.class.getSimpleName()).commit();
        this.fragmentSubject.onNext(searchFragment);
        this.controller.getMainTracker().trackSearchResultsView();
    }

    /**
     * Each provider method wraps the controller's instance in a one-item Observable.
     */
    @Override
    public Observable<? extends PageManager> getPageManager() {
        return Observable.just(this.controller.getPageManager());
    }

    @Override
    public ScreenSize getScreenSize() {
        return this.controller.getScreenSizeController().getScreenSize(getApplicationContext());
    }

    @Override
    public void showToolbars() {
    }

    /**
     * A null link type is treated as NONE and goes to the web-view branch. Plugins receive the
     * resolved type, not the raw one.
     */
    @Override
    public void openArticle(String url, LinkType linkType, String alternateUrl, LinkType alternateLinkType, PageBuilderAPIResponse pageBuilderAPIResponse, String title, String restrictionCode, String adKeySource, boolean offline) {
        LinkType resolvedType;
        if (linkType == null) {
            resolvedType = LinkType.NONE;
        } else {
            resolvedType = linkType;
        }
        switch (resolvedType) {
            case ARTICLE:
            case BLOG:
            case VIDEO:
                // Article, blog and video links open with every article URL on the page, gathered
                // by getArticlesUrl from the page response, so pageBuilderAPIResponse must not be
                // null on this path.
                this.controller.getNavigation().openArticle(this, url, getArticlesUrl(pageBuilderAPIResponse.getRegionsContainer(), false), title, getSectionsAdKey(adKeySource));
                break;
            case GALLERY:
                // A gallery at the paywall limit opens the blocking screen for its restriction
                // code instead of the gallery.
                if (((IMainApp) getApplication()).getMainAppController().getPaywallManager().isAtLimit(new PaywallArticleMeta(url, restrictionCode))) {
                    startActivity(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getBlockingActivityIntent(this, restrictionCode));
                    break;
                }
                this.controller.getNavigation().openGallery(this, url);
                break;
            default:
                launchArticleInWebView(this, title, url, restrictionCode, null);
                break;
        }
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openArticle(url, resolvedType, alternateUrl, alternateLinkType, pageBuilderAPIResponse, title, restrictionCode);
        }
    }

    /**
     * Hook for subclasses. The base class supplies no section ad key.
     */
    protected String getSectionsAdKey(String adKeySource) {
        return null;
    }

    /**
     * Without a paywall manager there is no metering code, the cookie is empty and the limit is
     * never hit. Offline shows a short toast. A null context or empty
     * normalized URL does nothing.
     */
    private void launchArticleInWebView(Context context, String title, String articleUrl, String restrictionCode, String urlExtra) {
        String meteringCode;
        boolean atLimit;
        String sessionCookie;
        if (((IMainApp) getApplication()).getMainAppController().getPaywallManager() != null) {
            meteringCode = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getMeteringCode(restrictionCode);
            atLimit = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().isAtLimit(new PaywallArticleMeta(articleUrl, meteringCode));
            sessionCookie = ((IMainApp) getApplication()).getMainAppController().getPaywallManager().getSessionCookie();
        } else {
            meteringCode = null;
            sessionCookie = "";
            atLimit = false;
        }
        if (atLimit) {
            startActivity(((IMainApp) getApplication()).getMainAppController().getPaywallManager().getBlockingActivityIntent(this, meteringCode));
            return;
        }
        // The URL is normalised only after the paywall check, and the result must be non-empty for
        // anything to open.
        String normalizeArticleUrl = this.controller.getUrlHelper().getNormalizeArticleUrl(articleUrl, urlExtra);
        if (context != null && !TextUtils.isEmpty(normalizeArticleUrl)) {
            if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
                Toast.makeText(context, context.getString(com.lorvalor.android.sections.R.string.network_is_disabled_message_live_blog), Toast.LENGTH_SHORT).show();
            } else {
                openWebView(context, title, normalizeArticleUrl, sessionCookie, null, false);
            }
        }
    }

    /**
     * The list holds only the breaking story, titled "Breaking News".
     */
    @Override
    public void openBreakingNews(String url) {
        this.controller.getNavigation().openArticle(this, url, new ArrayList<>(Arrays.asList(url)), "Breaking News", null);
    }

    /**
     * The id "games-landing" is what openCustomSection checks to route into openGamesLandingPage.
     */
    private Section createGamesSection() {
        return new Section("games-landing", "/games/", "Games", "", Section.Type.WEB, null, false, "game");
    }

    /**
     * Any exception from analytics is logged and does not stop the games page from opening.
     */
    private void trackTrendingGameTapEvent() {
        try {
            this.analyticsUtils.trackGamesTrendingTap(Collections.singletonList(this.tcaGamesList), this.puzzmoGamesLandingURL);
        } catch (Exception e) {
            Log.e(this.TAG, "trackTrendingGameTapEventException", e);
        }
    }

    /**
     * Returns Unit so it can serve as the Kotlin callback given to the trending bar in
     * setUpTrendingNewsClickListener. Every path returns null, and any exception is logged.
     */
    public Unit openTrendingTab(String url) {
        try {
            // The games URL and the custom trending URL both open the games landing page and
            // record a games tap.
            if (!Objects.equals(url, this.puzzmoGamesLandingURL) && !Objects.equals(url, TrendingNewsViewModel.Companion.getTCA_TRENDING_CUSTOM_URL())) {
                // fetchRedirectUrlBlocking runs on the calling thread. An external redirect opens
                // as a web section; an internal one, or no redirect at all, goes through
                // openTrendingNews.
                String redirectUrl = this.trendingBarHelper.fetchRedirectUrlBlocking(url);
                if (redirectUrl != null) {
                    if (this.trendingBarHelper.isExternalWebLink(redirectUrl)) {
                        openCustomSection(getWebViewSection(redirectUrl));
                        return null;
                    }
                    openTrendingNews(redirectUrl);
                    return null;
                }
                openTrendingNews(url);
                return null;
            }
            trackTrendingGameTapEvent();
            openGamesLandingPage(createGamesSection());
            return null;
        } catch (Exception e) {
            Log.e(this.TAG, "openTrendingArticleException", e);
            return null;
        }
    }

    /**
     * A trending URL whose section is saved opens that native section. Otherwise it is tried as a
     * native article, and failing that as a native section.
     */
    private void openTrendingNews(String url) {
        String sectionCode = this.trendingBarHelper.getSectionCode(url);
        String sectionName = this.trendingBarHelper.getSectionName(sectionCode).replace("-", " ");
        if (sectionCode != null) {
            if (TrendingBarHelper.Companion.isSectionSaved(sectionCode)) {
                openSection(sectionCode, sectionName);
                return;
            } else {
                openNativeArticleIfValid(sectionCode, sectionName, url);
                return;
            }
        }
        openNativeArticleIfValid(sectionCode, sectionName, url);
    }

    /**
     * Fetches the section's page. Success opens it natively; an error falls back to opening the
     * article URL in a web section.
     */
    private void openNativeSectionIfValid(final String sectionCode, final String sectionName, final String articleUrl) {
        this.controller.getPageManager().updatePage(sectionCode, true).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PageBuilderAPIResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // Built as a WEB section so openCustomSection takes the web-view path when the URL
                // is valid.
                BaseMainActivity.this.openCustomSection(BaseMainActivity.this.getWebViewSection(articleUrl));
            }

            @Override
            public void onNext(PageBuilderAPIResponse pageBuilderAPIResponse) {
                BaseMainActivity.this.openSection(sectionCode, sectionName);
            }
        });
    }

    private void openNativeArticleIfValid(String sectionCode, String sectionName, String articleUrl) {
        // This cast requires the config object to be a com.dorbeza.config.AppConfig.
        if (this.trendingBarHelper.isArticleUrlPatternValid(articleUrl, ((com.dorbeza.config.AppConfig) ((IMainApp) getApplicationContext()).getConfigManager().getAppConfig()).getSearchUrl())) {
            openNativeArticle(articleUrl);
        } else {
            openNativeSectionIfValid(sectionCode, sectionName, articleUrl);
        }
    }

    /**
     * Opens the single article with the trending screen title, so there are no neighbouring
     * articles to page through.
     */
    private void openNativeArticle(String url) {
        this.controller.getNavigation().openArticle(this, url, new ArrayList<>(Collections.singletonList(url)), getResources().getString(R.string.trending_article_screen_title), null);
    }

    /**
     * An ad-hoc WEB section whose path is the URL. Name, id and subtype are empty.
     */
    private Section getWebViewSection(String url) {
        return new Section("", url, "", "", Section.Type.WEB, false, "");
    }

    @Override
    public void openLiveBlog(String url) {
    }

    /**
     * Uses the shared openWebView with no session cookie and no section id.
     */
    @Override
    public void openLiveVideo(String url) {
        openWebView(this, "Live Video", url, null, null, false);
    }

    /**
     * Navigates, tracks the external link, then notifies plugins, in that order.
     */
    @Override
    public void openWeb(String url) {
        this.controller.getNavigation().openWeb(this, url);
        this.controller.getMainTracker().trackExternalLink(url);
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openWeb(url);
        }
    }

    /**
     * An empty list opens nothing. The position must index into the list.
     */
    @Override
    public void openArticles(String title, ArrayList<String> arrayList, int position) {
        if (arrayList.size() == 0) {
            return;
        }
        this.controller.getNavigation().openArticle(this, arrayList.get(position), arrayList, title, null);
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openArticles(title, arrayList, position);
        }
    }

    /**
     * Pops every entry synchronously with listener emission muted, so intermediate fragments do
     * not reach onFragment. The previous setting is restored afterwards, so it nests safely inside
     * another muted section.
     */
    public void unwindBackStack() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        // For example, with three entries the stack is popped three times and nothing is emitted;
        // the caller then emits the new root itself.
        boolean isNotifyFragmentChange = this.backStackChangeListener.isNotifyFragmentChange();
        this.backStackChangeListener.setNotifyFragmentChange(false);
        while (backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate();
            backStackEntryCount--;
        }
        this.backStackChangeListener.setNotifyFragmentChange(isNotifyFragmentChange);
    }

    /**
     * Popup bookkeeping is delegated to the shared-preferences tracker created in onCreate.
     */
    @Override
    public void setPopupShown(PageBuilderAPIResponse pageBuilderAPIResponse, String popupId) {
        this.popupTracker.setPopupShown(pageBuilderAPIResponse, popupId);
    }

    @Override
    public boolean isPopupShown(PageBuilderAPIResponse pageBuilderAPIResponse, String popupId) {
        return this.popupTracker.isPopupShown(pageBuilderAPIResponse, popupId);
    }

    /**
     * Both come from the controller's main tracker.
     */
    @Override
    public SectionsTracker getSectionTracker() {
        return this.controller.getMainTracker().getSectionTracker();
    }

    @Override
    public AnimatedImageLoader getImageLoader() {
        return this.controller.getAnimatedImageLoader();
    }

    @Override
    public SearchManager getSearchManager() {
        return this.controller.getSearchManager();
    }

    /**
     * Collects article URLs in a fixed region order: top, main, right rail, bottom. This is the
     * swipe order of the article pager.
     */
    private List<String> getArticlesUrl(RegionsContainer regionsContainer, boolean useOfflineLinks) {
        List<Region> regions = new ArrayList<>();
        regions.add(regionsContainer.getTopRegion());
        regions.add(regionsContainer.getMainRegion());
        regions.add(regionsContainer.getRightRail());
        regions.add(regionsContainer.getBottomRegion());
        ArrayList<String> urls = new ArrayList<>();
        // A null region, or one with no items, contributes nothing.
        for (Region region : regions) {
            if (!(region == null || region.getItems() == null)) {
                findUrls(region.getItems(), urls, useOfflineLinks);
            }
        }
        return urls;
    }

    /**
     * Walks items depth-first and recurses into containers. Stories and feature items add their
     * URL only when the chosen link is an article, blog or video.
     */
    private void findUrls(List<Item> list, List<String> urls, boolean useOfflineLinks) {
        Link link;
        if (list != null) {
            for (Item item : list) {
                if (item != null) {
                    if (item instanceof HomepageStory) {
                        // The offline link is used only when offline links are requested and one
                        // exists; otherwise the normal link is used.
                        if (!useOfflineLinks || ((HomepageStory) item).getOfflineLink() == null) {
                            link = ((HomepageStory) item).getLink();
                        } else {
                            link = ((HomepageStory) item).getOfflineLink();
                        }
                        if (link != null && isValidArticlesListType(link.getType())) {
                            urls.add(link.getUrl());
                        }
                    } else if (item instanceof Feature) {
                        // Within a feature, only FeatureItem entries carry links, so other kinds
                        // are skipped.
                        for (BaseFeatureItem featureItem : ((Feature) item).getItems()) {
                            if (featureItem instanceof FeatureItem) {
                                if (!useOfflineLinks || ((FeatureItem) featureItem).getOfflineLink() == null) {
                                    link = ((FeatureItem) featureItem).getLink();
                                } else {
                                    link = ((FeatureItem) featureItem).getOfflineLink();
                                }
                                if (link != null && isValidArticlesListType(link.getType())) {
                                    urls.add(link.getUrl());
                                }
                            }
                        }
                    } else if (item instanceof Container) {
                        // A container's nested items are appended in place, so the URLs keep page
                        // order.
                        findUrls(((Container) item).getItems(), urls, useOfflineLinks);
                    }
                }
            }
        }
    }

    /**
     * These are the same three types that openArticle sends to the article pager.
     */
    private static boolean isValidArticlesListType(LinkType linkType) {
        return LinkType.ARTICLE == linkType || LinkType.BLOG == linkType || LinkType.VIDEO == linkType;
    }

    /**
     * Wrapped in a one-item Observable, matching the other providers.
     */
    @Override
    public Observable<? extends ArticleManager> getArticleManager() {
        return Observable.just(this.controller.getArticleManager());
    }

    @Override
    public SectionsMenuManager getSectionsMenuManager() {
        return this.controller.getSectionsMenuManager();
    }

    @Override
    public AdViewFactory getAdViewFactory() {
        return this.controller.getAdViewFactory();
    }

    /**
     * A null or empty collection hides the tabs. The rebuild is skipped when the titles are
     * exactly the existing tabs' texts, in order. For example, tabs [A,B] with new [A,C] mismatch at
     * index 1 and rebuild; [A,B] with new [A] runs out of titles at index 1 and rebuilds; [A,B]
     * with new [A,B,C] has no tab for C and rebuilds.
     */
    protected void updateSubsections(Collection<String> collection) {
        if (collection == null || collection.isEmpty()) {
            hideTabLayout();
            return;
        }
        showTabLayout();
        Iterator<String> it = collection.iterator();
        // The comparison needs existing tabs. With none, control falls through to the rebuild.
        if (this.appBar.getTabCount() > 0) {
            int i = 0;
            while (true) {
                // every existing tab already matches the new sections and no section is left over,
                // nothing to rebuild; a left-over section finds no tab below and rebuilds
                if (i >= this.appBar.getTabCount() && !it.hasNext()) {
                    return;
                }
                if (!it.hasNext()) {
                    break;
                }
                String next = it.next();
                TabLayout.Tab tabAt = this.appBar.getTabAt(i);
                if (tabAt == null || !TextUtils.equals(next, tabAt.getText())) {
                    break;
                }
                i++;
            }
        }
        // The listener is detached while the tabs are replaced, so selections made by setTabs do
        // not reach onTabSelected and onPageTapped.
        this.appBar.removeOnTabSelectedListener(this);
        this.appBar.setTabs(collection);
        this.appBar.addOnTabSelectedListener(this);
        Iterator<MainActivityPlugin> pluginIterator = getPlugins(MainActivityPlugin.class).iterator();
        while (pluginIterator.hasNext()) {
            pluginIterator.next().updateSubsections(collection, this.appBar);
        }
    }

    /**
     * Null or empty items clear and hide the bar. Otherwise the bar is rebuilt from scratch and
     * shown through the view model.
     */
    protected void updateTrendingNews(TrendingItems trendingItems, int selectedIndex) {
        if (trendingItems == null || trendingItems.getTrendingItems().isEmpty()) {
            this.appBar.clearTrendingBar();
            this.appBar.hideTrendingBar();
            return;
        }
        // Cleared before refilling, so titles from an earlier call never remain.
        this.appBar.clearTrendingBar();
        List<String> titles = new ArrayList<>();
        for (TrendingStories trendingStories : trendingItems.getTrendingItems()) {
            titles.add(trendingStories.getTitle());
        }
        // The title strip holds one entry, the trending label; selectedIndex is passed to it.
        List<String> titleTabs = new ArrayList<>();
        titleTabs.add(getResources().getString(R.string.trending_bar_title_text));
        this.appBar.setTrendingTitleTab(titleTabs, selectedIndex);
        this.appBar.setTrendingTabs(titles);
        setUpTrendingNewsClickListener(trendingItems);
        this.trendingBarViewModel.modifyTrendingBarVisibility(() -> {
            this.appBar.showTrendingBar();
            return null;
        }, true);
    }

    /**
     * URLs are collected in the same order as the titles in updateTrendingNews, so a tapped
     * trending tab's position finds its URL.
     */
    protected void setUpTrendingNewsClickListener(TrendingItems trendingItems) {
        ArrayList<String> urls = new ArrayList<>();
        for (TrendingStories trendingStories : trendingItems.getTrendingItems()) {
            urls.add(trendingStories.getUrl());
        }
        this.appBar.addOnTrendingTabSelectedListener(urls, this::openTrendingTab);
    }

    /**
     * When the tabs are hidden the toolbar regains its elevation; showTabLayout sets it to 0 so
     * the toolbar and tabs sit flush.
     */
    private void hideTabLayout() {
        this.appBar.hideTabLayout();
        this.toolbarStateModel.getToolbar().setElevation(getResources().getDimensionPixelSize(R.dimen.mc_toolbar_elevation));
    }

    /**
     * Shows the tab layout and selects the first tab whose text equals sectionName, unless that
     * tab is already selected. A null name falls back to the first tab.
     */
    protected void setCurrentSubsection(String sectionName) {
        showTabLayout();
        if (sectionName == null) {
            setInitialTab();
            return;
        }
        int tabCount = this.appBar.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = this.appBar.getTabAt(i);
            if (tabAt != null) {
                CharSequence text = tabAt.getText();
                // A null tab text is compared as null, so it never matches a non-null name.
                if (sectionName.equals(text != null ? text.toString() : null) && !tabAt.isSelected()) {
                    tabAt.select();
                    return;
                }
            }
        }
    }

    /**
     * Selects the first tab if it exists and is not selected, then lets each plugin adjust the
     * initial tab.
     */
    protected void setInitialTab() {
        TabLayout.Tab tabAt;
        if (!(this.appBar == null || this.appBar.getChildCount() <= 0 || (tabAt = this.appBar.getTabAt(0)) == null || tabAt.isSelected())) {
            tabAt.select();
        }
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().setInitialTab(this.appBar);
        }
    }

    protected void showTabLayout() {
        this.appBar.showTabLayout();
        this.toolbarStateModel.getToolbar().setElevation(0.0f);
    }

    /**
     * Moves the tab indicator during a swipe. Only progress values from 0 to 1 inclusive are
     * applied.
     */
    protected void onSubsectionsTransit(String sectionName, float progress) {
        if (sectionName != null && progress >= 0.0f && progress <= 1.0f) {
            int tabIndex = 0;
            while (true) {
                if (tabIndex >= this.appBar.getTabCount()) {
                    // No matching tab gives -1, and nothing moves.
                    tabIndex = -1;
                    break;
                }
                TabLayout.Tab tabAt = this.appBar.getTabAt(tabIndex);
                if (tabAt != null) {
                    CharSequence text = tabAt.getText();
                    String tabText = text != null ? text.toString() : null;
                    if (!TextUtils.isEmpty(tabText) && sectionName.equals(tabText)) {
                        break;
                    }
                }
                tabIndex++;
            }
            // For example, "Sports" at index 2 with progress 0.4 places the indicator 40% of the
            // way from tab 2 toward tab 3.
            if (tabIndex >= 0 && tabIndex < this.appBar.getTabCount()) {
                this.appBar.setTabScrollPosition(tabIndex, progress, true);
            }
        }
    }

    /**
     * Opens the reader as the root content, with no back-stack entry. Returns null if it is
     * already shown or if building it fails.
     */
    private Fragment openSollaRioOnSectionFront() {
        if (getSupportFragmentManager().findFragmentById(this.content.getId()) instanceof SollaRioEditionFragment) {
            return null;
        }
        unwindBackStack();
        try {
            ArrayList<String> pubIds = new ArrayList<>();
            ArrayList<String> appNames = new ArrayList<>();
            pubIds.add(this.appConfig.getSollaRioPubID());
            appNames.add(Utils.getAppName(getApplicationContext()));
            return setSollaRioFragment(pubIds, appNames, true);
        } catch (Exception e) {
            // On failure an "error" section is opened, titled with the exception message.
            openSection("error", e.getMessage());
            return null;
        }
    }

    /**
     * Opens the reader for a chosen section on top of the back stack, titled with the section name
     * in upper case.
     */
    private void openSollaRio(Section section) {
        String title = section.getSectionName().toUpperCase();
        try {
            setupTitle(title);
            String sollaRioPubID = this.appConfig.getSollaRioPubID();
            // An e-newspaper section in an app with several newspapers uses its own section id as
            // the pub id; every other case uses the configured pub id.
            if (section.getSubType().equalsIgnoreCase(this.ENEWSPAPER) && Utils.doesAppHaveMultipleNewspapers(Utils.getAppName(this).toLowerCase(Locale.ROOT))) {
                sollaRioPubID = section.getSectionId();
            }
            ArrayList<String> pubIds = new ArrayList<>();
            ArrayList<String> appNames = new ArrayList<>();
            pubIds.add(sollaRioPubID);
            appNames.add(Utils.getAppName(getApplicationContext()));
            // An empty pub id leaves only the title change and opens no reader.
            if (!sollaRioPubID.isEmpty()) {
                SollaRioEditionFragment sollaRioFragment = setSollaRioFragment(pubIds, appNames, false);
                this.fragmentSubject.onNext(sollaRioFragment);
                setMenuIcons(false, false);
                if (this.ivFilter != null) {
                    this.ivFilter.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            openSection("error", title);
            Log.d("SollaRio Error:", e.toString());
        }
    }

    /**
     * The fragment is returned at once, but it is committed only inside the callback, once the
     * SollaRio config has loaded. Callers therefore emit a fragment that is not attached yet.
     * replaceOnly true replaces the content with no back-stack entry; false pushes it under
     * "sollaRio".
     */
    private SollaRioEditionFragment setSollaRioFragment(ArrayList<String> pubIds, ArrayList<String> appNames, final Boolean replaceOnly) {
        final CustomSollaRioEditionFragment customSollaRioEditionFragment = new CustomSollaRioEditionFragment();
        new SollaRioEditionFragmentProcessor().setFragment(customSollaRioEditionFragment, pubIds, appNames, this.appConfig.getSollaRioShortCode(), this, new Function1<ConfigModel, Unit>() {
            @Override
            public Unit invoke(ConfigModel configModel) {
                FragmentManager supportFragmentManager = BaseMainActivity.this.getSupportFragmentManager();
                if (replaceOnly) {
                    supportFragmentManager.beginTransaction().replace(BaseMainActivity.this.content.getId(), customSollaRioEditionFragment).commit();
                    return null;
                }
                BaseMainActivity.this.backStackChangeListener.setNotifyFragmentChange(BaseMainActivity.this.backStackChangeListener.isNotifyFragmentChange());
                supportFragmentManager.beginTransaction().addToBackStack("sollaRio").replace(BaseMainActivity.this.content.getId(), customSollaRioEditionFragment).commit();
                return null;
            }
        });
        return customSollaRioEditionFragment;
    }

    /**
     * Reopening a section already on the back stack pops back to its entry, keeping it, and does
     * not push a duplicate.
     */
    @Override
    public void openSection(String sectionId, String sectionName) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String sectionTag = getSectionTag(sectionId);
        boolean isNotifyFragmentChange = this.backStackChangeListener.isNotifyFragmentChange();
        // A flag of 0 pops down to the tagged entry without removing it. The return value is true
        // only if such an entry existed.
        boolean popped = supportFragmentManager.popBackStackImmediate(sectionTag, 0);
        this.backStackChangeListener.setNotifyFragmentChange(isNotifyFragmentChange);
        if (popped) {
            return;
        }
        setupTitle(sectionName);
        // "saved" in either the name or the id, in any case, opens the saved list. Everything else
        // opens a single front with follow controls.
        if (sectionName.toLowerCase().equals("saved") || sectionId.toLowerCase().equals("saved")) {
            setSectionFragmentTransactions(supportFragmentManager, sectionTag, new SavedArticlesFragment());
            setMenuIcons(false, false);
            this.ivFilter.setVisibility(View.GONE);
        } else {
            setSectionFragmentTransactions(supportFragmentManager, sectionTag, SingleSectionFrontFragment.create(sectionId, sectionName));
            setMenuIcons(false, true);
            setFollowedState(sectionId);
        }
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openSection(sectionId, sectionName);
        }
    }

    /**
     * The entry is tagged so openSection can pop back to it later. The fragment is emitted now,
     * without waiting for the back-stack callback.
     */
    private void setSectionFragmentTransactions(FragmentManager fragmentManager, String backStackTag, Fragment fragment) {
        fragmentManager.beginTransaction().addToBackStack(backStackTag).replace(this.content.getId(), fragment).commit();
        this.fragmentSubject.onNext(fragment);
    }

    /**
     * Shows the follow control only for sections that map to a Your News topic, reflecting the
     * stored state.
     */
    private void setFollowedState(String sectionId) {
        TopicToFollow followState = BasePrefUtils.getFollowState(this, sectionId, (YourNewsTopicsConfig) ((IMainApp) getApplicationContext()).getConfigManager().getYourNewsTopicsConfig());
        // A null state means the section has no matching topic, so the control is hidden.
        if (followState == null) {
            this.llFollowUnfollow.setVisibility(View.GONE);
            return;
        }
        this.llFollowUnfollow.setVisibility(View.VISIBLE);
        this.imvFollowUnfollow.setSelected(followState.isSelected());
        this.tvFollowUnfollow.setText(followState.isSelected() ? "unfollow" : "follow");
        // The add-topic tooltip appears once, the first time a followable section opens.
        if (!BasePrefUtils.isAddTopicIndicatorShown(this)) {
            setVisualIndicator(this.llFollowUnfollow, getResources().getString(R.string.tv_add_topic), Gravity.BOTTOM);
            BasePrefUtils.setAddTopicIndicatorShown(this);
        }
    }

    /**
     * The games landing opens first, then the section still goes through the checks below. Neither
     * web nor e-newspaper: opened only if it uses the native custom scheme. Web or e-newspaper:
     * paywall check first; the e-newspaper with SollaRio opens the reader, and everything else
     * opens a web view. Plugins are always told.
     */
    @Override
    public void openCustomSection(Section section) {
        boolean isGamesLanding = section.getSectionId().equals("games-landing");
        if (isGamesLanding) {
            openGamesLandingPage(section);
        }
        if (!isWebSection(section) && !isENewspaper(section)) {
            if (isNativeCustomSection(section)) {
                openNativeCustomSection(section);
            }
        } else if (!shouldShowPaywall(section)) {
            if (isENewspaper(section) && this.appConfig.isSollaRio()) {
                this.analyticsUtils.trackEedition();
                openSollaRio(section);
            } else {
                openWebView(this, section.getSectionName().toUpperCase(), section.getSectionPath(), null, section.getSectionId(), isGamesLanding);
            }
        }
        // Plugins are notified even when the paywall blocked the section or nothing was opened.
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openCustomSection(section);
        }
    }

    @Override
    public void openScoreboardActivity(ScoreboardFeatureItem scoreboardFeatureItem, SportsGame sportsGame) {
    }

    /**
     * Without a native games list, the configured games URL opens in a web view, and only if it is
     * not blank. With a list, the landing fragment is pushed under a "section/" tag built from the
     * section name.
     */
    private void openGamesLandingPage(Section section) {
        if (this.tcaGamesList == null || this.tcaGamesList.isEmpty()) {
            String landingUrl = this.puzzmoGamesLandingURL;
            if (landingUrl != null && !landingUrl.isBlank()) {
                openWebView(this, section.getSectionName().toUpperCase(), this.puzzmoGamesLandingURL, null, section.getSectionId(), true);
            }
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String sectionTag = getSectionTag(section.getSectionName());
        if (this.tcaGamesList == null) {
            this.tcaGamesList = Collections.emptyList();
        }
        // The fragment receives the controller, the games list and the VWO helper set up in
        // initVwo.
        setSectionFragmentTransactions(supportFragmentManager, sectionTag, new GamesLandingPageFragment(this.controller, this.tcaGamesList, this.vwoFemHelper));
    }

    /**
     * The title is uppercased here. Any exception, including one from a null title, is logged and
     * no screen opens.
     */
    private void openWebView(Context context, String title, String url, String sessionCookie, String sectionId, boolean isGames) {
        try {
            this.controller.getNavigation().openWebView(context, title.toUpperCase(), url, sessionCookie, sectionId, isGames);
        } catch (Exception e) {
            Log.e(this.TAG, "openWebViewException", e);
        }
    }

    /**
     * The subtype must equal "enewspaper" exactly; equalsIgnoreCase is used only in openSollaRio.
     */
    private boolean isENewspaper(Section section) {
        return section.getSubType() != null && section.getSubType().equals(this.ENEWSPAPER);
    }

    /**
     * Only an e-newspaper section at its "paidOnly" limit is blocked. The section and source are
     * stored first so that mStartForResult can reopen it after a successful result.
     */
    private boolean shouldShowPaywall(Section section) {
        if (!isENewspaper(section) || !((IMainApp) getApplication()).getMainAppController().getPaywallManager().isAtLimit(new PaywallArticleMeta(section.getSectionPath(), "paidOnly"))) {
            return false;
        }
        PaywallManager paywallManager = ((IMainApp) getApplication()).getMainAppController().getPaywallManager();
        Intent blockingActivityIntent = paywallManager.getBlockingActivityIntent(this, "paidOnly");
        blockingActivityIntent.putExtra("eNewspaperSelectedSource", "sectionList");
        this.eNewspaperSelectedSource = "sectionList";
        this.eNewspaperSection = section;
        this.mStartForResult.launch(blockingActivityIntent);
        return true;
    }

    /**
     * Needs the WEB type and a path that URLUtil accepts as a URL.
     */
    protected boolean isWebSection(Section section) {
        return section.getLinkType() == Section.Type.WEB && URLUtil.isValidUrl(section.getSectionPath());
    }

    /**
     * A WEB section whose path starts with the native scheme string. openCustomSection asks this
     * only for sections that failed isWebSection and are not e-newspapers.
     */
    protected boolean isNativeCustomSection(Section section) {
        return section.getLinkType() == Section.Type.WEB && section.getSectionPath().startsWith(getString(R.string.native_custom_sections_scheme));
    }

    /**
     * Hook for subclasses; the base class opens nothing.
     */
    protected void openNativeCustomSection(Section section) {
    }

    /**
     * For example, id "sports" gives the tag "section/sports".
     */
    private String getSectionTag(String sectionId) {
        return "section/" + sectionId;
    }

    /**
     * The base activity always reports a phone layout.
     */
    @Override
    public boolean isPhone() {
        return true;
    }

    /**
     * Without force, an alerts list already in the container is kept. Otherwise the stack is
     * cleared, a header-less list is made the root, the view is tracked and the fragment emitted.
     */
    @Override
    public Fragment openAlertsList(int containerId, boolean force) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // force true replaces even an existing list.
        if ((supportFragmentManager.findFragmentById(containerId) instanceof NotificationsFragment) && !force) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        notificationsFragment.showHeader(false);
        notificationsFragment.showSettingsOnTop(isNotificationSettingsOnTop());
        beginTransaction.replace(containerId, notificationsFragment).commit();
        this.controller.getMainTracker().trackAlertsPageView();
        this.fragmentSubject.onNext(notificationsFragment);
        return notificationsFragment;
    }

    /**
     * Shows either alert screen as the current fragment, unless one is already there.
     */
    @Override
    public Fragment openAlertsSettings(int containerId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (isAlertsSettingsFragment(supportFragmentManager.findFragmentById(containerId))) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // The topics screen needs alerts enabled and a plugin that reports topics; otherwise the
        // settings fragment gets the container id.
        Fragment alertTopicsFragment = (isAlertsEnabled() && hasAlertTopics()) ? getAlertTopicsFragment() : getAlertsSettingsFragment(containerId);
        beginTransaction.replace(containerId, alertTopicsFragment);
        // Only the topics screen goes on the back stack, under TAG_ALERT_SETTINGS, so back leaves
        // it. The settings fragment replaces the content as a root.
        if (alertTopicsFragment instanceof AlertTopicsFragment) {
            beginTransaction.addToBackStack(TAG_ALERT_SETTINGS);
        }
        beginTransaction.commit();
        this.controller.getMainTracker().trackAlertSettingsPageView();
        this.fragmentSubject.onNext(alertTopicsFragment);
        return alertTopicsFragment;
    }

    /**
     * Like openAlertsList, but with no force flag. It passes isFromCustomize and this activity's
     * content id to the fragment as arguments.
     */
    @Override
    public Fragment openAlertsTopics(boolean isFromCustomize, int containerId) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.findFragmentById(containerId) instanceof NotificationsFragment) {
            return null;
        }
        unwindBackStack();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        NotificationsFragment notificationsFragment = new NotificationsFragment();
        notificationsFragment.showHeader(false);
        notificationsFragment.showSettingsOnTop(isNotificationSettingsOnTop());
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromCustomize", isFromCustomize);
        bundle.putInt("fragmentId", this.content.getId());
        notificationsFragment.setArguments(bundle);
        beginTransaction.replace(containerId, notificationsFragment).commit();
        this.controller.getMainTracker().trackAlertsPageView();
        this.fragmentSubject.onNext(notificationsFragment);
        return notificationsFragment;
    }

    /**
     * Opens through navigation first, then tells plugins along with the source.
     */
    @Override
    public void openNotification(String url, String title, String source) {
        this.controller.getNavigation().openNotification(this, url, title);
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            it.next().openNotification(url, title, source);
        }
    }

    /**
     * A notification's Read action (ReadArticleReceiver) opens its story as a tap on the alert
     * does, and marks the alert read.
     */
    private void openFromNotification(Intent intent) {
        if (intent.getBooleanExtra(INTENT_EXTRA_FROM_NOTIFICATION, false)) {
            String url = intent.getStringExtra(INTENT_EXTRA_NOTIFICATION_URL);
            // An empty URL skips marking the alert as read, but the notification is still opened.
            if (!TextUtils.isEmpty(url)) this.controller.getAlertsManager().readNotification(url);
            openNotification(url, intent.getStringExtra(INTENT_EXTRA_NOTIFICATION_TYPE), "notification");
        }
    }

    /**
     * Read from the controller's alerts manager, which also backs getAlertsSettings and
     * getAlertManager.
     */
    protected boolean isAlertsEnabled() {
        return this.controller.getAlertsManager().isAlertsEnabled();
    }

    /**
     * True if any plugin asks for settings on top; with no plugins, false.
     */
    protected boolean isNotificationSettingsOnTop() {
        Iterator<MainActivityPlugin> it = getPlugins(MainActivityPlugin.class).iterator();
        while (it.hasNext()) {
            if (it.next().isNotificationSettingsOnTop()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AlertsSettings getAlertsSettings() {
        return this.controller.getAlertsManager();
    }

    public PaywallManager getPaywallManager() {
        return this.controller.getPaywallManager();
    }

    @Override
    public Observable<? extends AlertManager> getAlertManager() {
        return Observable.just(this.controller.getAlertsManager());
    }

    @Override
    public void logExtras(String extras) {
    }

    /**
     * Passes the throwable on to the controller's crash wrapper.
     */
    @Override
    public void sendException(Throwable throwable) {
        this.controller.getCrashWrapper().sendException(throwable);
    }

    /**
     * Every title change is tracked. The footer ad refreshes only when it exists and an ad key is
     * given.
     */
    @Override
    public void onTitleChanged(Object source, String title, String sectionName, String sectionUrl, String adKey) {
        this.controller.getMainTracker().trackSectionShown(this, sectionName, sectionUrl, adKey);
        if (this.footerAd != null && adKey != null) {
            this.footerAd.refresh(adKey);
        }
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    public void onAdKeyChanged(Object source, String adKey) {
    }

    /**
     * An interstitial is shown only when the manager exists and allows one at this page position.
     */
    @Override
    public void onPageScrollFinished(int position) {
        InterstitialAdManager interstitialAdManager = ((IMainApp) getApplication()).getMainAppController().getInterstitialAdManager();
        if (interstitialAdManager != null && interstitialAdManager.canShowNow(position, true)) {
            interstitialAdManager.showInterstitialAd();
        }
    }

    /**
     * Refreshes the footer only for the response of the visible page.
     */
    @Override
    public void onPageResponseSuccess(String pageTitle, String adKey, PageBuilderAPIResponse pageBuilderAPIResponse) {
        if (this.footerAd != null && adKey != null) {
            // The last emitted fragment decides. A single front always refreshes; section fronts
            // refresh only when the page title matches the pager's current section title.
            Fragment currentFragment = this.fragmentSubject.getValue();
            if (currentFragment instanceof SingleSectionFrontFragment) {
                this.footerAd.refresh(adKey);
            } else if (currentFragment instanceof SectionFrontsFragment) {
                String sectionTitle = ((SectionFrontsFragment) currentFragment).getPager().getSectionTitle();
                // The match ignores case; for example, "Sports" matches "SPORTS", while a null
                // page title never matches.
                if (pageTitle != null && pageTitle.equalsIgnoreCase(sectionTitle)) {
                    this.footerAd.refresh(adKey);
                }
            }
        }
    }

    @Override
    public void onRefreshSFPage(String section) {
    }

    /**
     * Reselects the currently selected subsection tab before the superclass handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        TabLayout.Tab tabAt = this.appBar.getTabAt(this.appBar.getSelectedTabPosition());
        if (tabAt != null) {
            tabAt.select();
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public NightModeManager getNightModeManager() {
        return this.nightModeManager;
    }

    private void hideKeyboard(Activity activity) {
        // With no focused view nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    protected MainAppController getController() {
        return this.controller;
    }

    /**
     * A new factory is created on every call.
     */
    @Override
    public SectionFragmentFactory getSectionFragmentFactory() {
        return new DefaultSectionFragmentFactory(this);
    }

    @Override
    public FooterAd getFooterAd() {
        return this.footerAd;
    }

    /**
     * Shows at most one update dialog at a time, only if the resource flag allows it and the user
     * has not dismissed one.
     */
    protected void checkUpdateAvailable() {
        if (getResources().getBoolean(R.bool.update_dialog_enabled) && !this.updateShown) {
            // A dialog that is already showing is not stacked with a second one.
            if (this.updateDialog == null || !this.updateDialog.isShowing()) {
                try {
                    int installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // more than one version behind means the update is required
                    final int versionDelta = this.appConfig.getVersionCode() - installedVersionCode;
                    if (versionDelta > 0) {
                        // The dialog cannot be dismissed by back or an outside tap. For example,
                        // config version 105 and installed 103 give a delta of 2: required texts
                        // are used, and the negative button finishes the activity. A delta of 1
                        // uses recommended texts.
                        this.updateDialog = new AlertDialog.Builder(this).setTitle(getString(versionDelta > 1 ? R.string.update_dialog_title_required : R.string.update_dialog_title_recommended)).setCancelable(false).setMessage(versionDelta > 1 ? getString(R.string.update_dialog_message_required) : getString(R.string.update_dialog_message_recommended)).setPositiveButton(getString(R.string.update_dialog_update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                BaseMainActivity.this.openPlayStore(BaseMainActivity.this.appConfig);
                            }
                        }).setNegativeButton(versionDelta > 1 ? getString(R.string.update_dialog_cancel_required) : getString(R.string.update_dialog_cancel_recommended), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Only the negative button stops future prompts; pressing update
                                // leaves updateShown false.
                                BaseMainActivity.this.updateShown = true;
                                if (versionDelta > 1) {
                                    BaseMainActivity.this.finish();
                                }
                            }
                        }).show();
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
    }

    /**
     * Opens the configured store link followed by the package name.
     */
    private void openPlayStore(AppConfig appConfig) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getAppStoreLink() + appConfig.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // If no activity handles that link, the store's web page for the package is opened
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appConfig.getPackageName())));
        }
    }

    /**
     * Only for a logged-in user with a non-empty id. Remote topics are merged into the local
     * selection.
     */
    public void getTopics() {
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            PaywallHelper.getInstance().getAPIManager().getTopic(getLoggedInUser().getUserId(), new IResponseListener() {
                @Override
                public void onFailure(String message) {
                    Log.e("Topic_API", "Failure BaseMainActivity: " + message);
                }

                @Override
                public void onSuccess(IDefaultAPIResponse iDefaultAPIResponse) {
                    try {
                        ArrayList<String> remoteTopics = ((GetTopics) iDefaultAPIResponse).topics;
                        ArrayList<String> prefSelectedTopics = BasePrefUtils.getPrefSelectedTopics(BaseMainActivity.this);
                        if (remoteTopics != null) {
                            // The union drops duplicates and loses order. For example, remote
                            // [a,b] and local [b,c] store {a,b,c}; a null remote list leaves the
                            // local one untouched.
                            Set<String> mergedTopics = new HashSet<>();
                            mergedTopics.addAll(remoteTopics);
                            mergedTopics.addAll(prefSelectedTopics);
                            Log.d("Topic_API", "Success, remote topics BaseMainActivity: " + remoteTopics + "\nLocal topics: " + prefSelectedTopics);
                            BasePrefUtils.setPrefSelectedTopics(BaseMainActivity.this, new ArrayList<>(mergedTopics));
                        }
                    } catch (Exception e) {
                        Log.e("Topic_API", "getTopics onSuccess BaseMainActivity exception: ", e);
                    }
                }
            });
        }
    }

    /**
     * Skips posting a list equal to the last one the server confirmed. Otherwise it posts only for
     * a logged-in user with an id, and records the server's saved list on success.
     */
    public void postTopic(ArrayList<String> topics) {
        // ArrayList equality depends on order, so [a,b] after [b,a] is posted again.
        if (latestTopicsSaved.equals(topics)) {
            Log.i("Topic_API", "Topics already stored BaseMainActivity");
            return;
        }
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            PaywallHelper.getInstance().getAPIManager().postTopic(topics, getLoggedInUser().getUserId(), false, new IResponseListener() {
                @Override
                public void onFailure(String message) {
                    Log.i("Topic_API", "Failure");
                }

                @Override
                public void onSuccess(IDefaultAPIResponse iDefaultAPIResponse) {
                    try {
                        ArrayList<String> savedTopics = ((GetTopics) iDefaultAPIResponse).topics;
                        if (savedTopics != null) {
                            Log.d("Topic_API", "Success, topics saved BaseMainActivity: " + savedTopics);
                            BaseMainActivity.latestTopicsSaved = savedTopics;
                        }
                    } catch (Exception e) {
                        Log.e("Topic_API", "postTopic onSuccess Exception BaseMainActivity: ", e);
                    }
                }
            });
        }
    }

    /**
     * Toggles the favourite: an article already in savedArticleSet is removed, anything else is
     * added. Only the latest call's subscription is kept for onDestroy.
     */
    @Override
    public void saveArticle(final String articleUrl) {
        // Captured before the asynchronous call, so onNext applies the direction that was
        // requested.
        final boolean isSaved = this.savedArticleSet != null && this.savedArticleSet.contains(articleUrl);
        this.saveSubscription = ((IMainApp) getApplication()).getMainAppController().getArticleManager().setUserArticleStatusFromSection(!isSaved, articleUrl, UserArticleStatus.Type.FAVORITE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleModel>() {
            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(BaseMainActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                BaseMainActivity.this.onSavedStateChanged();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(ArticleModel articleModel) {
                if (isSaved) {
                    // The removal branch runs only when isSaved was true, which required
                    // savedArticleSet to be non-null.
                    BaseMainActivity.this.savedArticleSet.remove(articleUrl);
                    Toast.makeText(BaseMainActivity.this, R.string.removed_from_saved, Toast.LENGTH_LONG).show();
                } else {
                    if (BaseMainActivity.this.savedArticleSet == null) {
                        BaseMainActivity.this.savedArticleSet = new HashSet<>();
                    }
                    BaseMainActivity.this.savedArticleSet.add(articleUrl);
                    Toast.makeText(BaseMainActivity.this, R.string.added_to_saved, Toast.LENGTH_LONG).show();
                    // The ad key is taken only when the current fragment is a single front; save
                    // tracking receives null otherwise.
                    String adKey = BaseMainActivity.this.mFragment instanceof SingleSectionFrontFragment ? ((SingleSectionFrontFragment) BaseMainActivity.this.mFragment).getAdKey() : null;
                    BaseMainActivity.this.trackSaveAction(articleModel, adKey);
                }
            }
        });
    }

    /**
     * Answers from the local set, so it is false until setSavedSubscription has loaded it.
     */
    @Override
    public boolean isArticleSaved(String articleUrl) {
        return this.savedArticleSet != null && this.savedArticleSet.contains(articleUrl);
    }

    /**
     * Refreshes saved markers on the visible feed: the single front itself, or the current page of
     * the fronts pager.
     */
    private void onSavedStateChanged() {
        if (this.mFragment instanceof SingleSectionFrontFragment) {
            ((SingleSectionFrontFragment) this.mFragment).updateSavedState();
        }
        // In the fronts, only the pager's current page is updated, and only when it is a single
        // front.
        if (this.mFragment instanceof SectionFrontsFragment) {
            BaseSectionFragment currentFragment = ((SectionFrontsFragment) this.mFragment).getPager().getCurrentFragment();
            if (currentFragment instanceof SingleSectionFrontFragment) {
                ((SingleSectionFrontFragment) currentFragment).updateSavedState();
            }
        }
    }

    /**
     * Expiry hours for read indicators, taken from the app config's read-indicator setting.
     */
    private int readIndicatorClearingHours() {
        return ((AppConfig) ((IMainApp) getApplicationContext()).getConfigManager().getAppConfig()).getReadIndicatorExpiry().getExpiryHours();
    }

    public SollaRioHelper getSollaRioHelper() {
        return this.sollaRioHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelling the immediate update closes this activity.
        if (requestCode == this.UPDATE_REQUEST_CODE.intValue() && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Audio view, live-blog URL and pager: the base activity supplies none of these.
     */
    @Override
    public AudioView getAudioView() {
        return null;
    }

    @Override
    public String getLiveBlogSvcUrl() {
        return null;
    }

    @Override
    public SectionsPagerView getPager() {
        return null;
    }

    /**
     * Supplied by subclasses; attached to each new section-fronts fragment in showLatestNews.
     */
    protected abstract SectionsScrollOnTrackEventListener getSectionsScrollOnTrackEventListener();

    /**
     * Called from the filter icon with false.
     */
    @Override
    public abstract void onCustomizeTopics(boolean fromCustomize);

    protected void showSettings() {
    }

    /**
     * Called after a successful save, with the current single front's ad key or null.
     */
    public abstract void trackSaveAction(ArticleModel articleModel, String adKey);

    /**
     * Called after a follow toggle with the blog title and the new persisted state.
     */
    protected abstract void trackTopicFollow(String topicTitle, boolean followed);

    /**
     * Reacts to back-stack changes. It emits the container's fragment unless muted, and updates
     * home-up and title alignment from whether entries remain.
     */
    private class FragmentsBackStackListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * While false, back-stack changes update the toolbar but emit nothing; unwindBackStack
         * sets it false while popping.
         */
        private boolean notifyFragmentChange;

        private FragmentsBackStackListener() {
            this.notifyFragmentChange = true;
        }

        @Override
        public void onBackStackChanged() {
            FragmentManager supportFragmentManager = BaseMainActivity.this.getSupportFragmentManager();
            Fragment currentFragment = supportFragmentManager.findFragmentById(BaseMainActivity.this.content.getId());
            // Nothing is emitted for an empty container or while muted.
            if (currentFragment != null && this.notifyFragmentChange) {
                BaseMainActivity.this.fragmentSubject.onNext(currentFragment);
            }
            // The toolbar and title layout are updated even when the emission is muted.
            boolean hasBackStack = supportFragmentManager.getBackStackEntryCount() > 0;
            BaseMainActivity.this.toolbarStateModel.setShowHomeUp(hasBackStack);
            setTitleAlignment(hasBackStack, currentFragment);
        }

        private boolean isNotifyFragmentChange() {
            return this.notifyFragmentChange;
        }

        /**
         * Callers save the old value and restore it afterwards, so nested mute and unmute pairs
         * keep the outer setting.
         */
        private void setNotifyFragmentChange(boolean notifyFragmentChange) {
            this.notifyFragmentChange = notifyFragmentChange;
        }

        private void setTitleAlignment(boolean hasBackStack, Fragment fragment) {
            // With a back stack, the title is vertically centred at the start, except on search
            // results. Without one it is centred.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (hasBackStack) {
                BaseMainActivity.this.ivSettings.setVisibility(View.GONE);
                if (fragment instanceof SearchFragment) {
                    BaseMainActivity.this.searchView.setVisibility(View.VISIBLE);
                } else {
                    BaseMainActivity.this.searchView.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    BaseMainActivity.this.titleTextView.setLayoutParams(layoutParams);
                }
            } else {
                BaseMainActivity.this.searchView.setVisibility(View.VISIBLE);
                BaseMainActivity.this.ivSettings.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                BaseMainActivity.this.titleTextView.setLayoutParams(layoutParams);
            }
        }
    }
}
