/*
 * Implements the paywall API manager on top of RxJava 1 Singles returned by LATAPIConnector. The
 * login and profile calls build URLs with Utils and chain three steps: a consumer lookup, then
 * (for login) authentication, then a subscription fetch. The result or the error message goes to
 * an IResponseListener through toSingleSubscriber. Each call creates its own CommonUser, which the
 * chained lambdas fill in stages: identity fields first, subscription fields last.
 * finishSocialSignIn instead returns its Single to the caller, saves the user through DataHelper
 * and caches it for getCommonUser.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.config.AppConfig;
import com.dorbeza.paywall.Constants;
import com.dorbeza.paywall.network.response.LATSubscription;
import com.dorbeza.paywall.network.response.LATUser;
import com.dorbeza.paywall.network.response.LATUserResponse;
import com.dorbeza.paywall.network.response.LoginResponse;
import com.dorbeza.paywall.network.response.Provider;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.network.model.GetTopics;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

import java.util.ArrayList;
import java.util.List;

import rx.CompletableSubscriber;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Func1;

public class LATAPIManager implements IAPIManager {

    String errorResponseMessage;
    private Context context;
    private String userServicesBaseURL;
    private String subServicesBaseURL;
    private String marketCode;
    private String offerPlanIds;

    private String receiptOfferId;
    private String receiptOfferGroupId;

    private String sWGLinkTokenURL;


    public enum AuthResponse {
        Success,
        AccountExists,
        ProviderExists,
        AccountCreated,
        ItemAlreadyOwned,
        Done,
    }

    /**
     * Keeps the application context rather than the passed one, so a caller's Activity is not held
     * by this long-lived manager. Market code and offer plan ids fall back to built-in defaults
     * when the config leaves them empty.
     */
    public LATAPIManager(Context context, AppConfig appConfig) {

        this.context = context.getApplicationContext();
        errorResponseMessage = context.getString(com.selrator.maincontroller.R.string.paywall_api_error_response_message);

        this.userServicesBaseURL = appConfig.getPaywall().getApiBaseUrl();
        this.subServicesBaseURL = appConfig.getPaywall().getApiBaseSubUrl();
        this.marketCode = TextUtils.isEmpty(appConfig.getPaywall().getMarketCode()) ? Constants.MARKET_CODE : appConfig.getPaywall().getMarketCode();
        this.offerPlanIds = TextUtils.isEmpty(appConfig.getPaywall().getOfferPlanIds()) ? "2467|3904" : appConfig.getPaywall().getOfferPlanIds();
        this.receiptOfferId = appConfig.getPaywall().getReceiptOfferId();
        this.receiptOfferGroupId = appConfig.getPaywall().getReceiptOfferGroupId();
        this.sWGLinkTokenURL = appConfig.getPaywall().getSWGLinkTokenURL();
    }

    private static <T> Single<T> singleNever() {
        return Single.create(new Single.OnSubscribe<T>() {
            @Override
            public void call(SingleSubscriber<? super T> singleSubscriber) {
                // do nothing ;)
            }
        });
    }

    /**
     * Adapts a Single result to the listener. Failures are reduced to Throwable.getMessage(), so
     * the IllegalArgumentException texts built in login are exactly what the listener shows.
     */
    private static SingleSubscriber<IDefaultAPIResponse> toSingleSubscriber(final IResponseListener responseListener) {
        return new SingleSubscriber<IDefaultAPIResponse>() {
            @Override
            public void onSuccess(IDefaultAPIResponse response) {
                responseListener.onSuccess(response);
            }

            @Override
            public void onError(Throwable error) {
                responseListener.onFailure(error.getMessage());
            }
        };
    }

    private static CompletableSubscriber toCompletableSubscriber(final IResponseListener responseListener) {
        return new CompletableSubscriber() {
            @Override
            public void onCompleted() {
                responseListener.onSuccess(null);
            }

            @Override
            public void onError(Throwable error) {
                responseListener.onFailure(error.getMessage());
            }

            @Override
            public void onSubscribe(Subscription s) {
            }
        };
    }

    /**
     * Returns the first provider in list order whose name matches one of three fixed names,
     * ignoring case. It returns null when none match, which makes login fall back to the generic
     * credentials message.
     */
    private static Provider findValidProvider(List<Provider> providers) {
        for (Provider p : providers) {
            final String n = p.providerName;
            if (n.equalsIgnoreCase("Google") || n.equalsIgnoreCase("Facebook") || n.equalsIgnoreCase("Twitter")) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds the hint shown when an email has no direct account but is tied to a social provider.
     * For provider "X" it reads "...sign in with X in the past. Please tap the X button...".
     */
    private String foundProviderMessage(String providerName) {
        return "You used this email address to sign in with " + providerName + " in the past. Please tap the " + providerName + " button to sign in now.";
    }

    /**
     * Null until finishSocialSignIn completes; the login and profile calls do not set it.
     */
    private CommonUser commonUser;
    // 1) Check to see if the email exists in the DSS
    // 2) See if we can log in with the given email and password
    // 3) Check to see if the user has a subscription
    @Override
    public void login(final String email, final String password, final IResponseListener rl) {
        // One timestamp is shared by the lookup URL and the connector calls so both parts of a
        // request carry the same value.
        final String serverTime = Utils.getServerTime();
        final String findConsumerURL = Utils.getFindConsumerURL(userServicesBaseURL, serverTime, email);
        // Captured by all three stages below; each stage adds fields, and the last stage emits
        // this same object.
        final CommonUser tempUser = new CommonUser();

        LATAPIConnector.findConsumerByEmail(context, findConsumerURL, serverTime, email)
            .flatMap(new Func1<LATUserResponse, Single<LoginResponse>>() {
                @Override
                public Single<LoginResponse> call(LATUserResponse response) {
                    LATUser user = response.consumer;
                    // A missing consumer, or an empty email or master id, ends the chain with an
                    // error before authentication is attempted.
                    if (user == null || user.preferredEmail.isEmpty() || user.masterId.isEmpty()) {
                        Provider p = findValidProvider(response.providers);
                        if (p != null) {
                            return Single.error(new IllegalArgumentException(foundProviderMessage(p.providerName)));
                        }
                        return Single.error(new IllegalArgumentException("The email or password you entered is incorrect."));
                    }
                    return LATAPIConnector.authenticate(context,"",serverTime, email, password);
                }
            })
            .flatMap(new Func1<LoginResponse, Single<LATSubscription>>() {
                @Override
                public Single<LATSubscription> call(LoginResponse response) {
                    // A response that is not authed turns the server's own return message into the
                    // error passed to the listener.
                    if (!response.authed) {
                        return Single.error(new Exception(response.returnMsg));
                    }

                    // Subscription stuff
                    LATUser user = response.consumer;
                    // The encrypted id from the auth response overrides the consumer's field; it
                    // becomes guid and keys the subscription request, while the plain masterId
                    // goes to guid2.
                    user.encryptedMasterId = response.masterId;

                    tempUser.email = user.preferredEmail;
                    tempUser.firstName = user.firstName;
                    tempUser.lastName = user.lastName;
                    tempUser.displayName = user.displayName;
                    tempUser.guid = user.encryptedMasterId;
                    tempUser.guid2 = user.masterId;

                    String subURL = Utils.getDSSSubscriptionURL(subServicesBaseURL, user.encryptedMasterId);
                    // A failed subscription fetch is turned into null, so login still succeeds and
                    // the next stage marks the user as a non-subscriber instead of failing.
                    return LATAPIConnector.fetchSubscription(context, subURL, user.encryptedMasterId)
                        .onErrorReturn(new Func1<Throwable, LATSubscription>() {
                            @Override
                            public LATSubscription call(Throwable throwable) {
                                return null;
                            }
                        });
                }
            })
            .map(new Func1<LATSubscription, CommonUser>() {
                @Override
                public CommonUser call(LATSubscription subscription) {
                    if (subscription == null) {
                        tempUser.isSubscriber = false;
                        tempUser.subscriptionProvider = "NONE";
                    } else {
                        // Subscriber status and provider type both come from the configured level
                        // lists in Utils. A subscription whose levels match no premium list still
                        // records its expiry, but its provider is "NONE".
                        tempUser.isSubscriber = Utils.hasValidSubscriptionLevel(subscription);
                        tempUser.subscriptionExpireTime = Long.toString(subscription.expirationDate);
                        tempUser.subscriptionProvider = tempUser.isSubscriber ? Utils.getSubscriptionType(subscription) : "NONE";
                    }
                    return tempUser;
                }
            })
            .subscribe(toSingleSubscriber(rl));
    }

    //just find out if we have a user and if they have a subscription
    //isSubscriber is the indicator for giving access
    @Override
    public void getUserProfile(final String userId, final IResponseListener rl) {
        // The userId is used as the email in the consumer lookup.
        final String serverTime = Utils.getServerTime();
        final String findConsumerURL = Utils.getFindConsumerURL(userServicesBaseURL, serverTime, userId);
        final CommonUser tempUser = new CommonUser();
        LATAPIConnector.findConsumerByEmail(context, findConsumerURL, serverTime, userId)
            .flatMap(new Func1<LATUserResponse, Single<LATSubscription>>() {
                @Override
                public Single<LATSubscription> call(LATUserResponse response) {
                    LATUser user = response.consumer;
                    if (user == null || user.preferredEmail.isEmpty() || user.masterId.isEmpty()) {
                        return Single.error(new Exception("could not find account"));
                    }
                    tempUser.displayName = user.displayName;
                    tempUser.email = user.preferredEmail;
                    tempUser.firstName = user.firstName;
                    tempUser.lastName = user.lastName;
                    tempUser.guid = user.encryptedMasterId;
                    tempUser.guid2 = user.masterId;

                    String subURL = Utils.getDSSSubscriptionURL(subServicesBaseURL, user.encryptedMasterId);
                    // Unlike login, there is no onErrorReturn here, so a failed subscription fetch
                    // fails the whole profile call.
                    return LATAPIConnector.fetchSubscription(context, subURL, user.encryptedMasterId);
                }
            })
            .map(new Func1<LATSubscription, CommonUser>() {
                @Override
                public CommonUser call(LATSubscription subscription) {
                    if (subscription == null) {
                        tempUser.isSubscriber = false;
                        tempUser.subscriptionProvider = "NONE";
                    } else {
                        tempUser.isSubscriber = Utils.hasValidSubscriptionLevel(subscription);
                        tempUser.subscriptionExpireTime = Long.toString(subscription.expirationDate);
                        tempUser.subscriptionProvider = tempUser.isSubscriber ? Utils.getSubscriptionType(subscription) : "NONE";
                    }
                    return tempUser;
                }
            })
            .subscribe(toSingleSubscriber(rl));
    }

    @Override
    public void signup(String email, String firstName, String lastName, String displayName, String password, IResponseListener listener) {

    }

    @Override
    public void socialLogin(String mValue, String responseData, String mSelectedSocialAuth, IResponseListener rl) {

    }

    @Override
    public void socialRegistration(String email, String responseData, String mSelectedSocialAuth, IResponseListener rl) {

    }

    @Override
    public String getSessionCookie() {
        return null;
    }

    @Override
    public void logOutSession(IResponseListener responseListener) {

    }

    @Override
    public void verifyDeviceSubscription(String userID, String password, final IResponseListener responseListener) {
        // Delegates to the PaywallHelper singleton; this method uses none of its parameters.
        PaywallHelper.getInstance().linkDeviceSubscriptionIfNeeded();
    }

    @Override
    public void verifyUserSubscription(final String guid, final String guid2, final String displayname, final String email, final IResponseListener responseListener) {
        // The caller supplies the identity fields; only the subscription is fetched, keyed by guid
        // for both the URL and the request.
        final String subURL = Utils.getDSSSubscriptionURL(subServicesBaseURL, guid);
        LATAPIConnector.fetchSubscription(context, subURL, guid)
            .map(new Func1<LATSubscription, CommonUser>() {
                @Override
                public CommonUser call(LATSubscription subscription) {
                    CommonUser user = new CommonUser();
                    user.displayName = displayname;
                    user.email = email;
                    user.isSubscriber = Utils.hasValidSubscriptionLevel(subscription);
                    user.subscriptionExpireTime = Long.toString(subscription.expirationDate);
                    user.subscriptionProvider = user.isSubscriber ? Utils.getSubscriptionType(subscription) : "NONE";
                    user.guid = guid;
                    user.guid2 = guid2;
                    return user;
                }
            })
            .subscribe(toSingleSubscriber(responseListener));
    }

    @Override
    public void postTopic(ArrayList<String> selectedTopics, String uid, boolean sendPost, IResponseListener rl) {
        // The endpoint and market both come from string resources, and the flag is passed through
        // so the connector decides whether to send the post.
        LATAPIConnector.postTopic(context
            , context.getString(com.dorbeza.R.string.your_news_post_topics)
            , selectedTopics
            , uid
            , context.getString(com.dorbeza.R.string.market)
            , sendPost)
            .map(new Func1<GetTopics, GetTopics>() {
                @Override
                public GetTopics call(GetTopics getTopics) {
                    return getTopics;
                }
            })
            .subscribe(toSingleSubscriber(rl));
    }

    @Override
    public void getTopic(String userId, IResponseListener rl) {

        // Request URL is the resource base, then the user id, a slash and the market. For example,
        // base "b/", user "42" and market "m" give "b/42/m".
        StringBuilder getURLBuilder = new StringBuilder(context.getString(com.dorbeza.R.string.your_news_get_topics));
        getURLBuilder.append(userId).append("/").append(context.getString(com.dorbeza.R.string.market));
        LATAPIConnector.getSelectedTopics(context,getURLBuilder.toString())
            .map(new Func1<GetTopics, GetTopics>() {
                @Override
                public GetTopics call(GetTopics getTopics) {
                    return getTopics;
                }
            })
            .subscribe(toSingleSubscriber(rl));
    }

    @Override
    public void sWGTokenSignin(Activity activity, String sWgToken, IResponseListener rl) {
        // Rereads the link URL from the application's config at call time, overwriting the value
        // stored by the constructor. This requires the application context to be an IMainApp whose
        // config manager is a DefaultConfigManager holding this AppConfig; otherwise the casts
        // throw ClassCastException.
        sWGLinkTokenURL = ((AppConfig) ((DefaultConfigManager) ((IMainApp) activity.getApplicationContext()).getConfigManager()).getAppConfig()).getPaywall().getSWGLinkTokenURL();
        // The listener is handed straight to the connector, which is responsible for reporting the
        // result.
        LATAPIConnector.integrateSwGToken(activity, sWGLinkTokenURL, sWgToken, rl);
    }


    public interface CompletionListener {
        void onCompletion(AuthResponse response, String displayName);
    }

    public CommonUser getCommonUser() {
        return commonUser;
    }

    /**
     * Returns a cold Single: no request is made until the caller subscribes, and the caller owns
     * that subscription. An empty id fails at once without any network call. Base URLs come from
     * LatApp's config rather than the constructor fields.
     */
    public Single<AuthResponse> finishSocialSignIn(final String encryptedMasterId, final String providerName) {
        final CommonUser tempUser = new CommonUser();
        if (TextUtils.isEmpty(encryptedMasterId)) {
            return Single.error(new Exception("Authentication Failed - No MasterID"));
        }

        String serverTime = Utils.getServerTime();
        String consumerURL = Utils.getFindConsumerByEncryptedMasterIdURL(
            LatApp.instance.getConfigManager().getAppConfig().getPaywall().getApiBaseUrl()
            , serverTime
            , encryptedMasterId);
        return LATAPIConnector.findConsumerByEncryptedMasterId(context, consumerURL)
            .flatMap(new Func1<LATUserResponse, Single<LATSubscription>>() {
                @Override
                public Single<LATSubscription> call(LATUserResponse latUserResponse) {
                    LATUser user = latUserResponse.consumer;
                    // Only a null consumer is rejected here; empty email or master id are
                    // accepted, unlike login.
                    if (user == null) {
                        return Single.error(new Exception("Account Signin Incomplete"));
                    }
                    // The id the caller supplied becomes the user's encrypted id and guid,
                    // whatever the lookup returned.
                    user.encryptedMasterId = encryptedMasterId;

                    String subURL = Utils.getDSSSubscriptionURL(
                        LatApp.instance.getConfigManager().getAppConfig().getPaywall().getApiBaseSubUrl()
                        , encryptedMasterId
                    );
                    tempUser.displayName = user.displayName;
                    tempUser.email = user.preferredEmail;
                    tempUser.firstName = user.firstName;
                    tempUser.lastName = user.lastName;
                    tempUser.guid = encryptedMasterId;
                    tempUser.guid2 = user.masterId;

                    return LATAPIConnector.fetchSubscription(context, subURL, encryptedMasterId);
                }
            })
            .map(new Func1<LATSubscription, AuthResponse>() {
                @Override
                public AuthResponse call(LATSubscription subscription) {
                    if (subscription == null) {
                        tempUser.isSubscriber = false;
                        tempUser.subscriptionProvider = "NONE";
                    } else {
                        tempUser.isSubscriber = Utils.hasValidSubscriptionLevel(subscription);
                        tempUser.subscriptionExpireTime = Long.toString(subscription.expirationDate);
                        tempUser.subscriptionProvider = tempUser.isSubscriber ? Utils.getSubscriptionType(subscription) : "NONE";
                    }
                    // Saves the user under the given provider name and caches it before emitting
                    // Success. These side effects happen only when the Single is subscribed and
                    // the fetch succeeds.
                    DataHelper.setPaywallUser(tempUser, providerName);
                    commonUser = tempUser;
                    return AuthResponse.Success;
                }
            });

    }
}
