package com.main.paywall.network;

import android.content.Context;
import android.text.TextUtils;

import com.main.paywall.util.LogUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor to store session cookies in share prefs and to retrieve them when
 * fetching user details.
 */

public class SessionCookieInterceptor implements Interceptor {

    private static final String TAG = "SessionCookieInterceptor";
    private static final String PREFS_NAME_COOKIE = "prefs_name_cookie";
    private static final String PREFS_KEY_COOKIE = "prefs_key_cookie";
    private Context context;

    /**
     * Context to get app preferences for cookie store
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Store session cookie from last api call
     * @param headers
     */
    public void setSessionCookie(Headers headers) {
        // OkHttp's Headers.get returns the last Set-Cookie value, or null if there is none. That
        // value overwrites whatever cookie was stored before.
        if(headers != null)
            storeSessionCookie(headers.get("Set-Cookie"));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String cookie = retrieveSessionCookie();
        Request request;
        // With nothing stored, prefs return "" and no header is added. Without a context, retrieve
        // returns null, which is also skipped.
        if(!TextUtils.isEmpty(cookie)) {
            // header() replaces any Cookie header the caller already set.
            request = chain.request().newBuilder().header("Cookie", cookie).build();
        } else {
            request = chain.request();
        }
        return chain.proceed(request);
    }

    /**
     * Store session cookie in prefs for auto login
     * @param cookie
     */
    private void storeSessionCookie(String cookie) {
        // Without a context nothing is stored, but the call is still logged. commit() writes
        // synchronously.
        if(context != null)
            context.getSharedPreferences(PREFS_NAME_COOKIE, 0).edit()
                .putString(PREFS_KEY_COOKIE, cookie).commit();
        // Only whether a cookie exists is logged, never its value.
        LogUtil.d(TAG, "Paywall: CookieInterceptor: store: "
                + ((cookie != null) ? "cookie - [hidden]" : "cookie is null"));
    }

    /**
     * Retrieve session cookie from prefs for auto login
     */
    public String retrieveSessionCookie() {
        String cookie = null;
        if(context != null)
            cookie = context.getSharedPreferences(PREFS_NAME_COOKIE, 0)
                    .getString(PREFS_KEY_COOKIE, "");
        LogUtil.d(TAG, "Paywall: CookieInterceptor: retrieve: "
                + ((cookie != null) ? "cookie - [hidden]" : "cookie is null"));
        return cookie;
    }
}
