/*
 * Shows a single web page inside a fragment. onCreate reads the URL, title, cookie and game flag
 * from the launching Intent, records the URL as read, opens either a GameWebViewFragment or a
 * WebViewFragment, and stores the passed cookie for that URL. The fragment calls back through the
 * WebViewEventsListener methods to show and hide the toolbar progress bar and to enable
 * third-party cookies. Back presses and the refresh, previous and next menu items are passed to
 * the current WebViewFragment. From SDK level 35 onward, the toolbar gets extra top space and the
 * content gets bottom padding equal to the navigation bar inset.
 */
package com.selrator.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.selrator.BaseFragmentActivity;
import com.selrator.ReachabilityUtil;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.mypost.ArticleReadStatusCacheKt;
import com.evrerel.flagship.features.pagebuilder.ArticleReadStatusUtilsKt;

public class WebViewActivity extends BaseFragmentActivity implements WebViewFragment.WebViewEventsListener {

    /**
     * Holds the same key string as WebViewFragment.URL_PARAM, so a caller can use either constant
     * for the page URL extra.
     */
    public static final String URL_PARAM = "web_url_param";
    public static final String IS_GAME_PARAM  = "is_game";
    public static final String COOKIE_PARAM  = "cookie_param";
    public static final String SECTION_PATH_PARAM = WebViewActivity.class.getCanonicalName() + "_SECTION_PATH";
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * SDK_INT level from which adjustToolbar and adjustViewForSystemNavBar apply their padding;
     * below it, both methods do nothing.
     */
    private Integer sdkThreshold = 35;

    private ProgressBar progressBar;

    private String url;
    private String cookie;
    private boolean isGame;

    public interface DfpFooterAdProvider {
        boolean showFooterAdIfEnabled(Context context, ViewGroup footerContainer, boolean argsCanUseCachedView, String argsSectionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // finish() only schedules the close, so the rest of onCreate still runs after the toast.
        if (!ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
            Toast.makeText(this, "No connection available!", Toast.LENGTH_SHORT).show();
            finish();
        }

        progressBar = findViewById(R.id.toolbar_progress_bar);

        // The title extra is read with a plain literal key rather than a constant; a caller must
        // use "title_param" for the toolbar title to appear.
        this.url = getIntent().getStringExtra(URL_PARAM);
        String title = getIntent().getStringExtra("title_param");
        this.cookie = getIntent().getStringExtra(COOKIE_PARAM);
        this.isGame =  getIntent().getBooleanExtra(IS_GAME_PARAM, false);

        initToolbar(title);
        adjustToolbar();
        adjustViewForSystemNavBar();
        // Marking the URL as read is best effort: any exception, for example from a null URL, is
        // swallowed so the page still opens.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, Context.MODE_PRIVATE);
            ArticleReadStatusCacheKt.writeReadArticle(
                    sharedPreferences, url, null, ArticleReadStatusUtilsKt.getReadStatusUpdateLiveData());
        } catch (Exception ex) {
        }
        // The game flag defaults to false, so an Intent without it gets the regular
        // WebViewFragment.
        if (isGame) {
            openFragment(GameWebViewFragment.Companion.createGameFragment(this.url), false);
        } else {
            openFragment(WebViewFragment.create(this.url), false);
        }

        // The cookie is only stored when both URL and cookie are present; CookieManager keys it by
        // the page URL, so it is sent when that page loads.
        if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.cookie)) {
            CookieManager.getInstance().setCookie(this.url, this.cookie);
        }
        setFooterAd();
        Utils.disablePhoneLandscape(this);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history; the activity's default back handling runs
        // only when the fragment reports there was nothing to go back to, or when the current
        // fragment is not a WebViewFragment.
        Fragment fragment = getCurrentSupportFragment();
        if (fragment instanceof WebViewFragment) {
            final WebViewFragment webviewFragment = (WebViewFragment) fragment;
            if (!webviewFragment.handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the activity and then still falls through to the superclass call at the end.
        if (id == android.R.id.home) {
            finish();
        }
        else {
            Fragment fragment = getCurrentSupportFragment();
            // The refresh, previous and next items only take effect while a WebViewFragment is
            // current; otherwise they reach the superclass unhandled.
            if (fragment != null && fragment instanceof WebViewFragment) {
                if (id == R.id.action_refresh) {
                    ((WebViewFragment) fragment).handleRefresh();
                    return true;
                } else if (id == R.id.action_prev) {
                    ((WebViewFragment) fragment).handlePrev();
                    return true;
                } else if (id == R.id.action_next) {
                    ((WebViewFragment) fragment).handleNext();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onPageStarted() {
        // The isShown checks make repeated start or finish callbacks idempotent, so redirects that
        // fire several starts do not toggle the bar needlessly.
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableAcceptCookies(WebView webView) {
        // Third-party cookies are enabled only when a cookie extra was passed to this activity;
        // the fragment calls this from onViewCreated for its WebView.
        if (!TextUtils.isEmpty(this.cookie)) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    private void setFooterAd() {
        ViewGroup footerAdContainer = findViewById(R.id.footer_container);
        if (footerAdContainer != null) {
            Context context = getApplicationContext();
            // The ad provider is the Application object itself; if it does not implement
            // DfpFooterAdProvider, the container keeps its layout-defined visibility.
            if (context instanceof DfpFooterAdProvider) {
                DfpFooterAdProvider provider = (DfpFooterAdProvider) context;
                boolean hasAd = provider.showFooterAdIfEnabled(context, footerAdContainer, false, null);
                // Cached views are not allowed and no section id is passed; the footer is hidden
                // when the provider reports no ad, so it takes no space.
                footerAdContainer.setVisibility(hasAd ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void adjustToolbar() {
        // Adds 40 pixels to both the top padding and the height, so the content area keeps its
        // original height; for example, a height of 112 becomes 152 with its top 40 pixels as
        // padding.
        if (Build.VERSION.SDK_INT >= sdkThreshold) {
            View statusbar = findViewById(R.id.toolbar);
            statusbar.setPadding(statusbar.getPaddingLeft(), 40, statusbar.getPaddingRight(), statusbar.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = statusbar.getLayoutParams();
            layoutParams.height += 40;
            statusbar.setLayoutParams(layoutParams);
        }
    }

    private void adjustViewForSystemNavBar() {
        if (Build.VERSION.SDK_INT >= sdkThreshold) {
            // The listener runs on every inset dispatch, so the bottom padding follows the
            // navigation bar when its size changes, for example between gesture and button
            // navigation.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                    (view, insets) -> {
                        // Reads the root insets rather than the passed ones, so the padding
                        // reflects the whole window's navigation bar even if a parent altered the
                        // dispatched insets.
                        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
                        if (windowInsets != null) {
                            Insets systemNavBarInsets = windowInsets.getInsets(
                                    WindowInsetsCompat.Type.navigationBars());
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                                    view.getPaddingRight(), systemNavBarInsets.bottom);
                        }
                        // Returning the insets unconsumed lets child views still receive them.
                        return insets;
                    });
        }
    }
}
