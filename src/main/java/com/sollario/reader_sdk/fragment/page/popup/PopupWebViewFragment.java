/*
 * Loads a url into a PSObservableWebView and switches to an offline view when there is no
 * connection. setupArguments takes the url and content type, setupViews wires the web view's
 * settings, cookies and client callbacks, and doPostOnCreateView starts the first load through
 * loadContent. The client shows the progress bar when a page starts, and hides it and tells both
 * load listeners when the page finishes. Links to other hosts are sent out through an OPEN_URI
 * action. getResponse, onScaleChanged, onWebViewScroll and motionDown are empty hooks here.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView;
import com.sollario.utilities.NetworkUtils;

import java.util.HashMap;

/** Shows a page or article url (or rendered html) in a PSObservableWebView, with an offline view. */
public class PopupWebViewFragment extends PopupPageFragment {
    protected PSObservableWebView mWebView;
    protected View mOfflineView;
    protected String mUrl;
    protected String mContentType;
    protected String mArticleId;
    /**
     * setupCookies reads this once from setupViews, so it must be set before the view is created.
     * It only controls third-party cookies; first-party cookies are always accepted.
     */
    protected boolean mForceEnableCookies;
    protected HashMap<String, String> externalQueryParam = new HashMap<>();
    protected LoadingCallback webViewLoadListener;
    /**
     * Both listeners get loaded(true) when a page finishes, but only this one is told of an
     * offline failure.
     */
    protected LoadingCallback webViewContentLoadListener;
    protected ArticleInteractionListener mArticleInteractionListener;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_webview;
    }

    public PSObservableWebView getWebView() { return mWebView; }
    public void setWebViewLoadListener(LoadingCallback listener) { webViewLoadListener = listener; }
    public void setWebViewContentLoadListener(LoadingCallback listener) { webViewContentLoadListener = listener; }
    public void setArticleInteractionListener(ArticleInteractionListener listener) { mArticleInteractionListener = listener; }
    public ArticleInteractionListener getArticleInteractionListener() { return mArticleInteractionListener; }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        // arg_url wins over url, and the current mUrl stays when neither key is present.
        mUrl = args.getString("arg_url", args.getString("url", mUrl)); // template pages hand their url on as "url"
        mContentType = args.getString("arg_contentType", mContentType);
    }

    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mWebView = root.findViewById(R.id.ps_webview);
        mOfflineView = root.findViewById(R.id.ps_webview_offline);
        if (mWebView != null) {
            setupWebSettings();
            setupCookies();
            // Scroll changes go to onWebViewScroll, which is an empty hook here.
            mWebView.setOnScrollChangedCallback(this::onWebViewScroll);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Redirects always load inside the web view. Only direct navigations go to
                    // overrideUrl, and returning true there stops the web view from loading them.
                    return !request.isRedirect() && overrideUrl(view, request.getUrl());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showProgressBar();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    pageFinished(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Returning null, which getResponse does here, lets the web view fetch the
                    // resource normally. WebView calls this off the UI thread.
                    return getResponse(request.getUrl().toString());
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    PopupWebViewFragment.this.onScaleChanged(view, oldScale, newScale);
                }
            });
        }
        setupOfflineView();
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // Every view creation starts a load, so a recreated view loads the url again.
        loadContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Pinch zoom is on, but the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    protected void setupCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, mForceEnableCookies);
    }

    protected void setupOfflineView() {
        if (mOfflineView != null) mOfflineView.setVisibility(View.GONE);
    }

    protected void showOfflineView() {
        if (mOfflineView != null) mOfflineView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the web view's layout space.
        showHideWebView(false);
        hideProgressBar();
    }

    protected void showHideWebView(boolean show) {
        if (mWebView != null) mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void resetFirstLoad() {
        mIsFirstLoad = true;
    }

    /** Loads the url, or shows the offline view when there is no connection. */
    public void loadContent() {
        if (mWebView == null) return;
        // Only an http url needs a connection, so a missing or local url still loads offline. The
        // content listener gets CONNECTION_ERROR; the plain load listener is not told.
        if (getContext() != null && !NetworkUtils.isConnected(getContext()) && mUrl != null && mUrl.startsWith("http")) {
            showOfflineView();
            if (webViewContentLoadListener != null) webViewContentLoadListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG));
            return;
        }
        loadUrl();
    }

    protected void loadUrl() {
        // An empty url loads nothing and leaves mIsFirstLoad unchanged.
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            showHideWebView(true);
            // Hides any offline view left from an earlier attempt.
            if (mOfflineView != null) mOfflineView.setVisibility(View.GONE);
            mWebView.loadUrl(mUrl);
            mIsFirstLoad = false;
        }
    }

    protected void pageFinished(WebView view, String url) {
        hideProgressBar();
        if (webViewLoadListener != null) webViewLoadListener.loaded(true);
        if (webViewContentLoadListener != null) webViewContentLoadListener.loaded(true);
    }

    /** Links to other sites open through an OPEN_URI action instead of inside the page. */
    protected boolean overrideUrl(WebView view, Uri uri) {
        if (uri == null || ReaderManagerInstance.getInstance() == null) return false;
        String host = uri.getHost();
        // Links to the page's own host stay in the web view. A page with no url has no host, so
        // all of its links go out, as does a link with no host, such as mailto:.
        String pageHost = mUrl != null ? Uri.parse(mUrl).getHost() : null;
        if (host != null && host.equalsIgnoreCase(pageHost)) return false;
        Action action = new Action(Action.ActionName.OPEN_URI, TAG);
        action.addParam(Action.ActionParam.URI, uri);
        // The action manager's result decides: true means the link was handled and the web view
        // does not load it, while false lets the web view load it.
        return ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    protected WebResourceResponse getResponse(String url) {
        return null;
    }

    protected void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    protected void onWebViewScroll(int scrollX, int scrollY, int oldx, int oldy) {
    }

    protected void motionDown(MotionEvent event) {
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Loading is stopped and the view destroyed before the base teardown. The field is
            // cleared so that later calls such as loadContent return early.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
