/*
 * Builds and wires the app's shared services in onCreate: crash id and fonts, sync settings,
 * config, a database-backed cache and request queue, an image loader, the periodic sync adapter,
 * the content manager, the app controller, analytics, paywall, ads and push. The queue, loader and
 * content manager built there are passed into the factories and controller, so onCreate's order
 * matters. A process lifecycle observer and an app-state listener then reload config and
 * reschedule background sync as the app moves between foreground and background. Push taps end in
 * openNotification, which opens the destination as an article.
 */
package com.dorbeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.amazon.device.ads.AdRegistration;
import com.dorbeza.activities.LatArticlesActivity;
import com.dorbeza.activities.LatGalleryActivity;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.dorbeza.content.LatArticleFactory;
import com.dorbeza.content.LatConfigManager;
import com.dorbeza.content.LatContentManager;
import com.dorbeza.content.LatMenuFactory;
import com.dorbeza.content.LatPageFactory;
import com.dorbeza.content.LatSyncer;
import com.dorbeza.migration.FavoritesMigrator;
import com.dorbeza.migration.UserMigrator;
import com.dorbeza.paywall.network.LATAPIManager;
import com.dorbeza.settings.PrefUtils;
import com.main.paywall.PaywallHelper;
import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.ThankYouActivity;
import com.main.paywall.util.NavigaHelper;
import com.velsarix.android.PushSDK;
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks;
import com.velsarix.android.models.PNNotification;
import com.velsarix.android.models.PNNotificationInteraction;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.selrator.MainAppController;
import com.selrator.articles.ArticlesActivity;
import com.selrator.cache.DbCacheManager;
import com.selrator.config.Section;
import com.selrator.config.SyncConfig;
import com.selrator.content.ContentManager;
import com.selrator.content.ContentManagerEnvironment;
import com.selrator.content.SettingsBasedContentManagerEnvironment;
import com.selrator.network.DefaultImageResizerConfig;
import com.selrator.network.ImageResizerProxy;
import com.selrator.settings.UserPreferencesObserver;
import com.selrator.sync.OfflineModeSyncSettings;
import com.selrator.sync.SyncSettings;
import com.selrator.sync.Syncer;
import com.selrator.sync.SyncerProvider;
import com.selrator.sync.syncadapter.SyncAdapterManager;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.ElriFenUtils;
import com.elrifen.impl.ElriFenClientImpl;
import com.elrifen.impl.configuration.ElriFenConfiguration;
import com.ixtania.android_google_analytics.GAAnalytics;
import com.ixtania.pushnotifications.PushNotificationService;
import com.evrerel.android.commons.util.DeviceUtils;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.notification.NotificationBuilderProvider;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.json.mapper.UrlResolver;
import com.lorvalor.android.volley.RequestQueue;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.BasicNetwork;
import com.lorvalor.android.volley.toolbox.HurlStack;
import com.lorvalor.android.volley.toolbox.ImageLoader;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class LatApp extends BaseApplication implements IMainApp, SyncerProvider, UserPreferencesObserver, LifecycleObserver, SectionApplication {
    /**
     * Static database-backed cache under the app's images directory; it is the request queue's
     * cache and is handed to the content manager.
     */
    private static DbCacheManager mCacheManager;

    /**
     * Assigned early in onCreate; before that assignment getGlobalContext and getConfig both
     * return null.
     */
    public static LatApp instance;
    private LatContentManager mContentManager;
    private AppConfig appConfig;
    private LatConfigManager configManager;
    private MainAppController mainAppController;
    private AnimatedImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private SyncAdapterManager mSyncAdapterManager;
    private SyncSettings mSyncSettings;
    private ContentManagerEnvironment mContentManagerEnvironment;
    private Syncer syncer;
    /**
     * True once configs are loaded. The process ON_PAUSE handler clears it, and the next ON_RESUME
     * reloads configs once and sets it again. Example: launch sets it true, so the first resume
     * does not reload; going to background and back reloads once.
     */
    private boolean mConfigJustLoaded = false;
    private Boolean completed = false;
    private NotificationBuilderProvider notificationBuilderProvider;
    /**
     * Created in onCreate for the paywall; the resume listener recreates it if it is null before
     * re-initializing the paywall.
     */
    protected LATAPIManager latApiManager;

    @Override
    public void onCreate() {
        // Set first so crash reports raised during the rest of onCreate already carry the device
        // id.
        CrashWrapper.setUserIdentifier(DeviceUtils.getUniqueDeviceId(getApplicationContext()));
        // Installs an inflation interceptor that applies fonts named by the fontPath attribute to
        // inflated views.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setFontAttrId(com.evrerel.text.R.attr.fontPath)
                                .build()))
                .build());

        // getSyncSettings creates and registers the default OfflineModeSyncSettings when the field
        // is still null, so mSyncSettings is non-null from here on.
        mSyncSettings = getSyncSettings();
        instance = this;
        configManager = new LatConfigManager(this);
        // Config is read once here; setting mConfigJustLoaded stops the first process ON_RESUME
        // from loading it again.
        appConfig = configManager.getAppConfig();
        mConfigJustLoaded = true;
        // Registered after configManager exists, since the ON_RESUME handler calls
        // configManager.loadConfigs.
        setupLifecycleListener();
        // The same images directory backs both the cache manager and the image loader below.
        File imagesDir = new File(getFilesDir(), "images");
        mCacheManager = new DbCacheManager(this, imagesDir);

        // Network stack: HurlStack wrapped by the image resizer proxy, then wrapped again by
        // BasicNetwork.
        final BasicNetwork network = new BasicNetwork(new ImageResizerProxy(new HurlStack(), new DefaultImageResizerConfig(this)));
        // One queue, with the cache manager as its cache, is started here and shared by the image
        // loader, both factories and the app controller.
        mRequestQueue = new RequestQueue(mCacheManager, network, 2);
        mRequestQueue.start();

        // NoInMemoryCache stores nothing and misses on every lookup, so images come through the
        // request queue and its database cache.
        mImageLoader = new AnimatedImageLoader(mRequestQueue, new NoInMemoryCache(), null, imagesDir);

        // A fresh OfflineModeSyncSettings with the same name replaces the instance getSyncSettings
        // created above and becomes the default; the content environment and content manager
        // receive this one.
        SyncSettings.setDefaultInstance(mSyncSettings = new OfflineModeSyncSettings(
                "GlobalAppSettings"));


        // Starts with a three-minute period; updateAndScheduleBackgroundSync later replaces that
        // period or cancels it on app resume and pause.
        mSyncAdapterManager = new SyncAdapterManager(this, getString(R.string.app_name));
        // Sync every 3 min
        mSyncAdapterManager.setPeriodic(TimeUnit.MINUTES.toMillis(3));

        // Its canSyncOnCellular answer feeds the sync-cycle calculation in
        // updateAndScheduleBackgroundSync.
        mContentManagerEnvironment = new SettingsBasedContentManagerEnvironment(this, mSyncSettings);
        mContentManager = new LatContentManager(
                this, mCacheManager,
                new LatPageFactory(this, mRequestQueue),
                new LatArticleFactory(this, mRequestQueue),
                new LatMenuFactory(this),
                mContentManagerEnvironment,
                mImageLoader,
                mSyncSettings
        );
        // Started before the app controller is built around it.
        mContentManager.start();
        mainAppController = new LatAppController(this, mRequestQueue, mImageLoader, mContentManager, this.notificationBuilderProvider);
        mSyncSettings = getSyncSettings();
