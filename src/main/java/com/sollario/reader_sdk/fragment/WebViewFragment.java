/*
 * Loads the url from its arguments into the layout's web view with JavaScript and DOM storage on,
 * zoom set by one argument and cookie acceptance by another. Arguments are read in onCreate,
 * before setupViews configures the views in onCreateView, and the page is loaded only afterwards
 * in doPostOnCreateView. The progress bar is hidden when a page finishes loading, and the web view
 * is destroyed along with the fragment's views.
 */
package com.sollario.reader_sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sollario.reader_sdk.R;

/** A web page (arg "url") in a full screen web view, with an optional back button over it. */
public class WebViewFragment extends BaseFragment {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected View mBackButton;
    protected String mUrl;
    protected boolean mAddBackButton;
    /**
     * On by default; arg_doubletap set to false turns zoom off.
     */
    protected boolean mDoubleTapZoom = true;
    /**
     * Off by default, so cookies are refused unless arg_enableCookies is set.
     */
    protected boolean mEnableCookies;

    @Override
    public int getLayout() {
        return R.layout.ps_fragment_simple_webview;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mUrl = args.getString("url", mUrl);
        mAddBackButton = args.getBoolean("add_back_btn", mAddBackButton);
        mDoubleTapZoom = args.getBoolean("arg_doubletap", mDoubleTapZoom);
        mEnableCookies = args.getBoolean("arg_enableCookies", mEnableCookies);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        if (root == null) return;
        mWebView = root.findViewById(R.id.ps_webview);
        mProgressBar = root.findViewById(R.id.ps_page_progressBar);
        mBackButton = root.findViewById(R.id.ps_webview_back);
        if (mBackButton != null) {
            mBackButton.setVisibility(mAddBackButton ? View.VISIBLE : View.GONE);
            mBackButton.setOnClickListener(v -> {
                // Walks back through the web history first, and only when none is left hands back
                // to the activity.
                if (mWebView != null && mWebView.canGoBack()) mWebView.goBack();
                else if (getActivity() != null) getActivity().onBackPressed();
            });
        }
        if (mWebView == null) return;
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(mDoubleTapZoom);
        settings.setBuiltInZoomControls(mDoubleTapZoom);
        // Zoom stays gesture-only: the on-screen zoom buttons are never shown.
        settings.setDisplayZoomControls(false);
        // CookieManager is process-wide, so this setting also reaches other web views in the app;
        // third-party cookies follow the same flag for this view.
        CookieManager.getInstance().setAcceptCookie(mEnableCookies);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, mEnableCookies);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void doPostOnCreateView(boolean isInitialized) {
        super.doPostOnCreateView(isInitialized);
        // Runs after setupViews, so the client and settings are in place before the first load.
        if (mWebView != null && mUrl != null) mWebView.loadUrl(mUrl);
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
