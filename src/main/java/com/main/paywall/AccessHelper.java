/*
 * Answers paywall access questions by reading the logged-in user from DataHelper and the cached
 * store subscription from the billing helper held by PaywallHelper. Premium status comes first
 * from an active billing subscription, then from the user's access level and expiry. The verify
 * methods send stale or missing entitlements to the API manager. Its asynchronous callbacks write
 * the results back through DataHelper, so callers see new state only on a later read. Expiry
 * values are stored as millisecond strings and turned into dates by getDate.
 */
package com.main.paywall;

import android.content.Context;
import android.text.TextUtils;

import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonSubscription;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.util.NavigaHelper;
import com.selrator.config.AppConfig;

import java.util.Date;

public class AccessHelper implements IAccessHelper {

    @Override
    public boolean updateUser(CommonUser user) {
        // Stores the user with an empty source string, then reports success only if reading the
        // logged-in user back finds one.
        DataHelper.setPaywallUser(user, "");
        User loggedInUser = DataHelper.getLoggedInUser();
        if (loggedInUser != null) return true;

        return false;
    }

    @Override
    public boolean isPreminumUser() {
        // An active store subscription grants access even with no logged-in user. Otherwise the
        // user needs level "all_access" and an expiry that is missing, unparsable or later than
        // now; for example, expiry "abc" parses to null and counts as no expiry, so that user is
        // premium.
        if (PaywallHelper.getInstance().getBillingHelper().isSubscriptionActive()) return true;
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        String level = user.getAccessLevel();
        return ("all_access".equals(level)) &&
                ((getDate(user.getAccessExpiry()) == null) ||
                        (getDate(user.getAccessExpiry()).after(new Date(System.currentTimeMillis()))));
    }

    @Override
    public boolean isUserLoggedIn() {
        return (DataHelper.getLoggedInUser() != null);
    }

    @Override
    public void verifyUserSubscriptionIfNeeded(Context ctx, AppConfig appSharedPreference) {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return;
        String level = user.getAccessLevel();
        // Only users at "all_access" or "no_access", or users lacking a secondary UUID, go
        // further; any other level leaves the user untouched.
        if (!("all_access".equals(level)
                || "no_access".equals(level)
                || TextUtils.isEmpty(user.getUuid2()))) return;
        Date d = getDate(user.getAccessExpiry());
        boolean shouldVerify = false;
        String accessPayload = null;
        if (user.getUuid() != null) {
           accessPayload = user.getUuid();
        }
        // Verification is needed when the expiry has passed, the level is "no_access" or the
        // secondary UUID is empty; an "all_access" user whose expiry is missing or in the future
        // is not re-verified.
        if ((d != null && d.before(new Date(System.currentTimeMillis()))) || "no_access".equals(level) || TextUtils.isEmpty(user.getUuid2())) {
            shouldVerify = true;
        }
        Subscription sub = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        // With Auth0 enabled and either no cached subscription or one signed "NavigaSub", the
        // method stops here and the server check below is skipped.
        if (appSharedPreference.isAuth0() && (sub == null || sub.getSignature().equalsIgnoreCase("NavigaSub"))) {
            new NavigaHelper.LoginFlow(){
                @Override
                public void runLoginFlow() {
                }
            }.runLoginFlow();
            return;
        }
        if (shouldVerify) {
            PaywallHelper.getInstance().getAPIManager().verifyUserSubscription(user.getUuid(), user.getUuid2(), user.getDisplayName(), user.getUserId(), new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse apiResponse) {
                    // The response is cast to CommonUser, so the API manager must hand back that
                    // type; it replaces the stored user with its own source, and a failure leaves
                    // the stored user as it was.
                    CommonUser commonUser = (CommonUser)apiResponse;
                    DataHelper.setPaywallUser(commonUser, commonUser.getSource());
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }

    }

    @Override
    public PaywallResult verifyDeviceSubscriptionIfRequired() {
        // Returns null on every path, since its work is the asynchronous verification; a
        // subscription signed "NavigaSub" is skipped.
        Subscription sub = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        if (sub != null) {
            if(sub.getSignature().equals("NavigaSub")) return null;
            if (!sub.isVerified()) {
                PaywallHelper.getInstance().getAPIManager().verifyDeviceSubscription(sub.getPurchaseToken(), sub.getStoreSKU(), new IResponseListener() {
                    @Override
                    public void onSuccess(IDefaultAPIResponse apiResponse) {
                        // CommonSubscription
                        Subscription sub = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
                        if (sub != null) {
                            sub.setVerified(true);
                            sub.setSubUUID(((CommonSubscription) apiResponse).getReceiptUuid());
                            sub.setExpirationDate(((CommonSubscription) apiResponse).getExpireTime());
                            DataHelper.updatesSubscriptionDetails(sub);
                        }
                        linkDeviceSubscriptionIfNeeded();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
            } else
                linkDeviceSubscriptionIfNeeded();
        }
        return null;
    }

    @Override
    public void linkDeviceSubscriptionIfNeeded() {
    }

    @Override
    public void linkNavigaSubscription() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return;
        Subscription sub = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();
        // Sends the receipt of a store subscription under the user's UUID; no user, no cached
        // subscription or a "NavigaSub" one sends nothing.
        if (sub != null && !sub.getSignature().equalsIgnoreCase("NavigaSub")) {
            NavigaHelper.getInstance().navigaCreateSubscription(user.getUuid(), sub.getReceiptInfo());
        }
    }

    @Override
    public User getLoggedInUser() {
       return DataHelper.getLoggedInUser();
    }

    @Override
    public boolean isLoggedInViaFacebook() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        return user.getSingedInThrough().equals("FACEBOOK") || user.getSingedInThrough().equals("FACEBOOK_WEBVIEW");
    }

    @Override
    public boolean isLoggedInViaTwitter() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        return user.getSingedInThrough().equals("TWITTER") || user.getSingedInThrough().equals("TWITTER_WEBVIEW");
    }

    @Override
    public boolean isLoggedInViaAuth0() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        return user.getSingedInThrough().equals("AUTH0_WEBVIEW");
    }

    @Override
    public String getLoggedInUserSecondaryUuid() {
        User user = DataHelper.getLoggedInUser();
        if (user != null) {
            // Returns an empty string rather than null when there is no user or no secondary UUID.
            if (user.getUuid2() != null) return user.getUuid2();
        }
        return "";
    }

    @Override
    public boolean isLoggedInViaFacebookWebview() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        return user.getSingedInThrough().equals("FACEBOOK_WEBVIEW");
    }

    @Override
    public boolean isLoggedInViaFacebookNative() {
        User user = DataHelper.getLoggedInUser();
        if (user == null) return false;
        return user.getSingedInThrough().equals("FACEBOOK");
    }

    private final static Date getDate(String milliSeconds) {
        if (milliSeconds == null) return null;
        try {
            return new Date(Long.parseLong(milliSeconds));
        } catch (Exception e) {

        }
        return null;
    }
}
