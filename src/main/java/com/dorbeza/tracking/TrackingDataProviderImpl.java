/*
 * Supplies user, subscription and device state to the analytics layer through the
 * TrackingDataProvider interface. Most answers are read from the PaywallHelper singleton on each
 * call, so they follow whichever user is logged in at that moment instead of being cached here.
 * Lookups that need a logged-in user or a cached subscription return an empty string when there is
 * none, or no_access for the access level, so those paths never hand back null. Orientation and
 * night mode come from the context and the NightModeManager set up in the constructor.
 */
package com.dorbeza.tracking;

import android.content.Context;

import com.dorbeza.mainapp.PaywallManagerImpl;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.util.Preferences;
import com.evrerel.adsinf.util.UIUtil;
import com.evrerel.flagship.analytics.TrackingDataProvider;
import com.evrerel.flagship.features.nightmode.NightModeManager;

public class TrackingDataProviderImpl implements TrackingDataProvider {

    private NightModeManager nightModeManager;
    private Context context;
    private PaywallManagerImpl manager;

    /**
     * The context is kept for orientation checks and also feeds the NightModeManager built here;
     * both helpers are reused by every later call.
     */
    public TrackingDataProviderImpl(Context context) {
        this.context = context;
        nightModeManager = new NightModeManager(context);
        manager = new PaywallManagerImpl();
    }

    @Override
    public String getZipCode() {
        return "";
    }

    @Override
    public boolean isWpUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    @Override
    public String getLoggedInUserId() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        if (user == null) {
            return "";
        }
        return user.getUserId();
    }

    @Override
    public int getCurrentArticleCount() {
        return Preferences.getCurrentArticleCount();
    }

    @Override
    public int getCurrentArticleCountForRule1() {
        return 0;
    }

    @Override
    public int getCurrentArticleCountForRule2() {
        return 0;
    }

    @Override
    public boolean isPremiumUser() {
        return PaywallHelper.getInstance().isPremiumUser();
    }

    @Override
    public String getUUID() {
        String uuid = PaywallHelper.getInstance().getLoggedInUserUuid();
        if (uuid == null) {
            return "";
        }
        return uuid;
    }

    @Override
    public boolean isPortrait() {
        return UIUtil.isInPortrait(context);
    }

    @Override
    public boolean isNightMode() {
        return nightModeManager.getImmediateNightModeStatus();
    }

    /**
     * Converts the user's raw access level into a metering code through PaywallManagerImpl; with
     * no logged-in user it returns the fixed code no_access and does no lookup.
     */
    @Override
    public String getaccessLevel() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        if (user == null) {
            return "no_access";
        }

        return manager.getMeteringCode(user.getAccessLevel());
    }

    @Override
    public String getSignInWith() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        if (user == null) {
            return "";
        }
        return user.getSingedInThrough();
    }

    @Override
    public String getSubscriptionProvider() {
        User user = PaywallHelper.getInstance().getLoggedInUser();
        if (user == null) {
            return "";
        }
        return user.getSubscriptionProvider();
    }

    /**
     * Reads the subscription cached by the billing helper, so it returns an empty string while
     * that helper has nothing cached.
     */
    @Override
    public String getProductId() {
        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        if (subscription == null) {
            return "";
        }

        return subscription.getStoreSKU();
    }

    @Override
    public String getProductPrice() {
        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        if (subscription == null) {
            return "";
        }

        return subscription.getStoreSKU();
    }
}
