/*
 * Syncs the user's chosen news topics with the server through the paywall API manager. Both calls
 * do nothing unless a user is logged in and has a non-empty user id. getTopics saves the returned
 * topics to preferences and marks topics as configured, while postTopics sends the given list and
 * only logs the reply. Replies arrive asynchronously through IResponseListener, and failures or
 * unexpected responses are only logged.
 */
package com.dorbeza.mainapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.GetTopics;
import com.selrator.ITopicAPI;
import com.selrator.settings.BasePrefUtils;

import java.util.ArrayList;

public class TopicApiManager implements ITopicAPI {

    @Override
    public void getTopics(final Context baseContext) {
        // The login flag comes from PaywallHelper, but the user comes from DataHelper. If the flag
        // says logged in while DataHelper returns no user, getUserId is called on null.
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            String userId = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().getTopic(userId, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    try {
                        // The cast happens inside the try, so a response of another type is logged
                        // rather than crashing the callback.
                        ArrayList<String> remote_topics = ((GetTopics) response).topics;
                        if (remote_topics != null) {
                            // A null list leaves preferences untouched, while an empty list still
                            // marks topics as configured and stores an empty selection.
                            BasePrefUtils.setYourNewsTopicsConfigured(baseContext);
                            BasePrefUtils.setPrefSelectedTopics(baseContext, ((GetTopics) response).topics);
                            Log.d("Topic_API", "Success, remote topics TopicApiManager: " + remote_topics);
                        }
                    } catch (Exception ex) {
                        Log.e("Topic_API", "getTopics onSuccess Exception TopicApiManager: ",ex );
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.i("Topic_API", "Failure");
                }
            });
        }
    }

    @Override
    public void postTopics(final Context baseContext, ArrayList<String> stored_topics, boolean isReset) {
        if (isUserLoggedIn() && !TextUtils.isEmpty(getLoggedInUser().getUserId())) {
            String userId = getLoggedInUser().getUserId();
            PaywallHelper.getInstance().getAPIManager().postTopic(stored_topics, userId, false, new IResponseListener() {
                @Override
                public void onSuccess(IDefaultAPIResponse response) {
                    try {
                        // This local hides the method parameter and holds the server's reply,
                        // which is only logged.
                        ArrayList<String> stored_topics = ((GetTopics) response).topics;
                        if (stored_topics != null) {
                            Log.i("Topic_API", "Success, stored topics TopicApiManager: " + stored_topics);
                        }
                    } catch (Exception ex) {
                        Log.e("Topic_API", "postTopics onSuccess Exception TopicApiManager: ", ex);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.i("Topic_API", "Failure");
                }
            });
        }
    }

    private boolean isUserLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    private User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

}
