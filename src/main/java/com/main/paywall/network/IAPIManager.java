/*
 * Contract for the paywall's account calls: login, signup, social login and registration, profile,
 * logout, subscription checks, topics and token sign-in. Every call but getSessionCookie returns
 * nothing and reports its result through an IResponseListener instead.
 */
package com.main.paywall.network;

import android.app.Activity;

import java.util.ArrayList;

public interface IAPIManager {
    void login(String email, String password, IResponseListener rl);

    void getUserProfile(String userId, IResponseListener rl);

    void signup(String email, String firstName, String lastName, String displayName, String password, IResponseListener listener);

    void socialLogin(String mValue, String responseData, String mSelectedSocialAuth, IResponseListener rl);

    void socialRegistration(String email, String responseData, String mSelectedSocialAuth, IResponseListener rl);

    String getSessionCookie();

    void logOutSession(IResponseListener responseListener);

    void verifyDeviceSubscription(String userID, String password, IResponseListener responseListener);

    void verifyUserSubscription(String guid, String guid2, String displayname, String email, IResponseListener responseListener);

    /**
     * Takes an ArrayList, so callers holding another List type must copy it first.
     */
    void postTopic(ArrayList<String> selectedTopics, String uid, boolean sendPost, IResponseListener rl);

    void getTopic(String userId, IResponseListener rl);

    void sWGTokenSignin(Activity activity, String sWgToken, IResponseListener rl);
}
