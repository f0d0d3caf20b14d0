/*
 * Runs a social sign-on and reports the outcome through the activity result. onCreate subscribes
 * to a Single whose setup builds the sign-on URL and opens it, in a browser custom tab for
 * "FACEBOOK_WEBVIEW" and in the embedded WebView otherwise. It then keeps the subscriber in a
 * field. A redirect to a path containing "assets/modalClose.html" that carries a masterId starts
 * finishSocialSignIn, whose result reaches that stored subscriber. The redirect arrives through
 * the WebView client or through onNewIntent. Hiding the custom tab before any new intent arrives
 * closes the activity through a LiveData observer.
 */
package com.dorbeza.paywall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.lifecycle.MutableLiveData;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.paywall.network.LATAPIManager;
import com.dorbeza.paywall.network.Utils;
import com.main.paywall.PaywallHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;

public class SocialWebLoginActivity extends AppCompatActivity {

    /**
     * Serves as the result code set on a successful sign-in and as the request code that finishes
     * the activity in onActivityResult.
     */
    private static final int FACEBOOK_CUSTOM_TAB_REQUEST_CODE = 101;
    private static final int CLOSE_CHROME_CUSTOM_TAB_CODE = 111;
    private static final String TAG = "CustomTabsClientExample";
    public static final String EXTRAS_PROVIDER = "extras_provider";
    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    /**
     * NavigationCallback posts to this when the tab is hidden. The observer in onCreate ignores
     * the value and finishes.
     */
    MutableLiveData<Integer> chromTabCloseListner = new MutableLiveData<>();
    /**
     * Becomes true once onNewIntent runs. After that, tab-hidden events no longer close the
     * activity.
     */
    private boolean waitForNewIntent = false;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar = null;
    static WebView mSocialWebView;
    private String providerName;
    private String provideId;
    private ProgressDialog dialogProgress;
    /**
     * Assigned inside performSocialSignOnFlow. Both redirect handlers send their result or error
     * to it.
     */
    private SingleSubscriber<? super LATAPIManager.AuthResponse> mSocialSignInSubscriber;
    static Context mContext;

    private WebViewClient mWebClient = new WebViewClient() {

        // Intercepts only the redirect page: returning true stops the WebView from loading it.
        // Every other URL returns false and loads normally, and so does one that java.net.URL
        // rejects as malformed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URL requested = new URL(url);

                if (requested.getPath().contains("assets/modalClose.html")) {
                    Uri uri = Uri.parse(url);
                    Map<String, String> params = new HashMap<>();
                    for (String key : uri.getQueryParameterNames()) {
                        // Example: a query of ?masterId=abc calls finishSocialSignIn("abc",
                        // providerName). Other keys are skipped.
                        if (key != null && key.equals("masterId")) {
                            String value = uri.getQueryParameter(key);
                            if (value != null) {
                                params.put(key, value);
                                showProgressDialog(getString(R.string.subscription_signing_in));

                                ((LATAPIManager) PaywallHelper.getInstance().getAPIManager())
                                        .finishSocialSignIn(value, providerName)
                                        .subscribe(mSocialSignInSubscriber);

                                // Returns on the first usable masterId, so the error below is not
                                // reached.
                                return true;
                            }
                        }
                    }

                    // Reached when the redirect page has no masterId with a value. onCreate's
                    // error handler then reports RESULT_CANCELED and finishes.
                    mSocialSignInSubscriber.onError(new Exception("Authentication Failed"));

                    return true;
                }
            } catch (MalformedURLException e) {
            }

            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field because the dialog helpers and the custom tab launch use it as
        // the Context.
        mContext = this;
        setContentView(R.layout.activity_social_sign_in);
        providerName = getIntent().getStringExtra(EXTRAS_PROVIDER);
        // Resolved before the flow starts, because the URL builder reads provideId.
        provideId = getProviderId(providerName);
        // This is the default result. Any exit that does not reach a successful sign-in reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        setupIUComponents();

