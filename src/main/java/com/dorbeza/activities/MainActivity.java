/*
 * Runs the app's main screen on top of a shared base activity. It sets up analytics consent and
 * user tracking, the VwoFmeHelper instance, a trending news bar driven by two ViewModels, and the
 * personalized-topics flow. onCreate builds the helpers in a fixed order and then attaches the
 * LiveData observers. Those observers show, hide or refill the trending bar as section tabs
 * change. Intents are checked at creation, in onNewIntent and in onResume for topic extras and
 * app-link URLs that open an article screen. Topic follow changes are compared against the
 * initially saved selection before being tracked.
 */
package com.dorbeza.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.comscore.Analytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.dorbeza.settings.ConsentHelper;
import com.dorbeza.settings.PrefUtils;
import com.dorbeza.util.AppLaunchUtil;
import com.dorbeza.util.EdgeToEdgeUtil;
import com.dorbeza.whatsnew.WhatsNewHelper;
import com.main.paywall.database.model.User;
import com.selrator.BaseMainActivity;
import com.selrator.IMainApp;
import com.selrator.NavigationPanelView;
import com.selrator.articles.ArticlesActivity;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.Section;
import com.selrator.config.YourNewsTopicsConfig;
import com.selrator.yournews.NoTopicsFragment;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.ElriFenUtils;
import com.ixtania.android_google_analytics.GalrerelAnalytics;
import com.fensaza.VWO;
import com.fensaza.VwoFmeHelper;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.sections.SectionsFragment;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.TrendingItems;
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener;
import com.evrerel.flagship.features.viewModel.GameModel;
import com.evrerel.flagship.features.viewModel.GamesTrendingModel;
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the NoTopicsFragment listener so that fragment's customize action reaches
 * onCustomizeTopics, which picks between the onboarding screen and the topics screen.
 */
public class MainActivity extends BaseMainActivity implements NoTopicsFragment.OnFragmentInteractionListener {

	private final static String TAG = "MainActivity";

    /**
     * Request code for the topics screen started in onCustomizeTopics; onActivityResult acts only
     * on results carrying this code.
     */
    public static final int INTENT_REQ_CODE = 1;

    public static final String EXTRA_LAUNCH_LOGIN = "launch_login";

    /**
     * Boolean launch extra; when true, checkYourNewsFlow posts the saved topic selection and
     * tracks it as an onboarding follow.
     */
    public static final String EXTRA_POST_TOPIC = "post_topic";

    /**
     * Boolean extra; when true, checkYourNewsFlow switches to the YOUR_NEWS tab, and
     * onCustomizeTopics sets it on the onboarding intent it starts.
     */
    public static final String FROM_NO_TOPICS_SCREEN = "from_no_topics_screen";

    /**
     * Result extra read in onActivityResult; true together with YOUR_NEWS as the current tab
     * triggers a refresh.
     */
    public static final String IS_TOPIC_PREF_CHANGED = "topic_pref_change";
    public static final String CURRENT_TOPICS_COUNT = "current_topics_count";

    ElriFenUtils elriFenUtils;

    VWO vwoFemInstance;

    AnalyticsUtils analyticsUtils;

    /**
     * Starts false and is set true by the first onPause, with no reset in this class; the scroll
     * tracking listener does nothing until then.
     */
    boolean isSectionShown;

    /**
     * Recreated on each onResume and dismissed in onPause, which relies on onResume having run
     * first so the field is not null.
     */
    private WhatsNewHelper whatsNewHelper;

    /**
     * Position of the last tapped section tab, kept so the trending-bar reinit observer can
     * rebuild the bar for that tab.
     */
    private int currentTabSelectedPosition = 0;

    /**
     * Id of the bottom navigation tab last selected, compared against YOUR_NEWS in
     * onActivityResult.
     */
    private int currentTab = 0;

    private AppConfig appConfig;

    private FrameLayout content;

    private AppBarLayout appBarLayout;

    private TrendingNewsViewModel trendingNewsViewModel;

    private TrendingBarViewModel trendingBarViewModel;

    ConstraintLayout trendingBarContainer;

    Boolean isToolBarVisible = true;

    /**
     * Color int resolved once in onCreate from the activity title and passed to every trending bar
     * update.
     */
    int trendingTitleColorText;

