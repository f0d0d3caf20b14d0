/*
 * Loads Ad Manager banner, medium-rectangle and interstitial ads into containers the caller
 * supplies, and hands each loaded ad back through AdResponseCallbacks as either the live view or a
 * Bitmap snapshot. The Ad singleton keeps the default ad unit id and unit base set by its setters,
 * and resolves requested ids through getAdUnitId before building views in getAdView, doGetAdView
 * or getInterstitialAdView. Requests built by initInterstitialAd, initFrontAd and initCubeAd carry
 * the advertising id and limit-tracking flag from the shared googleAdInfo, which init refreshes in
 * the background. The static helpers snapshot views and sample their pixels to judge whether an ad
 * actually drew content.
 */
package com.dorbeza.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorbeza.R;
import com.dorbeza.specialsection.AdResponseCallbacks;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <h1>AdMobDFP</h1>
 * Google DFP (DoubleClick For Publishers) ads for AdMob.
 */

public class AdMobDFP {

    private static final String TAG = "AdMobDFP";
    private static final boolean showErrors = false;
    /**
     * View-tag key under which each ad view keeps its progress bar, so the listener can later find
     * the bar and remove it.
     */
    private static final int PROGRESS_TAG_KEY = R.id.progress;
    /**
     * View-tag key under which each ad view keeps its placeholder view.
     */
    private static final int PLACEHOLDER_TAG_KEY = R.id.ad_placeholder;
    private static final int FIXED_PLACEHOLDER_TAG_KEY = R.id.fixed_ad_placeholder;
    private static final int PLACEHOLDER_NETWORKED_IMAGE_VIEW_TAG_KEY = R.id.ad_placeholder_networkimageview;
    /**
     * Shared by every ad request; it is replaced only when init's background lookup returns
     * non-null, so requests made before that lookup finishes, or without init, use this initial
     * value.
     */
    private static AdvertisingIdClient.Info googleAdInfo = new AdvertisingIdClient.Info("", false);
    /**
     * Custom targeting keys for the advertising id and for the limit-ad-tracking flag.
     */
    private static final String KEY_ID = "dc_rdid";
    private static final String KEY_LAT = "dc_lat";

