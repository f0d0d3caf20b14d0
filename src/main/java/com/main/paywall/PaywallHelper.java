/*
 * Provides one shared paywall object that wires together the access, metering, billing, sign-in
 * and database helpers and forwards app queries to them. init must run before most other methods.
 * It stores the application context and creates each helper once. It then configures metering,
 * starts billing setup and runs the access checks, in that order. A repeated init keeps the
 * existing helpers but replaces the API manager and app config and runs the setup steps again.
 * Login, premium and metering queries return false when their helper is absent, while the billing
 * queries call the billing helper directly.
 */
package com.main.paywall;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.DatabaseHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.model.CommonUser;
import com.selrator.config.AppConfig;

import java.util.Objects;

public class PaywallHelper {
    private static final String TAG = "PaywallHelper";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PaywallHelper instance = null;
    private Context context;
    private IAccessHelper accessHelper;
    public IAPIManager apiManager;
    private DatabaseHelper dbHelper;
    private GoogleSignInHelper googleSignInHelper;
    private IMeteringHelper meteringHelper;
    private IBillingHelper billingHelper;
    private AppConfig appConfig;

    private PaywallHelper() {}

    /**
     * Synchronized so that two threads calling this for the first time still end up with the same
     * object.
     */
    public static synchronized PaywallHelper getInstance() {
        if (instance == null) {
            instance = new PaywallHelper();
        }

        return instance;
    }

    /**
     * Throws IllegalArgumentException for a null context or config, but clientAppConfig is
     * dereferenced unchecked, so it must be non-null. The billing helper and the access check
     * receive the caller's context parameter, not the stored application context.
     */
    public synchronized void init(Context context, IPaywallBaseConfig paywallBaseConfig, AppConfig clientAppConfig, String device_id, IAPIManager APIManager) {
        if (context == null) {
            throw new IllegalArgumentException("Paywall: PaywallHelper creation error! Given context is null!");
        }

        if (paywallBaseConfig == null) {
            throw new IllegalArgumentException("Paywall: PaywallHelper initialization error! Given config is null!");
        }

        // Storing the application context keeps this long-lived singleton from holding on to an
        // Activity.
        this.context = context.getApplicationContext();

        // Each helper is built only on the first init and reused on later calls.
        if (accessHelper == null) {
            accessHelper = new AccessHelper();
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

        if (meteringHelper == null) {
            meteringHelper = new MeteringHelper();
        }

        if (billingHelper == null) {
            billingHelper = new StoreBillingHelper();
        }

        if (googleSignInHelper == null) {
            googleSignInHelper = GoogleSignInHelper.getInstance(this.context);
        }

        this.apiManager = APIManager;
        this.appConfig = clientAppConfig;

        // Metering is configured before billing setup starts. Billing setup finishes
        // asynchronously, so the access checks that follow may run before the store query returns.
        meteringHelper.init(paywallBaseConfig);
        billingHelper.initAndCheckSubscription(context, clientAppConfig.getPaywall(), device_id);
        accessHelper.verifyUserSubscriptionIfNeeded(context, clientAppConfig);
        accessHelper.verifyDeviceSubscriptionIfRequired();
        accessHelper.linkDeviceSubscriptionIfNeeded();
    }

    /**
     * Depends on init having created dbHelper. Each call asks the open helper for its writable
     * database.
     */
    public final SQLiteDatabase getDB() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db;
    }

    /**
     * Uses a private preferences file named prefs_paywall and needs the context set by init.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("prefs_paywall", Context.MODE_PRIVATE);
    }

    public IAccessHelper getAccessHelper() {
        return accessHelper;
    }

    public IBillingHelper getBillingHelper() {
        return billingHelper;
    }

    public GoogleSignInHelper getGoogleSignInHelper() {
        return googleSignInHelper;
    }

    public IAPIManager getAPIManager() {
        return apiManager;
    }

    /**
     * Returns null rather than failing when init has not created the access helper.
     */
    public User getLoggedInUser() {
        if (accessHelper != null) {
            return accessHelper.getLoggedInUser();
        }

        return null;
    }

    /**
     * Unlike the boolean queries, this has no null guard and needs init to have run.
     */
    public String getLoggedInUserUuid() {
        return accessHelper.getLoggedInUserSecondaryUuid();
    }
    public boolean updateUser(CommonUser user) {
        return accessHelper.updateUser(user);
    }

    public boolean isUserLoggedIn() {
        return accessHelper != null && accessHelper.isUserLoggedIn();
    }

    public boolean isPremiumUser() {
        return accessHelper != null && accessHelper.isPreminumUser();
    }

    public boolean isFacebookLogin() {
        return accessHelper != null && accessHelper.isLoggedInViaFacebook();
    }

    public boolean isTwitterLogin() {
        return accessHelper != null && accessHelper.isLoggedInViaTwitter();
    }

    public boolean isAuth0Login() {
        return accessHelper != null && accessHelper.isLoggedInViaAuth0();
    }

    public boolean isFacebookLoginViaWebview() {
        return accessHelper != null && accessHelper.isLoggedInViaFacebookWebview();
    }

    public boolean isFacebookLoginViaNative() {
        return accessHelper != null && accessHelper.isLoggedInViaFacebookNative();
    }

    /**
     * False when metering was never set up, so content is never blocked before init.
     */
    public boolean isAtLimit(ArticleMeta meta) {
        return meteringHelper != null && meteringHelper.isAtLimit(meta);
    }

    public boolean hasActiveDeviceSubscription() {
        return billingHelper.isSubscriptionActive();
    }

    /**
     * True only when a subscription is cached and its signature differs from the fixed marker
     * string. With no cached subscription the result is false. Objects.equals also lets a null
     * signature count as an app subscription.
     */
    public boolean isAppSubscription() {
        Subscription cachedSubscription = getBillingHelper().getCachedSubscription();
        if (cachedSubscription != null) {
            return !Objects.equals(cachedSubscription.getSignature(), "NavigaSub");
        }
        return false;
    }

    public boolean isSkuEqualsTo(String productId) {
        return billingHelper.isSkuEqualsTo(productId);
    }

    /**
     * True for a purchase held on the device whose cached record is not yet marked as synced.
     */
    public boolean hasActiveUnlinkedDeviceSubscription() {
        return billingHelper.isSubscriptionActive() && billingHelper.hasNotSynced();
    }

    public String getSessionCookie() {
        return apiManager.getSessionCookie();
    }

    /**
     * Persists the purchase with the given sync and dismiss flags through DataHelper.
     */
    public void updateLocalStrorage(Purchase purchase, boolean isSynced, boolean isDismissed) {
        DataHelper.saveSubscriptionDetails(purchase, isSynced, isDismissed);
    }

    public void cleanUsers() {
        DataHelper.cleanUsers();
    }

    public void updatesSubscriptionDetails(Subscription subscription) {
        DataHelper.updatesSubscriptionDetails(subscription);
    }

    public void linkDeviceSubscriptionIfNeeded() {
        accessHelper.linkDeviceSubscriptionIfNeeded();
    }

    public void verifyDeviceSubscriptionIfNeeded() {
        accessHelper.verifyDeviceSubscriptionIfRequired();
    }

    /**
     * Example: active subscription, not synced and nobody logged in gives true. Once a user logs
     * in, or the subscription is marked synced, it gives false.
     */
    public boolean shouldShowLoginReminder() {
        return billingHelper.isSubscriptionActive() && billingHelper.hasNotSynced() && !accessHelper.isUserLoggedIn();
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