// create default sync settings.
        setDefaultPrefs();
        mainAppController.getAlertsManager().syncPushProviders();
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false);


        // Built before PaywallHelper.init, which takes it as its last argument.
        latApiManager = new LATAPIManager(this, getConfigManager().getAppConfig());
        NavigaHelper.init(this, getConfigManager().getAppConfig());

        String gaType = appConfig.getGaType();
        GAAnalytics.init(getApplicationContext(), getString(R.string.ga_tracking_id), getString(R.string.ga_site_cd), gaType);
        // ElriFen: the tenant URL picks the identity property keys and is the host events are sent to.
        String elriFenTenantUrl = appConfig.getElriFenTenantUrl();
        // The tenant URL is stored even when null; the client itself is initialized only for a
        // non-null URL.
        ElriFenUtils.Companion.setAppElriFenTenantUrl(elriFenTenantUrl);
        if (elriFenTenantUrl != null) {
            ElriFenClientImpl.getInstance().initialize(this, new ElriFenConfiguration(elriFenTenantUrl, getPackageName(), null));
        }
        // The app-state listener repeats this initialization on resume outside billing screens.
        PaywallHelper.getInstance().init(getApplicationContext(), getConfigManager().getAppConfig().getPaywall(), getConfigManager().getAppConfig(), getString(R.string.app_base64_public_key), latApiManager);
        NavigaHelper.setAnalyticsUtils(new AnalyticsUtils(this));
        initializeA9();
        UserMigrator.migrateUser(this);

        FavoritesMigrator.importFavorites(this);
        // BaseApplication.onCreate runs only after the services, migrations and ads setup above
        // are in place.
        super.onCreate();

        String pushifyKey = appConfig.getVelsarixKey();

        // Push setup is skipped unless the config enables it and supplies a key.
        if(appConfig.isVelsarix() && pushifyKey != null) {
            PushSDK.setConfiguration(pushifyKey, this);

            PushSDK.getConfiguration((pnConfig, pnError) -> {
                return null;
            });

            PushSDK.showNativeNotificationPermissionPrompt((success, permissionResponse, pnError) -> null);

            // Received pushes go to PushNotificationService; a tapped destination goes to
            // openNotification and is reported as handled.
            PushSDK.registerNotificationLifecycleCallbacks(new PNNotificationLifecycleCallbacks() {
                /**
                 * Push notification has been received from the Velsarix service.
                 */
                @Override
                public void onPushSDKDidReceiveRemoteNotification(PNNotification velsarixNotification) {
                    PushNotificationService.getInstance().velsarixRemoteNotificationReceived(getApplicationContext(), velsarixNotification);
                }

                /**
                 * User has opened a push notification; opens its destination as an article.
                 *
                 * @return true, as the destination is handled by the application.
                 */
                @Override
                public boolean onPushSDKDidReceiveNotificationDestination(String destination, PNNotificationInteraction velsarixNotificationAction) {
                    openNotification(destination);
                    return true;
                }

            });

        }
    }

    @Override
    public MainAppController getMainAppController() {
        return mainAppController;
    }

    @Override
    public ContentManager getContentManager() {
        return mContentManager;
    }

    @Override
    public LatConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Lazily creates the shared OfflineModeSyncSettings and registers it as the default when the
     * field is null; later calls return the stored instance.
     */
    public SyncSettings getSyncSettings() {
        if (mSyncSettings == null) {
            SyncSettings.setDefaultInstance(
                    mSyncSettings = new OfflineModeSyncSettings(
                            "GlobalAppSettings"));
        }
        return mSyncSettings;
    }

    @Override
    public BaseApplication.BaseAppStateListener createAppStateListener() {
        // The listener receives the current sync settings, created on demand if needed.
        return new LatAppStateListener(getSyncSettings());
    }

    public static Context getGlobalContext() {
        return instance;
    }


    /**
     * Observable which emits boolean value indicating that content manager is syncing pages
     */
    @Override
    public Observable<Boolean> isSyncInProgress() {
        return getContentManager().getTrackingFilterRunningStatus();
    }

    @Override
    public void updateAndScheduleBackgroundSync() {
        // Cycle length comes from the default sync settings, using the config's foreground and
        // background intervals and whether cellular sync is allowed.
        long interval = SyncSettings.getDefaultInstance().getSyncCycle(this, getConfigManager().getAppConfig().getForegroundSyncInterval(), getConfigManager().getAppConfig().getBackgroundSyncInterval(), true, mContentManagerEnvironment.canSyncOnCellular());
        // A positive interval reschedules the sync adapter and syncs sections now; zero or less
        // cancels periodic sync.
        if (interval > 0) {
            mSyncAdapterManager.setPeriodic(interval);
            getContentManager().syncSections();
        } else {
            mSyncAdapterManager.cancel();
        }
    }

    /**
     * Registers the ads SDK only when the A9 config exists and is enabled. The sample key from
     * resources replaces the configured key when sample test ids are on, test mode switches both
     * logging and testing, and geolocation is turned on whenever the SDK is registered.
     */
    private void initializeA9() {
        AdsA9Config adsA9Config = getConfigManager().getAppConfig().getAdsA9();
        if (adsA9Config != null && adsA9Config.getEnabled()) {
            if(adsA9Config.getEnableSampleTestIds()) {
                AdRegistration.getInstance(getString(R.string.a9_sample_app_key), this);
            } else {
                AdRegistration.getInstance(adsA9Config.getAppKey(), this);
            }
            //If testMode is true, we enable logging and testing.
            AdRegistration.enableLogging(adsA9Config.getTestMode());
            AdRegistration.enableTesting(adsA9Config.getTestMode());
            //Enable users location for better ad delivery.
            AdRegistration.useGeoLocation(true);
        }
    }


    @Override
    public boolean shouldSuppressAds() {
        // Ads are suppressed exactly when BaseApplication reports targeting disabled.
        return super.isTargetingDisabled();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes from secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

    @Override
    public Syncer getSyncer() {
        // Built lazily on first request over the current content manager and reused afterwards.
        if (syncer == null) {
            syncer = new LatSyncer(mContentManager);
        }
        return syncer;
    }

    /**
     * Opens the login-reminder screen at most once per interval hours; it does nothing when
     * reminders are off or PaywallHelper matches the fixed SKU.
     */
    private void showReminderPopupActivityIfAny(Activity activity, int interval, boolean shouldShowReminder) {
        if (shouldShowReminder) {
            if (!PaywallHelper.getInstance().isSkuEqualsTo("471197198")) {
                long now = System.currentTimeMillis();
                long lastReminderTime = PrefUtils.getLastReminderPopupTimeMillis(activity.getApplicationContext());
                // A stored -1 means no reminder time yet: now is saved as the baseline, so the
                // first popup waits a full interval.
                if (lastReminderTime == -1) {
                    PrefUtils.putLastReminderPopupTimeMillis(activity.getApplicationContext(), now);
                    lastReminderTime = now;
                }

                // Hours to milliseconds: an interval of 24 gives 24 * 3,600,000 = 86,400,000 ms.
                long interval1 = interval * 60 * 60 * 1000;

                // Due once baseline plus interval reaches now; the time is saved again only when
                // the screen is shown, so a reminder the paywall declines is checked again on the
                // next call.
                if (lastReminderTime + interval1 <= now) {
                    if (PaywallHelper.getInstance().shouldShowLoginReminder()) {
                        Intent intent = new Intent(activity, ThankYouActivity.class);
                        intent.putExtra("screen_type", 4);
                        activity.startActivity(intent);

                        PrefUtils.putLastReminderPopupTimeMillis(activity.getApplicationContext(), now);
                    }
                }
            }
        }
    }

    /**
     * Image cache that stores nothing and returns null for every URL, forcing loads through the
     * request queue.
     */
    private static class NoInMemoryCache implements ImageLoader.ImageCache {
        @Override
        public Bitmap getBitmap(String url) {
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
        }
    }

    /**
     * Exposes a UrlResolver that returns each URL unchanged.
     */
    public class ImageUrlResolver {

        private UrlResolver urlResolver = new SimpleUrlResolver();
        private class SimpleUrlResolver implements UrlResolver {

            @Override
            public String resolveUrl(String url) {
                return url;
            }
        }

        public UrlResolver getUrlResolver() {
            return urlResolver;
        }
    }


    /**
     * Resume and pause both recompute background sync; resume also re-initializes the paywall
     * unless the activity is a billing screen.
     */
    private class LatAppStateListener extends BaseApplication.BaseAppStateListener {

        public LatAppStateListener(SyncSettings pSettings) {
            super(pSettings);
        }

        @Override
        protected void onApplicationResume(Activity activity) {
            super.onApplicationResume(activity);
            updateAndScheduleBackgroundSync();
            // Activities derived from BillingBaseActivity skip the paywall re-initialization; the
            // API manager is rebuilt here first if it is null.
            if (!(activity instanceof BillingBaseActivity)) {

                if(latApiManager == null)
                    latApiManager = new LATAPIManager(getApplicationContext(), getConfigManager().getAppConfig());
                PaywallHelper.getInstance().init(getApplicationContext(), getConfigManager().getAppConfig().getPaywall(), getConfigManager().getAppConfig(), getString(R.string.app_base64_public_key), latApiManager);

            }
        }

        @Override
        protected void onApplicationPause(Activity activity) {
            super.onApplicationPause(activity);
            updateAndScheduleBackgroundSync();
        }

        /**
         * True only when the installed version code is below the config's version code; any
         * exception while reading either yields false.
         */
        private boolean isUpdateRequired(Context context) {
            try {
                if (Utils.getAppVersionCode(context) < getConfigManager().getAppConfig().getVersionCode()) {
                    return true;
                }
            } catch (Exception e) {
                // NO-OP
            }
            return false;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
        }
    }

    /**
     * Applies preference defaults, then on first run turns each sections-bar section on or off by
     * whether the sync config lists it. Example: bar sections A, B and C with sync sections A and
     * C enables A and C and disables B.
     */
    private void setDefaultPrefs() {
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false);
        List<Section> sections = getConfigManager().getSectionsBarConfig().getSections();
        List<Section> syncSections = getConfigManager().getSyncConfig(this).getSections();
        // Returns early when the sync config has no section list or defaults were already
        // configured, so later launches keep the user's choices.
        if (syncSections == null || mSyncSettings.isDefaultsConfigured(this)) return;
        for (Section section : sections) {
            Section syncSection = SyncConfig.Companion.findSection(section, syncSections);
            mSyncSettings.setSectionEnabled(this, section.getSectionId(), syncSection != null);
        }
        // Marks defaults configured so the mapping above does not run again.
        mSyncSettings.setDefaultsConfigured(this, true);
    }

    public AppConfig getConfig() {
        // Reads the static instance rather than this object, returning null until onCreate has set
        // both instance and configManager.
        if (LatApp.instance == null || LatApp.instance.configManager == null) {
            return null;
        }
        return LatApp.instance.configManager.getAppConfig();
    }

    /**
     * True only when the app's manifest meta-data contains the key; a missing package or an absent
     * meta-data bundle (caught as NullPointerException) yields false.
     */
    private Boolean checkMetaData(String key) {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.containsKey(key);
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NullPointerException e) {
        }
        return false;
    }

    private void setupLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        // Reloads configs only on the first resume after a pause, since onCreate's load has
        // already set the flag.
        if (!mConfigJustLoaded) {
            configManager.loadConfigs(this);
            mConfigJustLoaded = true;
        }
    }

    /**
     * Turns a push destination into an http or https URL and opens it as a one-article list in the
     * alerts section from the current activity.
     */
    public void openNotification(String destination) {
        if (destination.contains("app://")) {
            destination = destination.replace("app://","");
        }

        if (!destination.startsWith("https://") && !destination.startsWith("http://")) {
            destination = "https://" + destination;
        }

        Activity activity = getCurrentActivity();
        List<String> urls = new ArrayList<>();
        urls.add(destination);
        Intent intent = ArticlesActivity.createIntent(activity, LatArticlesActivity.class, LatGalleryActivity.class, destination, urls, activity.getResources().getString(R.string.section_name_alerts), null, true);
        intent.putExtra(ArticlesActivity.PARAM_IS_NOTIFICATION, true);
        // setFlags overwrites any flags already on the intent, leaving only SINGLE_TOP, which
        // reuses an articles activity already at the top of the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        // Cleared when the whole process goes to background so the next resume reloads configs.
        mConfigJustLoaded = false;
    }

    @Override
    public boolean shouldUseLegacyPlayer() {
        return false;
    }


}
