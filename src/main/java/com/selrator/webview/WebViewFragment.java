/*
 * Shows one page in a WebView with JavaScript, DOM storage and database support enabled.
 * onViewCreated gathers config and paywall state, sets an entitlement cookie carrying a JWT when
 * the page is on the same host as the configured article URL, and then rewrites the URL. The
 * rewrite adds a host to relative links and appends a version tag and an hourly time token as
 * query parameters before loading. The host activity is held weakly as a WebViewEventsListener and
 * is told when pages start and finish, and its public handle methods drive back, refresh and
 * forward navigation. CustomWebViewClient intercepts some app-scheme links from hosts named like
 * native_post or profile.
 */
package com.selrator.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.util.ExtensionsKt;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.articles.ArticleUtils;
import com.selrator.config.AppConfig;
import com.selrator.config.WebviewToken;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.json.ArticleItemDeserializer;
import com.evrerel.text.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Objects;

/**
 * WebView based fragment used for displaying web based content.
 */
public class WebViewFragment extends Fragment {

    /**
     * Use this factory: onCreate reads the URL back from the arguments and expects an arguments
     * Bundle to be present.
     */
    public static WebViewFragment create(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_PARAM, url);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    public static final String URL_PARAM = "web_url_param";
    protected String url;
    protected WebView webView;
    protected TextView errorMessageView;
    /**
     * Set in onAttach only when the host implements the interface; the weak reference keeps this
     * fragment from holding on to the activity.
     */
    private WeakReference<WebViewEventsListener> webViewEventsListener;