        // Subscribing runs the Single's setup at once, which opens the sign-on page. The outcome
        // arrives later through the stored subscriber.
        performSocialSignOnFlow(mContext)
                .subscribe(new SingleSubscriber<LATAPIManager.AuthResponse>() {
                    @Override
                    public void onSuccess(LATAPIManager.AuthResponse authResponse) {
                        // AccountCreated and Success report the success code. AccountExists and
                        // any other value keep the cancelled result set earlier.
                        switch (authResponse) {
                            case AccountCreated:
                            case Success:
                                Toast.makeText(SocialWebLoginActivity.this, "Login Successful", Toast.LENGTH_LONG).show();
                                setResult(FACEBOOK_CUSTOM_TAB_REQUEST_CODE);
                                break;
                            case AccountExists:
                                Toast.makeText(SocialWebLoginActivity.this, "Account Exists", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(SocialWebLoginActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });

        // The activity is the lifecycle owner, so a posted close is delivered only while it is at
        // least started.
        chromTabCloseListner.observe(this, x -> {
            finish();
        });
    }

    /**
     * "TWITTER_WEBVIEW" gives "7", compared case-insensitively. Null, "FACEBOOK_WEBVIEW" and any
     * other name give "5".
     */
    private String getProviderId(String providerName) {
        if (providerName == null) {
            return "5"; //Facebook
        }

        if (providerName.equalsIgnoreCase("TWITTER_WEBVIEW")) {
            return "7";
        } else if (providerName.equalsIgnoreCase("FACEBOOK_WEBVIEW")) {
            return "5";
        }
        return "5";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent below returns the redirect, not the launching
        // intent.
        setIntent(intent);
        waitForNewIntent = true;


        Intent currentIntentMain = getIntent();
        currentIntentMain.getAction();
        Uri uriMain = currentIntentMain.getData();
        // Only an intent carrying a data URI is handled. Any other intent is ignored.
        if (uriMain != null) {
            apiRequestToDss(uriMain);
        }

    }


    /**
     * Counterpart of the WebView check for redirects that return from the custom tab. Unlike that
     * path, it reports no error when masterId is absent, so the activity simply stays open.
     */
    private void apiRequestToDss(Uri uriMain) {
        try {
            // A null path or an opaque URI throws here or in the loop. The catch below handles
            // either case.
            if (uriMain.getPath().contains("assets/modalClose.html")) {
                Log.d("navigationIssue", "apiRequestToDss Called");

                Map<String, String> params = new HashMap<>();
                // Counts keys only for the log line.
                int count = 0;
                for (String key : uriMain.getQueryParameterNames()) {
                    Log.d("navigationIssue", "Loop called" + count);
                    count++;
                    if (key != null && key.equals("masterId")) {
                        String value = uriMain.getQueryParameter(key);
                        if (value != null) {
                            params.put(key, value);
                            showProgressDialog(getString(R.string.subscription_signing_in));

                            ((LATAPIManager) PaywallHelper.getInstance().getAPIManager())
                                    .finishSocialSignIn(value, providerName)
                                    .subscribe(mSocialSignInSubscriber);

                        }
                    }

                }
            }

        } catch (Exception e) {
            // The failure is only passed to DriverManager.println. The subscriber gets no error.
            DriverManager.println(e.getMessage());
        }
    }


    /**
     * Runs before the flow starts, because the flow may call loadUrl on mSocialWebView.
     */
    private void setupIUComponents() {
        // createInstance must precede getInstance. Accepting cookies lets the provider's pages
        // keep their session inside the WebView.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().resetSync();
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);

        mToolbar = findViewById(R.id.social_sign_in_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up navigation leaves with the RESULT_CANCELED set in onCreate.
                finish();
            }
        });

        //Initialize ProgressBar
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);

        //Initialize web view
        mSocialWebView = findViewById(R.id.wvSocial);

        WebSettings webSettings = mSocialWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Installs the client that intercepts the redirect page.
        mSocialWebView.setWebViewClient(mWebClient);
        mSocialWebView.requestFocus(View.FOCUS_DOWN);

