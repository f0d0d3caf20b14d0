/*
 * Holds one process-wide helper, built by init and fetched through getInstance, which returns null
 * until init has run and a fresh helper after each later init. checkEntitler and
 * navigaCreateSubscription build their URL and body on the caller's thread, then run the blocking
 * request on one background thread, so calls finish one at a time in the order made. Results land
 * in a private preferences file or go to the Entitler; nothing is handed back to the caller.
 */
package com.main.paywall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.main.paywall.database.model.User;
import com.main.paywall.model.EntitlerToken;
import com.main.paywall.model.ResponseDataModel;
import com.main.paywall.network.model.CommonUser;
import com.selrator.config.AppConfig;
import com.selrator.config.Auth0Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Talks to the Naviga entitlement service (config auth0.cepHost) for Auth0 users: reads the
 * user's entitlements, stores a Naviga subscription when the configured entitlement code is
 * granted, keeps the ad-free flag, and sends store receipts to be linked to the user.
 */
public class NavigaHelper {
    private static final String TAG = "NavigaHelper";
    private static final String PREFS = "prefs_naviga";
    private static final String KEY_AD_FREE = "naviga_ad_free";
    /**
     * Epoch milliseconds of the last parsed entitlement response; when absent it reads as 0, so
     * the first daily check always runs.
     */
    private static final String KEY_LAST_CHECK = "naviga_last_entitlement_check";

    private static NavigaHelper instance;
    private static AnalyticsUtils analyticsUtils;

    private final Context context;
    private final AppConfig appConfig;
    private final Entitler entitler;
    /**
     * One worker thread: queued requests run strictly in order and never on the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    /**
     * Work to run once the entitlement state of a fresh login is known.
     */
    public interface LoginFlow {
        void runLoginFlow();
    }

    private NavigaHelper(Context context, AppConfig appConfig) {
        // The application context is kept rather than the one passed in, so the static instance
        // does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.appConfig = appConfig;
        this.entitler = new Entitler(this.context, appConfig);
    }

    public static synchronized void init(Context context, AppConfig appConfig) {
        instance = new NavigaHelper(context, appConfig);
    }

    public static NavigaHelper getInstance() {
        return instance;
    }

    public static void setAnalyticsUtils(AnalyticsUtils utils) {
        analyticsUtils = utils;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * False until a successful entitlement check stores the flag, and false again after
     * removeAdFree.
     */
    public boolean isAdFree() {
        return prefs().getBoolean(KEY_AD_FREE, false);
    }

    public void removeAdFree() {
        prefs().edit().remove(KEY_AD_FREE).apply();
    }

    /**
     * Checks the entitlements of the logged-in user at most once a day.
     */
    public void oneDayEntitlementCheck(User user) {
        long last = prefs().getLong(KEY_LAST_CHECK, 0);
        // Example: a check stored at 10:00 and a call at 09:00 next day gives 23 hours, under the
        // one-day window, so nothing is sent; at 10:01 it proceeds. The time is written by
        // checkEntitler's task, not here.
        if (System.currentTimeMillis() - last < TimeUnit.DAYS.toMillis(1)) return;
        // Maps the stored user's uuid to guid and its userId to email before delegating.
        CommonUser commonUser = new CommonUser();
        commonUser.guid = user.getUuid();
        commonUser.email = user.getUserId();
        checkEntitler(commonUser);
    }

    /**
     * Asks the entitlement service what the user may read. A granted entitlement code becomes a
     * Naviga subscription; the ad-free flag follows the auth0.adsfreeHhsl codes.
     */
    public void checkEntitler(CommonUser user) {
        final Auth0Config auth0 = appConfig.getAuth0();
        // Without an auth0 section or cepHost the call does nothing, leaving the flag and
        // subscription as they were.
        if (auth0 == null || auth0.getCepHost() == null) return;
        // The entitlements segment is appended as already encoded, while the three query values
        // are percent-encoded by the builder.
        final String url = Uri.parse(auth0.getCepHost()).buildUpon().appendEncodedPath("entitlements")
                .appendQueryParameter("userId", user.getGuid())
                .appendQueryParameter("clientCode", auth0.getClientCode())
                .appendQueryParameter("paperCode", auth0.getPaperCode())
                .build().toString();
        executor.execute(() -> {
            try {
                ResponseDataModel response = gson.fromJson(request("GET", url, null), ResponseDataModel.class);
                // Stored before success is checked, so a parsed failure still holds off the next
                // daily check; a thrown network or HTTP error skips this line and lets the next
                // call retry.
                prefs().edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
                if (!response.getSuccess()) {
                    Log.d(TAG, "entitlement check failed: " + response.getError());
                    return;
                }
                // A response without an entitlements member yields null here, which skips the loop
                // and stores the flag as false.
                JsonArray codes = response.getData().getAsJsonArray("entitlements");
                boolean entitled = false;
                boolean adFree = false;
                List<String> adFreeCodes = auth0.getAdsfreeHhsl();
                for (int i = 0; codes != null && i < codes.size(); i++) {
                    String code = codes.get(i).getAsString();
                    // Exact, case-sensitive match; a non-string element makes getAsString throw,
                    // which lands in the catch with the flag unchanged.
                    if (code.equals(auth0.getEntitlementCode())) entitled = true;
                    if (adFreeCodes != null && adFreeCodes.contains(code)) adFree = true;
                }
                // Written on every successful check, so once no ad-free code is returned, a flag
                // set earlier is cleared.
                prefs().edit().putBoolean(KEY_AD_FREE, adFree).apply();
                if (entitled) {
                    // The same data object is read again as a token, and only its JWT is passed
                    // on.
                    EntitlerToken token = gson.fromJson(response.getData(), EntitlerToken.class);
                    entitler.createNavigaSubscription(token.getJwt());
                }
            } catch (Exception e) {
                Log.d(TAG, "entitlement check failed: " + e.getMessage());
            }
        });
    }

    /**
     * Sends a store receipt to the entitlement service so it is linked to the user.
     */
    public void navigaCreateSubscription(final String userId, final String receipt) {
        final Auth0Config auth0 = appConfig.getAuth0();
        if (auth0 == null || auth0.getCepHost() == null) return;
        final String url = Uri.parse(auth0.getCepHost()).buildUpon().appendEncodedPath("subscriptions").build().toString();
        final JsonObject body = new JsonObject();
        body.addProperty("userId", userId);
        body.addProperty("clientCode", auth0.getClientCode());
        body.addProperty("paperCode", auth0.getPaperCode());
        body.addProperty("sourceSystem", auth0.getSourceSystem());
        body.addProperty("receipt", receipt);
        // Only the success value is logged; a failure is logged as well and not retried.
        executor.execute(() -> {
            try {
                ResponseDataModel response = gson.fromJson(request("POST", url, body.toString()), ResponseDataModel.class);
                Log.d(TAG, "subscription linked: " + response.getSuccess());
            } catch (Exception e) {
                Log.d(TAG, "subscription link failed: " + e.getMessage());
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String request(String method, String url, String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and above reads the error stream, which can be null; the loop then reads
            // nothing.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            // The body is drained before throwing, and the caller sees only a message such as
            // "HTTP 404", not the body.
            if (code >= 400) throw new Exception("HTTP " + code);
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