    ConsentHelper consentHelper;

    /**
     * Instance handed out by getSectionsScrollOnTrackEventListener; the field name matches its
     * type name, so inside this class the identifier refers to the field.
     */
    private SectionsScrollOnTrackEventListener SectionsScrollOnTrackEventListener = new SectionsScrollOnTrackEventListener() {
        @Override
        public void trackSectionEvent(String sectionName, String sectionPath, String adKey) {
            if (isSectionShown) {
                // Reaches the ad config through the application context, which must be an IMainApp
                // whose config manager is a DefaultConfigManager holding an AppConfig, or the
                // casts throw.
                AdsConfig adsConfig = ((AppConfig) ((DefaultConfigManager) ((IMainApp) getApplicationContext())
                        .getConfigManager()).getAppConfig()).getAds();
                String adUnitId = (adsConfig != null && adsConfig.getAdUnitId() != null) ? adsConfig.getAdUnitId() : "";
                if (adUnitId != null) {
                    TextUtils.isEmpty(adKey);
                }
                new Handler().postDelayed(() -> { }, 1000L);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // No setContentView is called here, so the views found below come from the layout the base
        // class set during super.onCreate.
        super.onCreate(savedInstanceState);

        // Get the current app's title. It determines the trending title color for the different themes
        String title = this.getTitle().toString();

        // The consent helper and the analytics helpers must exist before initGalrerelTracking,
        // which uses both.
        consentHelper = new ConsentHelper(this);
        // Consent-based analytics setup runs before initGalrerelTracking, which reads the same
        // consent value through consentHelper.
        consentHelper.initAnalyticsWithConsent(this);
        analyticsUtils = new AnalyticsUtils(this);
        elriFenUtils = new ElriFenUtils();

        // Needs consentHelper and analyticsUtils from the lines above; any failure inside is only
        // logged, so onCreate continues.
        initGalrerelTracking();

        IMainApp mainApp = (IMainApp) getApplication();
        // appConfig must be assigned before initGamesInformation and showOneTimeDialog, which both
        // read it.
        appConfig = (AppConfig) mainApp.getConfigManager().getAppConfig();
        checkUpdateAvailable();

        trendingNewsViewModel = new ViewModelProvider(this).get(TrendingNewsViewModel.class);
        // Both ViewModels are scoped to this activity through ViewModelProvider, so their LiveData
        // outlives configuration changes.
        trendingBarViewModel = new ViewModelProvider(this).get(TrendingBarViewModel.class);

        //Set color for trending news title
        int colorId = title.equals("Chicago Tribune") ? R.color.App_Primary : R.color.bottom_nav_selected_text_color;
        // Picks the trending title color from the title read earlier: a title equal to the fixed
        // string gives R.color.App_Primary, and any other title gives
        // R.color.bottom_nav_selected_text_color.
        trendingTitleColorText = ContextCompat.getColor(this, colorId);

        // Setup views
        appBarLayout = findViewById(R.id.appbar);
        trendingBarContainer = findViewById(R.id.trending_bar_container);
        content = findViewById(R.id.content);

        // Attached only after trendingBarContainer is found, because the observer reads the
        // container's visibility and height.
        initTrendingBarVisibilityObserver();

        // Handles topic extras in the launch intent; onNewIntent repeats the same check for later
        // intents.
        checkYourNewsFlow(getIntent());

        getTopics();
        Utils.disablePhoneLandscape(this);

        // The reinit observer is registered before the games data is pushed into
        // trendingNewsViewModel, so a reinit signal raised by that push can be observed.
        initTrendingInitListener();
        initTrendingNews();
        initGamesInformation();
        initVwo();

        setGA4AuthStateUserProperty();

        // The one-time dialog appears only on a first launch or on the first launch after an app
        // update, as reported by AppLaunchUtil.
        AppLaunchUtil.LaunchState launchState = AppLaunchUtil.INSTANCE.checkAppLaunchState(this);
        if (launchState.isFirstLaunch() || launchState.isUpdated()) {
            showOneTimeDialog();
        }

        EdgeToEdgeUtil edgeToEdgeUtil = new EdgeToEdgeUtil();
        // Edge-to-edge handling is applied last, after every view and observer is in place.
        edgeToEdgeUtil.applyEdgeToEdge(this);

    }

    /**
     * Any exception from the property call is logged and swallowed, so onCreate is not
     * interrupted.
     */
    private void setGA4AuthStateUserProperty() {
        try {
            analyticsUtils.setAuthStateUserProperty();
        } catch (Exception e) {
            Log.e(TAG, "setGA4UserPropertyException", e);
        }
    }

    /**
     * Passes the games trending config, games URL and games list to the ViewModel; an exception
     * from the getters or the ViewModel is only logged, and the bar is then left without games
     * data.
     */
    private void initGamesInformation() {
        try {
            GamesTrendingModel gamesTrending = appConfig.getGamesTrending();
            String puzzmoGamesURL = appConfig.getPuzzmoGamesURL();
            List<GameModel> games = appConfig.getGames();

            trendingNewsViewModel.initTrendingBar(gamesTrending, puzzmoGamesURL, games);
        } catch (Exception e) {
            Log.e(TAG, "initGamesInformationException: ", e);
        }
    }

    private void initVwo() {
        VwoFmeHelper.INSTANCE.initVWO(this);
        vwoFemInstance = VwoFmeHelper.INSTANCE.getVWO_FME_INSTANCE();
    }

    /**
     * Builds a dialog that cannot be cancelled by back press or an outside touch, so only the
     * Continue button closes it.
     */
    private void showOneTimeDialog() {

        try {
            Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.dialog_new_notification);
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);

            Button buttonContinue = myDialog.findViewById(R.id.buttonContinueDialogNewNotification);
            TextView titleTextView = myDialog.findViewById(R.id.titleTextView);
            TextView dialogDescription1 = myDialog.findViewById(R.id.dialogDescription1TextView);
            TextView dialogDescription2 = myDialog.findViewById(R.id.dialogDescription2TextView);
            ImageView dialogIcon = myDialog.findViewById(R.id.dialogIconImageView);

            buttonContinue.setOnClickListener(v -> myDialog.dismiss());

            if(myDialog.getWindow() != null) {
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // If the bottom-nav config enables a "Games" tab, the games variant is shown;
            // otherwise the newspaper variant is shown. Either way, the view lookups above must
            // succeed or the exception is logged and no dialog appears.
            if(com.selrator.utils.Utils.isBottomNavTabEnabledOnConfigs("Games", appConfig.getBottomNavTabs())) {
                showGamesDialog(myDialog, titleTextView, dialogDescription1, dialogDescription2, dialogIcon);
            } else {
                showNewspaperDialog(myDialog, titleTextView, dialogDescription1, dialogDescription2, dialogIcon);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "showBottomNotificationDialogException", e);
        }

    }

    private void showNewspaperDialog(Dialog myDialog, TextView titleTextView, TextView dialogDescription1,
                                     TextView dialogDescription2, ImageView dialogIcon) {

        titleTextView.setText(R.string.titleDialogNewspaper);
        dialogDescription1.setText(R.string.descriptionDialogNewspaper);
        dialogDescription2.setText(R.string.description2DialogNewspaper);
        dialogIcon.setImageResource(R.drawable.ic_newspaper);
        myDialog.show();
    }

    private void showGamesDialog(Dialog myDialog, TextView titleTextView, TextView dialogDescription1,
                                 TextView dialogDescription2, ImageView dialogIcon) {

        titleTextView.setText(R.string.titleDialogGames);
        String textNotificationWithSubs = getString(R.string.descriptionDialogGames);
        // The description resource holds HTML markup, which is rendered with legacy mode so its
        // tags appear as styled text.
        Spanned spannedDescription = HtmlCompat.fromHtml(textNotificationWithSubs, HtmlCompat.FROM_HTML_MODE_LEGACY);
        dialogDescription1.setText(spannedDescription);
        dialogDescription2.setText(R.string.description2DialogGames);
        dialogIcon.setImageResource(R.drawable.ic_games);
        myDialog.show();
    }

    /**
     * Consent for "ANALYTICS" decides the site user id. A logged-in user with consent gets their
     * real id, skipped if null. A logged-in user without consent gets "anonymous_" plus
     * ANDROID_ID. A user who is not logged in gets no id. User type follows this precedence:
     * premium is SUBSCRIBER, otherwise logged in is LOGGED_IN, otherwise ANONYMOUS.
     */
    private void initGalrerelTracking() {

        try {
            boolean isConsentGranted = consentHelper.checkConsentValue("ANALYTICS");
            analyticsUtils.initGalrerelTracking();

            analyticsUtils.setGalrerelConsent(isConsentGranted);

            final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (isUserLoggedInWithAnyVendor()) {
                final String siteUserId = getLoggedInUser().getUserId();
                if (isConsentGranted) {
                    if (siteUserId != null) {
                        analyticsUtils.setGalrerelSiteUserId(siteUserId);
                    }
                } else {
                    //anonymous_androidId --> siteUserId
                    analyticsUtils.setGalrerelSiteUserId("anonymous_" + androidId);
                }
            }

            if (isUserPremium()) {
                analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.SUBSCRIBER);
            } else {
                if (isUserLoggedInWithAnyVendor()) {
                    analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.LOGGED_IN);
                } else {
                    analyticsUtils.setGalrerelUserType(GalrerelAnalytics.UserTypeEnum.ANONYMOUS);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "initGalrerelTrackingException", e);
        }
    }