        //Update the progress bar as the web page loads
        mSocialWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progressValue) {
                // At 100 the bar fades over 750 ms, then the bar and its container are hidden. A
                // lower value shows the bar again but not the container.
                mProgressBar.setProgress(progressValue);
                // Fade out and hide the progress views once loading is complete
                if (progressValue == 100) {
                    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnimation.setDuration(750);
                    mProgressBar.startAnimation(fadeOutAnimation);
                    mProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.hybrid_progress_container).setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Creates one dialog lazily and reuses it. While that dialog is showing, a call changes
     * nothing, so the first message stays. Nothing happens once the activity is finishing.
     */
    private void showProgressDialog(String message) {
        if (!((Activity) mContext).isFinishing()) {
            if (dialogProgress == null) {
                dialogProgress = new ProgressDialog(mContext);
            }
            if (!dialogProgress.isShowing()) {
                dialogProgress.setTitle(getString(R.string.subscription_progress));
                dialogProgress.setMessage(message);
                // Cancelable, so back closes only the dialog. No listener cancels the request.
                dialogProgress.setCancelable(true);
                dialogProgress.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }


    /**
     * The Single emits nothing by itself. Its setup opens the page and stores the subscriber, and
     * the redirect handlers later deliver the result or error to it.
     */
    private Single<LATAPIManager.AuthResponse> performSocialSignOnFlow(Context context) {
        return Single.create(new Single.OnSubscribe<LATAPIManager.AuthResponse>() {
            @Override
            public void call(SingleSubscriber<? super LATAPIManager.AuthResponse> socialSignInSubscriber) {
                String server_time = Utils.getServerTime();
                // The query ends with "&" after returnMasterId=true, leaving it open for more
                // parameters.
                String RAW_SOCIAL_URL = LatApp.instance.getConfigManager().getAppConfig().getPaywall().getApiBaseUrl() + "registration/trbsecurity/social_signon_redirect?returnMasterId=true&";
                String callbaackUrl = LatApp.instance.getConfigManager().getAppConfig().getPaywall().getCallbackUrl();
                String sso_url = Utils.getSSOURL(RAW_SOCIAL_URL, callbaackUrl, server_time, provideId);

                // This match is exact and case-sensitive, unlike getProviderId. Any other
                // provider, including "TWITTER_WEBVIEW", loads in the embedded WebView.
                if (providerName.equals("FACEBOOK_WEBVIEW")) {
                    //Creating A chromecustom tab
                    serviceConnection(sso_url);
                } else {
                    //Loading Web view directly.
                    mSocialWebView.loadUrl(sso_url);
                }

                // Stored after the page is opened. The redirect handlers read this field in later
                // callbacks.
                mSocialSignInSubscriber = socialSignInSubscriber;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes on a cancelled result or on FACEBOOK_CUSTOM_TAB_REQUEST_CODE. The request-code
        // toast runs in every case.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }

        Toast.makeText(this, requestCode + "", Toast.LENGTH_LONG).show();

        if (requestCode == FACEBOOK_CUSTOM_TAB_REQUEST_CODE) {

            finish();
        }

    }


    /**
     * Opens the URL only after the custom tabs service connects. If binding fails, nothing opens
     * and only false is logged.
     */
    private void serviceConnection(String sso_url) {
        // Facebook chrome view

        String packageName = "com.android.chrome";
        boolean isCustomTabInited = CustomTabsClient.bindCustomTabsService(this, packageName, new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                mClient.warmup(0L);

                // The session carries NavigationCallback so tab-hidden events reach this activity.
                CustomTabsSession session = mClient.newSession(new NavigationCallback(mContext));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                toolBarUIsetUp(builder);
                builder.setSession(session);
                CustomTabsIntent customTabsIntent = builder.build();

                String url = sso_url;
                customTabsIntent.launchUrl(mContext, Uri.parse(url));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }


        });
        Log.d("isCustomTabInited", isCustomTabInited + "");

    }


    private void toolBarUIsetUp(CustomTabsIntent.Builder builder) {
        settingColorToToolbar(builder);
        builder.setShowTitle(true);
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
    }

    /**
     * Reads colorPrimaryDark from the activity's declared theme, with black as the fallback. If
     * the activity record is not found, the toolbar keeps its default color.
     */
    private void settingColorToToolbar(CustomTabsIntent.Builder builder) {
        int colorPrimaryDarkId = androidx.appcompat.R.attr.colorPrimaryDark;
        int[] attrs = {colorPrimaryDarkId};

        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            TypedArray ta = obtainStyledAttributes(info.theme, attrs);
            int colorPrimaryDark = ta.getColor(0, Color.BLACK);

            CustomTabColorSchemeParams colorSchemeParams =
                    new CustomTabColorSchemeParams.Builder()
                            .setToolbarColor(colorPrimaryDark).build();

            builder.setDefaultColorSchemeParams(colorSchemeParams);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private class NavigationCallback extends androidx.browser.customtabs.CustomTabsCallback {
        Context context;

        NavigationCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            // Only TAB_HIDDEN before any new intent closes the activity. postValue, unlike
            // setValue, may be called from any thread.
            if (navigationEvent == CustomTabsCallback.TAB_HIDDEN && !waitForNewIntent) {
                chromTabCloseListner.postValue(CLOSE_CHROME_CUSTOM_TAB_CODE);
            }

        }

    }


}