    /**
     * Returns a Bitmap representation of the content of a view.
     *
     * @param view
     * @return the Bitmap of the view
     */
    public static Bitmap getBitmapFromView(View view, String from) {
        Log.d(TAG, "getBitmapFromView() " + from);

        // A zero width or height, as for a view not yet laid out, would make Bitmap.createBitmap
        // throw, so null is returned instead and is passed on as is to onReceiveAd.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            // Has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            // Does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // Draw the view on the canvas
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Judges whether an ad view shows real content by sampling a 10x10 grid of pixels from its
     * drawing-cache copy. It returns true as soon as more than three distinct colours are seen; a
     * null view, a failed snapshot or a view with three colours or fewer gives false.
     */
    public static boolean isAdViewOK(View adView) {

        if (adView == null)
            return false;

        final int maxColors = 3, resolution = 10;
        Bitmap bitmap = getViewBitmap(adView);

        if (bitmap != null) {
            int color, pixelX, pixelY;
            final ArrayList<Integer> colorListTemp = new ArrayList<>();

            for (int i = 0; i < resolution; i++) {
                for (int j = 0; j < resolution; j++) {
                    // Example: a 320x50 bitmap gives steps of 32 and 5, so samples fall at x =
                    // 0..288 and y = 0..45, starting at the top-left corner; a side shorter than
                    // 10 pixels gives a step of 0, so every sample on that axis reads index 0.
                    pixelX = (bitmap.getWidth() / resolution) * j;
                    pixelY = (bitmap.getHeight() / resolution) * i;
                    color = bitmap.getPixel(pixelX, pixelY);
                    if (!colorListTemp.contains(color)) {
                        colorListTemp.add(color);
                    }
                    if (colorListTemp.size() > maxColors) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is disabled, because disabling
     * it destroys the cached bitmap; any exception, such as a null cache for an unmeasured view,
     * yields null.
     */
    private static Bitmap getViewBitmap(View view) {
        if (view == null)
            return null;

        try {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Enum singleton; every caller shares INSTANCE's default ad unit id and unit base.
     */
    public enum Ad {

        INSTANCE;

        String defaultAdUnitId = null;
        String adUnitBase = null;

        /**
         * Null or empty values are ignored, so an earlier non-empty default is kept.
         */
        public void setDefaultAdUnitId(String defaultAdUnitId) {
            if (defaultAdUnitId != null && defaultAdUnitId.length() > 0) {
                this.defaultAdUnitId = defaultAdUnitId;
            }
        }

        public void setAdUnitBase(String adUnitBase) {
            if (adUnitBase != null && adUnitBase.length() > 0) {
                // Removes one trailing slash so that getAdUnitId can add its own separator, e.g.
                // "/a/b/" becomes "/a/b".
                this.adUnitBase = adUnitBase.replaceFirst("/$", "");
            }
        }

        /**
         * The advertising id lookup blocks, so it runs in an AsyncTask's background thread;
         * onPostExecute then stores the result on the main thread.
         */
        public void init(Context context) {
            AsyncTask<Context, Void, AdvertisingIdClient.Info> task = new AsyncTask<Context, Void, AdvertisingIdClient.Info>() {
                @Override
                protected AdvertisingIdClient.Info doInBackground(Context... args) {
                    try {
                        return AdvertisingIdClient.getAdvertisingIdInfo(args[0]);

                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException | GooglePlayServicesNotAvailableException ignored) {

                    }
                    // Any of the caught failures ends here, and the null result leaves
                    // googleAdInfo unchanged.
                    return null;
                }

                @Override
                protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
                    super.onPostExecute(adInfo);
                    if (adInfo != null) {
                        googleAdInfo = adInfo;
                    }
                }
            };
            task.execute(context);
        }

        /**
         * Builds a standard banner for the resolved id. If both the container and the ad view
         * exist, it replaces the container's children with progress bar, ad and placeholder, then
         * loads a request without the custom targeting the other loaders add. It returns the ad
         * view even when no container was found, and null when no id could be resolved.
         */
        public AdManagerAdView initAdBannerHardCode(Activity activity, int fixedContainerId, String adUnitId, View view, final AdResponseCallbacks adCallback) {
            AdManagerAdView adView = getAdView(activity, com.google.android.gms.ads.AdSize.BANNER, adUnitId, false, adCallback);
            ViewGroup fixedAdContainerView = (ViewGroup) view.findViewById(fixedContainerId);
            if (fixedAdContainerView != null && adView != null) {
                ProgressBar progressBar = createProgressBar(activity);
                // The bar is stored on the ad view's tag so the listener can remove it from
                // whatever parent the ad ends up in.
                adView.setTag(PROGRESS_TAG_KEY, progressBar);
                View placeholder = createPlaceholder(activity);
                adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                fixedAdContainerView.removeAllViews();
                fixedAdContainerView.addView(progressBar);
                fixedAdContainerView.addView(adView);
                fixedAdContainerView.addView(placeholder);
                fixedAdContainerView.setVisibility(View.VISIBLE);
                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
                Log.d(TAG, "loadAd");
                adView.loadAd(adRequest);
            }
            return adView;
        }

        public void initInterstitialAd(Activity activity, boolean skipPostProcessingIntervention, String adUnitId, RelativeLayout rl, final AdResponseCallbacks adCallback) {
            try {

                // An empty id skips trimming; it then resolves to the default id, and the method
                // returns without loading when no default is set.
                adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId.trim() : adUnitId;
                String resolvedAdUnitId = getAdUnitId(adUnitId, AdType.INTERSTITIAL);
                if (resolvedAdUnitId == null) {
                    return;
                }
                Log.d(TAG, "Interstitial adUnitId: " + resolvedAdUnitId);
                int interstitialWidth = activity.getResources().getInteger(R.integer.interstitial_ad_width);
                int interstitialHeight = activity.getResources().getInteger(R.integer.interstitial_ad_height);
                // Width and height come from integer resources read as pixels; applyDimension with
                // COMPLEX_UNIT_PX returns the value unchanged, so e.g. 300 and 250 give a 300x250
                // AdSize.
                AdManagerAdView adView = getInterstitialAdView(activity, new com.google.android.gms.ads.AdSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, interstitialWidth, activity.getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, interstitialHeight, activity.getResources().getDisplayMetrics())),
                        resolvedAdUnitId, skipPostProcessingIntervention, adCallback);
                adView.setTag("adView");
                // rl must contain ad_view_container holding ad_bitmap; the bitmap view is found
                // before removeAllViews and re-added after the ad, so it sits above the ad in the
                // frame.
                FrameLayout frameLayout = (FrameLayout) rl.findViewById(R.id.ad_view_container);
                ImageView adBitmap = (ImageView) frameLayout.findViewById(R.id.ad_bitmap);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.addView(adBitmap);
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                builder.addCustomTargeting(KEY_ID, googleAdInfo.getId());
                builder.addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()));
                AdManagerAdRequest adRequest = builder.build();
                adView.loadAd(adRequest);
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }

        /**
         * Creates a hidden ad view of the interstitial size whose listener shows it on load and
         * passes either the live view or a snapshot to the callback; unlike doGetAdView it does
         * not delay, sample pixels or remove a progress bar.
         */
        @SuppressWarnings("deprecation")
        private AdManagerAdView getInterstitialAdView(Activity activity, com.google.android.gms.ads.AdSize adSize, String adUnitId, boolean skipPostProcessingIntervention, final AdResponseCallbacks adCallback) {
            final AdManagerAdView adView = new AdManagerAdView(activity);
            // The layout is pinned to the ad size converted to device pixels.
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity));
            adView.setLayoutParams(adLayoutParams);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setVisibility(View.GONE);
            final boolean finalSkipPostProcessing = skipPostProcessingIntervention;
            Log.i(TAG, "adSize from adView: Width: " + adView.getAdSize().getWidthInPixels(activity) + ", Height: " + adView.getAdSize().getHeightInPixels(activity));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i(TAG, "getInterstitialAdView(): onAdLoaded()");
                    adView.setVisibility(View.VISIBLE);
                    // The snapshot is taken at once; a view still at zero size yields null from
                    // getBitmapFromView, and that null goes to the callback.
                    if (finalSkipPostProcessing) {
                        adCallback.onReceiveAd(adView);
                    } else {
                        //try to pull bitmap from ad view first then try webView
                        adCallback.onReceiveAd(getBitmapFromView(adView, "getInterstitialAdView()"));
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String errorReason = "";
                    // Codes other than these four keep the initial blank reason, while the full
                    // error is still logged below.
                    switch (loadAdError.getCode()) {
                        case AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorReason = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorReason = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorReason = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_NO_FILL:
                            errorReason = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    adCallback.onFailedReceivingAd(errorReason);
                    Log.e(TAG, "getInterstitialAdView(), onAdFailedToLoad: " + loadAdError);
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                }
            });
            return adView;
        }

        /**
         * Places a medium-rectangle ad with a centred small spinner and a placeholder whose height
         * is section_front_cube_ad_min_height. legacyStyle passes the raw id straight to
         * doGetAdView, skipping getAdUnitId's default and base prefix; the other path resolves the
         * id first and may return null. Unlike the banner and cube loaders, it adds to the
         * container without clearing it.
         */
        @SuppressWarnings("unused")
        public void initFrontAd(Activity activity, int fixedContainerId, String adUnitId, boolean legacyStyle, boolean skipPostProcessingIntervention, View view,
                                final AdResponseCallbacks adCallback) {
            try {
                AdManagerAdView adView;
                com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                if (legacyStyle)
                    adView = doGetAdView(activity, adSize, adUnitId, skipPostProcessingIntervention, adCallback);
                else
                    adView = getAdView(activity, adSize, adUnitId, skipPostProcessingIntervention, adCallback);

                ViewGroup fixedAdContainerView = (ViewGroup) view.findViewById(fixedContainerId);
                if (fixedAdContainerView != null && adView != null) {
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                    progressBar.setIndeterminate(true);
                    // bar centered in the parent
                    LayoutParams pbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    progressBar.setLayoutParams(pbLayoutParams);
                    adView.setTag(PROGRESS_TAG_KEY, progressBar);
                    // placeholder
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    RelativeLayout placeholder = (RelativeLayout) inflater.inflate(com.dorbeza.R.layout.ad_placeholder, null);
                    RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            (int) (activity.getResources().getDimension(R.dimen.section_front_cube_ad_min_height)));
                    placeholder.setLayoutParams(placeholderParams);
                    adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                    // adView
                    LayoutParams adLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    adView.setLayoutParams(pbLayoutParams);
                    // add them to the parent layout
                    fixedAdContainerView.addView(progressBar, pbLayoutParams);
                    fixedAdContainerView.addView(adView, adLayoutParams);
                    fixedAdContainerView.addView(placeholder, placeholderParams);
                    fixedAdContainerView.setVisibility(View.VISIBLE);
                    AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                    builder.addCustomTargeting(KEY_ID, googleAdInfo.getId());
                    builder.addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()));
                    AdManagerAdRequest adRequest = builder.build();
                    adView.loadAd(adRequest);
                }
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }

        /**
         * Follows the banner loader's steps with a medium-rectangle size, views from the
         * fragment's activity and advertising id targeting on the request; the fragment must be
         * attached, since getActivity supplies the Activity.
         */
        public void initCubeAd(Fragment fragment, int cubeContainerId, String adUnitId, View writerTop, final AdResponseCallbacks adCallback) {
            try {
                AdManagerAdView adView = getAdView(fragment.getActivity(), com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, adUnitId, false, adCallback);

                ViewGroup cubeAdContainerView = (ViewGroup) writerTop.findViewById(cubeContainerId);
                if (cubeAdContainerView != null && adView != null) {
                    ProgressBar progressBar = createProgressBar(fragment.getActivity());
                    adView.setTag(PROGRESS_TAG_KEY, progressBar);
                    View placeholder = createPlaceholder(fragment.getActivity());
                    adView.setTag(PLACEHOLDER_TAG_KEY, placeholder);
                    cubeAdContainerView.removeAllViews();
                    cubeAdContainerView.addView(progressBar);
                    cubeAdContainerView.addView(adView);
                    cubeAdContainerView.addView(placeholder);
                    cubeAdContainerView.setVisibility(View.VISIBLE);
                    AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                    builder.addCustomTargeting(KEY_ID, googleAdInfo.getId());
                    builder.addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()));
                    AdManagerAdRequest adRequest = builder.build();
                    adView.loadAd(adRequest);
                }
            } catch (VerifyError e) {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }

        /**
         * Returns null when no id can be resolved, which is why callers check for null before
         * placing the view; otherwise it delegates to doGetAdView with the resolved id.
         */
        public AdManagerAdView getAdView(Activity activity, com.google.android.gms.ads.AdSize adSize, String adUnitId, boolean skipPostProcessingIntervention, final AdResponseCallbacks adCallback) {
            final String resolvedAdUnitId = getAdUnitId(adUnitId, AdType.STANDARD);
            return TextUtils.isEmpty(resolvedAdUnitId) ? null : doGetAdView(activity, adSize, resolvedAdUnitId, skipPostProcessingIntervention, adCallback);
        }

        /**
         * Builds a hidden ad view whose listener drives the rest of the load. On load it removes
         * the tagged spinner and shows the view if attached, then after 2000 ms either hands over
         * the live view or, when isAdViewOK passes, a snapshot. A view judged blank is hidden and
         * no callback is made.
         */
        @SuppressWarnings({"deprecation", "unused"})
        public AdManagerAdView doGetAdView(Activity activity, com.google.android.gms.ads.AdSize adSize, String adUnitId, boolean skipPostProcessingIntervention,
                                           final AdResponseCallbacks adCallback) {
            if (TextUtils.isEmpty(adUnitId)) {
                // An empty id falls back to a fixed built-in unit id; a missing leading slash is
                // then added, e.g. "abc" becomes "/abc".
                adUnitId = "4011";
            }
            if (adUnitId.charAt(0) != '/') {
                adUnitId = '/' + adUnitId;
            }
            Log.d(TAG, "adUnitId: " + adUnitId);
            final AdManagerAdView adView = new AdManagerAdView(activity);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setVisibility(View.GONE);
            final boolean noPostProcessing = skipPostProcessingIntervention;
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    Log.i(TAG, "doGetAdView(), onAdLoaded()");
                    removeProgressBar(adView);
                    Log.i(TAG, "(adView.getParent() != null) " + (adView.getParent() != null));
                    // Visibility changes only while the view is attached; a detached view stays
                    // GONE.
                    if (adView.getParent() != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    Log.i(TAG, "postDelayed " + noPostProcessing);
                    // The pixels are sampled only after the 2000 ms delay, once the creative has
                    // had time to draw.
                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //do or do not interfere with ad post-processing
                            if (noPostProcessing) {
                                adCallback.onReceiveAd(adView);
                            } else {
                                boolean isOK = isAdViewOK(adView);
                                Log.i(TAG, "isOK " + isOK);
                                if (isOK) {
                                    //try to pull bitmap from ad view first then try webView
                                    adCallback.onReceiveAd(getBitmapFromView(adView, "doGetAdView()"));
                                } else {
                                    // No callback fires in this branch, so the caller is not told
                                    // about a blank ad.
                                    removeProgressBar(adView);
                                    adView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 2000);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(TAG, "onAdFailedToLoad()");
                    String errorReason = "";
                    switch (loadAdError.getCode()) {
                        case AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorReason = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorReason = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorReason = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case AdManagerAdRequest.ERROR_CODE_NO_FILL:
                            errorReason = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    adCallback.onFailedReceivingAd(errorReason);
                    Log.e(TAG, "onAdFailedToLoad(): " + errorReason);
                    // The callback runs before the spinner is removed; if the ad view has no
                    // parent, removeProgressBar does nothing and the spinner stays.
                    removeProgressBar(adView);
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.d(TAG, "onAdClosed");
                }
            });
            return adView;
        }

        /**
         * Resolves an ad unit path. An empty id takes the default without the base prefix, or null
         * when no default is set. A non-empty id gets the base prepended, with "/interstitial"
         * inserted for INTERSTITIAL. Any non-null result starts with "/".
         */
        public String getAdUnitId(String adUnitId, AdType type) {
            String resolvedAdUnitId;
            if (TextUtils.isEmpty(adUnitId)) {
                if (defaultAdUnitId == null) {
                    return null;
                }
                resolvedAdUnitId = defaultAdUnitId;
            } else {
                resolvedAdUnitId = adUnitId;
                if (adUnitBase != null) {
                    // Example with base "/a": STANDARD "x" or "/x" gives "/a/x", and INTERSTITIAL
                    // "x" gives "/a/interstitial/x"; without a base the id is kept and only gains
                    // a leading slash.
                    switch (type) {
                        default:
                        case STANDARD:
                            if (resolvedAdUnitId.charAt(0) == '/') {
                                resolvedAdUnitId = adUnitBase + resolvedAdUnitId;
                            } else {
                                resolvedAdUnitId = adUnitBase + '/' + resolvedAdUnitId;
                            }
                            break;
                        case INTERSTITIAL:
                            if (resolvedAdUnitId.charAt(0) == '/') {
                                resolvedAdUnitId = adUnitBase + "/interstitial" + resolvedAdUnitId;
                            } else {
                                resolvedAdUnitId = adUnitBase + "/interstitial/" + resolvedAdUnitId;
                            }
                            break;
                    }
                }
            }
            if (resolvedAdUnitId.charAt(0) != '/') {
                resolvedAdUnitId = '/' + resolvedAdUnitId;
            }
            return resolvedAdUnitId;
        }

        /**
         * Inflates the pb layout without a parent, so its root must be a ProgressBar, and centres
         * it for a RelativeLayout container.
         */
        private ProgressBar createProgressBar(Activity activity) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ProgressBar progressBar = (ProgressBar) inflater.inflate(R.layout.pb, null);
            LayoutParams pbLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(pbLayoutParams);
            progressBar.setIndeterminate(true);
            return progressBar;
        }

        /**
         * Inflates ad_placeholder, whose root must be a RelativeLayout, and sizes it to fill its
         * parent.
         */
        public static View createPlaceholder(Activity activity) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout placeholder = (RelativeLayout) inflater.inflate(R.layout.ad_placeholder, null);
            LayoutParams pbLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            placeholder.setLayoutParams(pbLayoutParams);
            return placeholder;
        }

        @SuppressWarnings("unused")
        private void removeProgressBar(AdManagerAdView adView) {
            ViewGroup layout = (ViewGroup) adView.getParent();
            ProgressBar progressBar = (ProgressBar) adView.getTag(PROGRESS_TAG_KEY);
            if (layout != null && progressBar != null) {
                layout.removeView(progressBar);
            }
        }

        /**
         * Adds a grey line of text naming the ad unit and message to the ad view's parent, reading
         * the activity and unit id from view tags; it does nothing when the view is detached or
         * the activity tag is absent.
         */
        private void addErrorView(AdManagerAdView adView, String errorMsg) {
            ViewGroup layout = (ViewGroup) adView.getParent();
            if (layout != null) {
                Activity activity = (Activity) adView.getTag(R.id.k_activity_tag);
                String adUnitId = (String) adView.getTag(R.id.k_adUnitId_tag);
                if (activity != null) {
                    TextView textView = new TextView(activity.getBaseContext());
                    textView.setTextColor(activity.getResources().getColor(com.lorvalor.android.notifications.R.color.gray));
                    textView.setText("AdUnitId: (" + adUnitId + "), errorMsg: " + errorMsg);
                    layout.addView(textView);
                }
            }
        }
    }

    /**
     * Controls where the ad content is presented.
     */
    public enum AdType {
        /**
         * Selects the segment getAdUnitId inserts after the unit base: INTERSTITIAL adds
         * "/interstitial", STANDARD adds none.
         */
        INTERSTITIAL, STANDARD
    }
}
