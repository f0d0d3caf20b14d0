/*
 * Turns requests to the consumer, login, subscription and topics endpoints into RxJava Singles.
 * Every request goes through call(), which runs the OkHttp request synchronously inside
 * fromCallable on the io scheduler, parses the body with the shared Gson into the requested class
 * and delivers on the Android main thread. A non-2xx status becomes an IOException worded by
 * errorMessage. get() additionally defers building the request until subscription.
 * integrateSwGToken subscribes on its own and maps the answer to a CommonUser for a callback
 * listener.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.content.Context;

import com.dorbeza.R;
import com.dorbeza.paywall.Constants;
import com.dorbeza.paywall.network.response.ErrorResponse;
import com.dorbeza.paywall.network.response.LATSubscription;
import com.dorbeza.paywall.network.response.LATUser;
import com.dorbeza.paywall.network.response.LATUserResponse;
import com.dorbeza.paywall.network.response.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.main.paywall.network.model.GetTopics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * HTTP client of the consumer (login), subscription and topics API. Every call runs on the io
 * scheduler and delivers its parsed JSON answer on the main thread.
 */
public class LATAPIConnector {
    /**
     * Used only for postTopic's JSON body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One static client is shared by every call. A stalled connect or read fails the Single after
     * 20 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();

    /**
     * A GET of url parsed as LATUserResponse. See get() for threading and URL errors.
     */
    public static Single<LATUserResponse> findConsumerByEmail(Context context, String url, String serverTime, String email) {
        return get(url, LATUserResponse.class);
    }

    public static Single<LATUserResponse> findConsumerByEncryptedMasterId(Context context, String url) {
        return get(url, LATUserResponse.class);
    }

    /**
     * Checks email and password (or a social provider id) against the consumer API.
     */
    public static Single<LoginResponse> authenticate(Context context, String providerId, String serverTime, String email, String password) {
        // The path is appended directly, so the configured base must end with "/": base "x/"
        // yields "x/consumer/authenticate".
        String baseUrl = com.dorbeza.LatApp.instance.getConfigManager().getAppConfig().getPaywall().getApiBaseUrl();
        String partnerToken;
        try {
            // The partner token is derived from the server time and the product phrase resource. A
            // hashing failure comes back as a failed Single instead of being thrown.
            partnerToken = Utils.md5Hash(serverTime, context.getString(R.string.product_phrase));
        } catch (Exception e) {
            return Single.error(e);
        }
        RequestBody body = new FormBody.Builder()
                .add(Constants.PRODUCT_CODE, context.getString(R.string.product_code))
                .add(Constants.DATE_TIME, serverTime)
                .add(Constants.PARTNER_TOKEN, partnerToken)
                .add(Constants.PROVIDER_ID, providerId)
                .add(Constants.EMAIL, email)
                .add("password", password)
                .build();
        // Unlike get(), the Request is built on the calling thread, so a URL OkHttp cannot parse
        // throws IllegalArgumentException from this method rather than failing the Single. The
        // same holds for getSelectedTopics and postTopic.
        return call(new Request.Builder().url(baseUrl + "consumer/authenticate").post(body).build(), LoginResponse.class);
    }

    public static Single<LATSubscription> fetchSubscription(Context context, String url, String encryptedMasterId) {
        return get(url, LATSubscription.class);
    }

    public static Single<GetTopics> getSelectedTopics(Context context, String url) {
        return call(new Request.Builder().url(url).get().build(), GetTopics.class);
    }

    public static Single<GetTopics> postTopic(Context context, String url, ArrayList<String> topics, String userId, String market, boolean sendPost) {
        // Sent as application/json with the topics list serialized by Gson as an array.
        JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("market", market);
        body.addProperty("sendPost", sendPost);
        body.add("topics", gson.toJsonTree(topics));
        return call(new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build(), GetTopics.class);
    }

    /**
     * Exchanges a Google (Subscribe with Google) id token for the consumer it belongs to.
     */
    public static void integrateSwGToken(Activity activity, String url, String token, final IResponseListener listener) {
        RequestBody body = new FormBody.Builder().add(Constants.SWG_ID_TOKEN, token).build();
        // call() delivers on the main thread, so the listener is invoked there.
        call(new Request.Builder().url(url).post(body).build(), LATUserResponse.class)
                .subscribe(new SingleSubscriber<LATUserResponse>() {
                    @Override
                    public void onSuccess(LATUserResponse response) {
                        LATUser consumer = response.consumer;
                        // A successful HTTP answer without a consumer still counts as a failure,
                        // reported with the server's returnMsg.
                        if (consumer == null) {
                            listener.onFailure(response.returnMsg);
                            return;
                        }
                        CommonUser user = new CommonUser();
                        user.email = consumer.preferredEmail;
                        user.firstName = consumer.firstName;
                        user.lastName = consumer.lastName;
                        user.displayName = consumer.displayName;
                        user.guid = consumer.encryptedMasterId;
                        user.guid2 = consumer.masterId;
                        user.subscriptionProvider = "NONE";
                        listener.onSuccess((IDefaultAPIResponse) user);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Network errors, non-2xx statuses (message from errorMessage) and JSON
                        // parse errors all arrive here.
                        listener.onFailure(error.getMessage());
                    }
                });
    }

    /** A GET whose URL is read on the io thread: a URL that can't be parsed (an empty one) ends as the Single's error, on the main thread like any other. */
    private static <T> Single<T> get(final String url, final Class<T> type) {
        // defer postpones building the Request, and with it URL parsing, until subscription, which
        // subscribeOn moves to the io thread.
        return Single.defer(() -> call(new Request.Builder().url(url).get().build(), type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static <T> Single<T> call(final Request request, final Class<T> type) {
        return Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // try-with-resources closes the response after the body has been read fully into a
                // string. A missing body is treated as "".
                try (Response response = client.newCall(request).execute()) {
                    String body = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        throw new IOException(errorMessage(body, response.code()));
                    }
                    // Malformed JSON throws JsonSyntaxException, which fromCallable turns into the
                    // Single's error.
                    return gson.fromJson(body, type);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Prefers the errMsg of an ErrorResponse body. An empty body (fromJson returns null), non-JSON
     * text or a missing errMsg falls back to text such as "HTTP 503".
     */
    private static String errorMessage(String body, int code) {
        try {
            ErrorResponse error = gson.fromJson(body, ErrorResponse.class);
            if (error != null && error.errMsg != null) return error.errMsg;
        } catch (JsonSyntaxException ignored) {
        }
        return "HTTP " + code;
    }
}