    public interface WebViewEventsListener {
        void onPageStarted();
        void onPageFinished();
        void enableAcceptCookies(WebView webView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = getArguments().getString(URL_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The application is cast directly to IMainApp and its config to AppConfig; any other
        // application class fails here with a ClassCastException.
        IMainApp mainApp = (IMainApp)requireActivity().getApplicationContext();
        AppConfig appConfig = (AppConfig) mainApp.getConfigManager().getAppConfig();
        final String articleUrl = appConfig.getArticles().getArticleUrl();
        final String domain = ExtensionsKt.extractDomain(articleUrl);
        final Boolean isWordPress = appConfig.isWordPress();
        final PaywallHelper paywallHelper = PaywallHelper.getInstance();
        final User loggedInUser = paywallHelper.getLoggedInUser();
        // The JWT starts as the config backup value and is replaced by the logged-in user's extra1
        // field when that is set.
        String jwt = ArticleUtils.backupJwt(appConfig);
        if(loggedInUser != null && loggedInUser.getExtra1() != null){
            jwt = loggedInUser.getExtra1();
        }
        final Boolean isValidUser = paywallHelper.getAccessHelper().isPreminumUser();
        final Subscription subscription = paywallHelper.getBillingHelper().getCachedSubscription();

        // The config and paywall lookups above run before the superclass call; only the view setup
        // below depends on the inflated view.
        super.onViewCreated(view, savedInstanceState);
        errorMessageView = view.findViewById(R.id.error_view);
        Typeface type = TypefaceCache.getTypeface(requireContext(), this.getResources().getString(R.string.game_item_description_font));
        errorMessageView.setTypeface(type);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client receives the URL before setIdentifier rewrites it, so its url field holds the
        // unrewritten value.
        webView.setWebViewClient(new CustomWebViewClient(this.url, articleUrl, isWordPress, isValidUser, subscription));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Lets the host enable third-party cookies before the first load; in WebViewActivity this
        // only happens when a cookie extra was passed.
        if (this.webViewEventsListener != null) {
            this.webViewEventsListener.get().enableAcceptCookies(webView);
        }

        // Host comparison uses this.url before setIdentifier rewrites it, so a relative URL has no
        // host and counts as external here.
        if (!isExternalLink(articleUrl, this.url)){
            // The cookie is set for "." plus the article domain, so subdomains of that domain also
            // receive it.
            String entitlementCookie = generateEntitlementCookie(jwt);
            CookieManager.getInstance().setCookie("." + domain , entitlementCookie);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Must run before loadUrl, because it replaces this.url with the version that carries the
        // webview and mvtoken query parameters.
        setIdentifier();
        webView.loadUrl(this.url);
    }

    /**
     * Builds a tag from the literal prefix plus the app versionName, and uses it both as the
     * webview query value and as a suffix to the default user agent; if the package lookup fails,
     * the bare prefix is used.
     */
    private void setIdentifier(){
        final String baseUA = webView.getSettings().getUserAgentString();
        String versionName = "trb-wv-android-v";
        if (getContext() != null) {
            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                versionName += pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WebView", "Unable to append versionName in UserAgent");
            }
        }
        if (this.url != null) {
            // Relative paths get the article host first, since Uri.Builder cannot usefully add
            // query parameters to a URL that has no host.
            String url = processUrlPath(this.url);
            this.url = url;
            Uri.Builder uri = Uri.parse(this.url)
                    .buildUpon();
            // appendQueryParameter encodes the values and adds them after any existing query, so
            // parameters already in the URL are kept.
            uri.appendQueryParameter("webview", versionName);
            uri.appendQueryParameter("mvtoken", getToken());
            this.url = uri.build().toString();
        }
        String identifier = versionName;
        webView.getSettings().setUserAgentString(baseUA + " " + identifier);
    }

    /**
     * Fixes missing host from relative links by adding host of main domain
     */
    private String processUrlPath(String url) {
        // A URL counts as relative only when Uri finds no host; for a path "/a/b", the result is
        // the article URL's scheme, then "://", its host and "/a/b".
        Uri uripathUrl = Uri.parse(url);
        if (uripathUrl.getHost() == null) {
            Uri uriMainDomain = Uri.parse(NavigaHelper.getInstance().getAppConfig().getArticles().getArticleUrl());
            String mainDomain = uriMainDomain.getHost();
            url = uriMainDomain.getScheme() + "://" + mainDomain + url;
            return url;
        } else {
            return url;
        }
    }


    @Override
    public void onAttach(Context context) {
        // Each overload stores the host as the listener when it implements the interface; either
        // one is enough for the page callbacks to reach the activity.
        if (context instanceof WebViewEventsListener) {
            this.webViewEventsListener = new WeakReference<>((WebViewEventsListener) context);
        }

        super.onAttach(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof WebViewEventsListener) {
            this.webViewEventsListener = new WeakReference<>((WebViewEventsListener) activity);
        }

        super.onAttach(activity);
    }


    private String getToken(){
        AppConfig appConfig = (AppConfig) ((IMainApp)(Objects.requireNonNull(getActivity())
                .getApplicationContext()))
                .getConfigManager().getAppConfig();
        // Defaults to 0 when the config has no base token, which makes the final product, and so
        // the token, 0.
        Integer mverificationToken = 0;
        WebviewToken webviewToken = appConfig.getWebviewToken();
        if (webviewToken != null && webviewToken.getWebviewSessionBaseToken() != null) {
            mverificationToken = webviewToken.getWebviewSessionBaseToken();
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the multiplier is
        // never 0.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // Whole seconds since the epoch, in UTC regardless of the device time zone.
        long utime = System.currentTimeMillis()/1000;
        // Round it to one hour
        utime -= utime%(3600);
        // Scramble with the base token and the day of the week
        utime = utime * mverificationToken * day;

        // With utime 7205, the rounding gives 7205 - 5 = 7200; with base token 3 on a Monday (day
        // 2), the result is 7200 * 3 * 2 = 43200. The value stays the same for a whole hour on a
        // given weekday.
        return Long.toString(utime);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**********************/
    /** PUBLIC FUNCTIONS **/
    /**********************/

    public boolean handleBackPress() {
        boolean success = false;
        // Returns true only when there was history to step back into, which tells the activity not
        // to close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            success = true;
        }
        return success;
    }

    public void handleRefresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void handlePrev() {
        // The result is ignored, so "previous" does nothing on the first page instead of closing
        // the screen.
        handleBackPress();
    }

    public void handleNext() {
        // Without forward history, "next" does nothing.
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /*******************/
    /** HELPER CLASS **/
    /*****************/

    private class CustomWebViewClient extends WebViewClient {

        /**
         * Values captured at view creation: the subscriber check below uses this snapshot, not
         * live paywall state.
         */
        private String url;
        private String articleUrl;
        private Boolean isValidUser;
        private Subscription subscription;
        private Boolean isWordPress;
        public CustomWebViewClient(String url, String articleUrl, Boolean isWordPress, Boolean isValidUser, Subscription subscription) {
            this.url = url;
            this.articleUrl = articleUrl;
            this.isWordPress = isWordPress;
            this.isValidUser = isValidUser;
            this.subscription = subscription;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Forwards to the host so it can show its progress bar; the check only covers a
            // listener never being set.
            if (webViewEventsListener != null) {
                webViewEventsListener.get().onPageStarted();
            }
            super.onPageStarted(view, url, favicon);
        }

        private void displayErrorMessage() {
            try {
                if (errorMessageView != null) {
                    // Replaces the page with the error text view from the fragment layout, so the
                    // error is shown in place of the page.
                    webView.setVisibility(View.GONE);
                    errorMessageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(ArticleItemDeserializer.TAG, "displayErrorMessageException", e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webViewEventsListener != null) {
                webViewEventsListener.get().onPageFinished();
            }
            super.onPageFinished(view, url);
        }

        private Boolean isWordPressSubscriber(){
            // The result is false for non-WordPress configs, and otherwise true when a cached
            // subscription exists or the access helper reports a premium user.
            Boolean isWordPressSubscriber = false;
            if(!isWordPress)
                return isWordPressSubscriber;

            // A cached subscription counts as enough on its own, even before the premium flag is
            // checked.
            if(subscription != null) {
               isWordPressSubscriber = true;
            } else if(isValidUser){
                isWordPressSubscriber = true;
            }

            return isWordPressSubscriber;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                Uri uri = request.getUrl();
                String urlString = uri.toString();
                Uri parsedUri = Uri.parse(urlString);
                String authority = parsedUri.getHost();
                // Only links whose host contains "native_post" or "profile" are inspected; every
                // other link, including those without a host, loads normally in the WebView.
                if (!TextUtils.isEmpty(authority) && (authority.contains("native_post") || authority.contains("profile"))) {
                    if(urlString.startsWith("fb://")){
                        return true;
                    } else if (urlString.startsWith("intent://")) {
                        view.stopLoading();
                        Intent intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                        String redirectUrl = intent.getStringExtra("browser_fallback_url");
                        // If the intent has no fallback extra, this passes null to loadUrl; the
                        // exception handler below only covers exceptions.
                        view.loadUrl(redirectUrl);
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d("ShouldOverrideUrlLoadingError", e.toString());
            }

            // Returning false, including after a caught exception, lets the WebView load the link
            // itself.
            return false;
        }
    }
    private String generateEntitlementCookie(String jwt){

        // For a JWT "abc", this builds "mng-entitlements=abc; path=/", so the cookie is sent for
        // every path on the domain.
        return "mng-entitlements" + "=" + jwt + "; path=/";
    }

    private Boolean isExternalLink(String articleUrl, String urlPath){
        // Only the hosts are compared, so scheme, path and query differences do not matter;
        // subdomains of the same site count as different hosts.
        articleUrl = Uri.parse(articleUrl).buildUpon().build().getHost();
        urlPath = Uri.parse(urlPath).buildUpon().build().getHost();

        // Host matching is exact and case-sensitive as written.
        if (!articleUrl.equals(urlPath))
            return true;

        return false;
    }

}