    /**
     * Observes when to initialize a new trending bar
     */
    private void initTrendingInitListener() {
        // A true emission rebuilds the bar for currentTabSelectedPosition, which stays at 0 until
        // a section tab is tapped.
        trendingNewsViewModel.getInitTrendingBarLD().observe(this, aBoolean -> {
            if (aBoolean) {
                initTrendingNews(currentTabSelectedPosition);
            }
        });
    }

    /**
     * Observes when the trending bar should be hidden
     */
    private void initTrendingBarVisibilityObserver() {
        // Hiding fades and slides the container up by its own height over 500 ms, then calls
        // appBar.hideTrendingBar. Showing animates back over 100 ms and happens only when the
        // container is GONE and no breaking bar is displayed, so the trending bar never appears
        // over a breaking bar.
        trendingBarViewModel.getHideTrendingBarLD().observe(this, shouldBeHidden -> {
            int currentVisibility = trendingBarContainer.getVisibility();
            Boolean breakingBarIsDisplayed = Boolean.TRUE.equals(trendingBarViewModel.isBreakingBarDisplayed().getValue());

            if (shouldBeHidden && currentVisibility == View.VISIBLE) {
                trendingBarContainer.animate()
                        .alpha(0f)
                        .translationY(-trendingBarContainer.getHeight())
                        .setDuration(500L)
                        .withEndAction(() -> appBar.hideTrendingBar())
                        .start();
            } else if (!shouldBeHidden && currentVisibility == View.GONE && !breakingBarIsDisplayed) {
                trendingBarContainer.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(100L)
                        .withEndAction(() -> appBar.showTrendingBar())
                        .start();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    private void initTrendingNews() {
        // A null list clears and hides the bar; a non-null list refreshes the bar with the stored
        // title color and rebinds its click listener.
        trendingNewsViewModel.getTrendingNewsLiveData().observe(this, trendingItems -> {

            if (trendingItems == null) {
               appBar.clearTrendingBar();
               appBar.hideTrendingBar();
            } else {
                //SetTrendingbar
                updateTrendingNews(trendingItems, trendingTitleColorText);
                setUpTrendingNewsClickListener(trendingItems);
            }
        });
    }

    @Override
    protected void updateTrendingNews(TrendingItems trendingItems, int title) {

        super.updateTrendingNews(trendingItems, title);
    }


    private void checkForUniversalDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            List<String> allArticles = new ArrayList<>();
            Uri data = intent.getData();
            String url = data.toString();
            if (getString(R.string.applink_domain) != null) {
                if (!url.equals("https://" + getString(R.string.applink_domain) + "/") &&
                        !url.equals("http://" + getString(R.string.applink_domain) + "/")) {
                    allArticles.add(url);
                    Intent it = ArticlesActivity.createIntent(this, LatArticlesActivity.class,
                            LatGalleryActivity.class, url,
                            allArticles, " ", null, true);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Acts only when the intent has extras; the two flags are independent, so both can fire for
     * one intent.
     */
    private void checkYourNewsFlow(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getBooleanExtra(EXTRA_POST_TOPIC, false)) {
                postSelectedTopics(true);
            }
            if (intent.getBooleanExtra(FROM_NO_TOPICS_SCREEN, false)) {
                showFragment(YOUR_NEWS);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent still returns the original intent here because setIntent is not called, so the
        // onResume deep-link check keeps reading the launch intent.
        super.onNewIntent(intent);
        checkYourNewsFlow(intent);
        checkForUniversalDeepLink(intent);
    }

    /**
     * Posts the selection saved in preferences, then tracks follows for that same saved selection.
     */
    private void postSelectedTopics(boolean fromOnboarding) {
        postTopic(PrefUtils.getPrefSelectedTopics(this));
        manageFollowTracking(fromOnboarding);
    }

    /**
     * Onboarding tracks every selected topic as a follow from "onboarding" after a 500 ms delay.
     * Otherwise it compares topic names against the initial selection and tracks the difference
     * from "your-news-topics". For example, initial [A, B] and current [B, C] track a follow of C
     * and an unfollow of A.
     */
    private void manageFollowTracking(boolean isOnboarding) {
        IMainApp mainApp = (IMainApp) getApplicationContext();
        YourNewsTopicsConfig yourNewsTopicsConfig = (YourNewsTopicsConfig) mainApp.getConfigManager().getYourNewsTopicsConfig();

        String analyticsFollowSection = isOnboarding ? "onboarding" : "your-news-topics";
        List<String> selectedTopics = PrefUtils.getPrefSelectedTopics(this);
        List<String> selectedTopicsInName = PrefUtils.getPrefSelectedTopicsName(selectedTopics, yourNewsTopicsConfig);
        List<String> initialSelectedTopicsInName = PrefUtils.getPrefSelectedTopicsName(PrefUtils.getInitSelectedTopics(this), yourNewsTopicsConfig);
        if (isOnboarding) {
            final String topicSource = analyticsFollowSection;
            // Track the follows after a short delay
            new Handler().postDelayed(() -> {
                for (String topic : selectedTopicsInName) {
                    trackTopicFollow(topic, true, topicSource);
                }
            }, 500);
        } else {
            List<String> addedTopics = new ArrayList<>(selectedTopicsInName);
            addedTopics.removeAll(initialSelectedTopicsInName);
            for (String addTopic : addedTopics) {
                trackTopicFollow(addTopic, true, analyticsFollowSection);
            }
            // removedTopics is the same list object as initialSelectedTopicsInName, so removeAll
            // changes that list in place; addedTopics was computed from it before this point.
            List<String> removedTopics = initialSelectedTopicsInName;
            removedTopics.removeAll(selectedTopicsInName);
            for (String removeTopic : removedTopics) {
                trackTopicFollow(removeTopic, false, analyticsFollowSection);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with notifyExitForeground in onPause to report foreground time.
        Analytics.notifyEnterForeground();
        // A fresh helper is created on each resume, replacing the one dismissed in onPause.
        whatsNewHelper = new WhatsNewHelper(this);
        whatsNewHelper.checkShowPopup();
        // Reads the activity's original intent on every resume, so its data URI is checked again
        // each time the screen returns.
        checkForUniversalDeepLink(getIntent());
        trackElriFenPageView();
    }

    /**
     * Sends the elriFen page view event, with the logged in user's properties if any
     */
    private void trackElriFenPageView() {

        //Getting the logged in user
        User loggedInUser = getLoggedInUser();
        //Setting the properties that will be used on the elriFen page viewed data map
        Map<String, Object> propertiesData = new HashMap<>();

        //If the current user is logged in, properties related to him/her are added to the page view event data map
        if(isUserLoggedInWithAnyVendor()) {
            propertiesData.put(elriFenUtils.getElriFenEmailPropertyId(), loggedInUser.getUserId());
            propertiesData.put(elriFenUtils.getElriFenAuth0IdProperty(), loggedInUser.getUuid());
        }

        //Sending the elriFen page view event
        analyticsUtils.sendElriFenPageViewEvent(TAG, this, propertiesData);
    }

    @Override
    protected void onNavigationTabSelected(NavigationPanelView.Tab tab) {
        super.onNavigationTabSelected(tab);
        // Stores the tab id after the base class has handled the switch.
        currentTab = tab.getTabId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.notifyExitForeground();
        // Enables section scroll tracking from the first pause onward.
        isSectionShown = true;
        whatsNewHelper.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void openArticle(String url, LinkType linkType, String alternateUrl, LinkType alternateLinkType,
                            PageBuilderAPIResponse pageBuilderAPIResponse, String title,
                            String restrictionCode, String adKeySource, boolean offline) {

        if (navPanel != null) {
            navPanel.getActiveTabId();
        }

        super.openArticle(url, linkType, alternateUrl, alternateLinkType,pageBuilderAPIResponse,
                    title, restrictionCode, adKeySource, offline);

    }

    @Override
    public void openArticles(String title, ArrayList<String> arrayList, int position) {
        if (navPanel != null) {
            navPanel.getActiveTabId();
        }
        super.openArticles(title, arrayList, position);
    }

    @Override
    public void openSection(String sectionPath, String sectionName) {
        super.openSection(sectionPath, sectionName);
        // Tracks the section as shown with an empty ad key, after the base class has opened it.
        controller.getMainTracker().trackSectionShown(this, sectionName, sectionPath, "");
    }

    @Override
    protected void openNativeCustomSection(Section section) {
        // Only a section path equal to the native custom scheme followed by the fixed suffix opens
        // the restaurants screen; any other native custom section is ignored.
        if (section.getSectionPath().equals( getString(com.selrator.maincontroller.R.string.native_custom_sections_scheme) + "Jonathan-gold" )) {
            openJG();
        }
    }

    @Override
    protected void updateSubsections(Collection<String> sections) {
        super.updateSubsections(sections);
    }

    @Override
    protected void setInitialTab() {
        super.setInitialTab();
    }


    /**
     * Consumes every touch event by returning true, and opens the feature screen only on
     * ACTION_UP.
     */
    private class JGListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                openJG();
            }
            return true;
        }
    }

    private void openJG() {
        Intent jgIn = new Intent( this, RestaurantsActivity.class );
        // The feature title is upper-cased with the default locale before being passed as
        // "title_param".
        jgIn.putExtra( "title_param", getString( R.string.mc_title_jg_feature ).toUpperCase() );
        startActivity(jgIn);
    }

    /**
     * Returns the input itself when it is null or empty. Otherwise it returns a copy with the
     * feature title put first; for example [News, Sports] becomes [title, News, Sports].
     */
    private Collection<String> injectSection(Collection<String> originalSections) {
        if(originalSections == null || originalSections.isEmpty()) {
            return originalSections;
        }

        ArrayList<String> newCollection = new ArrayList<>(originalSections);
        newCollection.add(0, getString( R.string.mc_title_jg_feature ));

        return newCollection;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is stored before the lookup, so a later reinit uses it even when the tab
        // does not match a section.
        currentTabSelectedPosition = tab.getPosition();
        int sectionPosition = -1;
        Fragment frag = getSupportFragmentManager().findFragmentById(content.getId());
        SectionsFragment sectionsFragment;
        if (frag instanceof SectionsFragment) {
            sectionsFragment = (SectionsFragment) frag;
            // Acts only when the content container holds a SectionsFragment and the tab text
            // matches one of its sections; a -1 result leaves the pager and bar unchanged.
            sectionPosition = findSectionInPager(tab, sectionsFragment);
            if (sectionPosition >= 0) {
                initTrendingNews(tab.getPosition());
                sectionsFragment.onPageTapped(sectionPosition);
            }
        }
    }

    private void initTrendingNews(int position) {
        // Looks up stored trending items by section position. When none exist, it asks
        // trendingBarViewModel to clear and hide the bar through the callback, passing false as
        // the flag.
        TrendingItems trendingItems = TrendingNewsViewModel.getTrendingNewsBySectionPosition(position);
        if (trendingItems != null) {
            //Set trending bar
            trendingNewsViewModel.setTrendingNews(trendingItems);
        } else {
            //Empty trending bar
            trendingBarViewModel.modifyTrendingBarVisibility(() -> {
                appBar.clearTrendingBar();
                appBar.hideTrendingBar();
               return null;
            }, false);
        }
    }

    private int findSectionInPager(TabLayout.Tab tab, SectionsFragment fragment) {
        // toBlocking().first() blocks the calling thread until the sections observable emits, and
        // throws if it completes without emitting.
        Collection<String> sections = fragment.getSections().toBlocking().first();
        if (sections != null) {
            // Saves the section tab list for position-based trending lookups before the index is
            // computed.
            TrendingNewsViewModel.saveSectionTabs((List<String>) sections);
            final List<String> sectionTabs = new ArrayList<>(sections);

            // Gives the tab's index in the section list, or -1 when its text is not found.
            return sectionTabs.indexOf(tab.getText());
        }
        return -1;
    }

    @Override
    public SectionsScrollOnTrackEventListener getSectionsScrollOnTrackEventListener() {
        return SectionsScrollOnTrackEventListener;
    }

    @Override
    public void onCustomizeTopics(boolean fromNoTopicScreen) {
        // The no-topics path starts onboarding with FROM_NO_TOPICS_SCREEN set. The other path
        // starts the topics screen for a result and copies the current intent's extras onto it.
        if(fromNoTopicScreen) {
            Intent toOnBoarding = new Intent(this, YourNewsOnBoardingActivity.class);
            toOnBoarding.putExtra(MainActivity.FROM_NO_TOPICS_SCREEN, true);
            startActivity(toOnBoarding);
        }
        else {
            Intent intent = new Intent(this, YourNewsTopicsActivity.class);
            if (getIntent().getExtras() != null) {
                // Pass the current intent extras along
                intent.putExtras(getIntent().getExtras());
            }

            startActivityForResult(intent, INTENT_REQ_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only when all four hold: this request code, a result intent, the
        // changed-preference flag, and the Your News tab still active.
        if(requestCode == INTENT_REQ_CODE && data != null && data.getBooleanExtra(IS_TOPIC_PREF_CHANGED, false) && currentTab == YOUR_NEWS) {
            // Calls onResume directly, rerunning its whole body: the foreground notice, a new
            // what's-new check, the deep-link check and the page view.
            onResume();
        }

    }

    @Override
    public void trackSaveAction(ArticleModel article, String section) {
        // The article source must be a NativeContent or the cast throws; the Omniture getters are
        // reached only when getOmniture returns non-null.
        NativeContent content = (NativeContent)article.getSource();
        if (null != content.getOmniture()) {
            if (null != content.getOmniture().getDirectory()) {
                content.getOmniture().getDirectory();
            }
            List<String> keywords = content.getOmniture().getKeywords();
            content.getOmniture().getNumberOfChars();
            if (keywords != null) {
                String keywordsCsv = "";
                for (String keyword : keywords) {
                    keywordsCsv = keywordsCsv + keyword + ", ";
                }
            }
        }
    }

    /**
     * Builds the ad unit id by appending the ad key to the configured base. The adKey argument
     * wins over the content's own key, for example base + "sports". The result is "" unless the ad
     * config, its base id, the content and the content's ad key are all non-null, even when adKey
     * is given.
     */
    private String getArticleAdUnitId(ArticleModel article, String adKey) {
        String adUnitId = "";
        NativeContent content = (NativeContent)article. getSource();
        DefaultConfigManager configManager = (DefaultConfigManager)((IMainApp) getApplicationContext()).getConfigManager();
        AppConfig appConfig = (AppConfig) configManager.getAppConfig();
        AdsConfig adConfig = appConfig.getAds();
        if (adConfig != null && adConfig.getAdUnitId() != null && content != null && content.getAdKey() != null) {
            String finalAdKey = (adKey == null) ? content.getAdKey() : adKey;
            adUnitId = adConfig.getAdUnitId() + finalAdKey;
        }
        return adUnitId;
    }

    @Override
    public void trackTopicFollow(String topic, boolean hasFollowed) {
        // Public entry point that tags the follow source as "home-front".
        trackTopicFollow(topic, hasFollowed, "home-front");
    }

    /**
     * Track a topic (un)follow action.
     *
     * @param topic The topic/tag that was (un)followed.
     * @param hasFollowed Whether it was followed (true) or unfollowed (false).
     * @param whatAction Where the (un)follow action was triggered from.
     */
    private void trackTopicFollow(String topic, boolean hasFollowed, String whatAction) {
    }

    @Override
    protected boolean hasAlertTopics() {
        // Always reports alert topics as supported to the base class.
        return true;
    }
}
