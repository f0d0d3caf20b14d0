/*
 * Declares the paywall's user access checks: storing a user, asking whether the user is logged in
 * or premium and by which login route, and running subscription verification and linking for the
 * user and the device.
 */
package com.main.paywall;

import android.content.Context;

import com.main.paywall.database.model.User;
import com.main.paywall.network.model.CommonUser;
import com.selrator.config.AppConfig;

public interface IAccessHelper {
    boolean updateUser(CommonUser user);

    boolean isPreminumUser();

    boolean isUserLoggedIn();

    void verifyUserSubscriptionIfNeeded(Context ctx, AppConfig appSharedPreference);

    PaywallResult verifyDeviceSubscriptionIfRequired();

    void linkDeviceSubscriptionIfNeeded();

    void linkNavigaSubscription();

    User getLoggedInUser();

    boolean isLoggedInViaFacebook();

    boolean isLoggedInViaTwitter();

    boolean isLoggedInViaAuth0();

    String getLoggedInUserSecondaryUuid();

    boolean isLoggedInViaFacebookWebview();

    boolean isLoggedInViaFacebookNative();
}
