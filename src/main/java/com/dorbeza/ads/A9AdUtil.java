/*
 * Loads a banner ad into a container view. The request method first validates its input. If the
 * device is offline or the ad is forced offline, it shows a placeholder image. Otherwise it adds
 * an AdManagerAdView and a centred spinner and sends an Amazon DTB request for the given size. If
 * that request fails, it can fall back to a Google Ad Manager request with custom targeting and a
 * content URL. That request's DfpAdListener removes the spinner and either keeps the ad or
 * replaces everything with the placeholder. The spinner is stored as a view tag on the container,
 * so callbacks can find it without any static state.
 */
package com.dorbeza.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.selrator.maincontroller.R;
import com.evrerel.adsinf.util.ReachabilityUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class A9AdUtil {
    private static final String LOG_TAG = "A9AdUtil";
    /**
     * A resource id used as a View tag key on the container, so the spinner can be found again
     * from an asynchronous callback.
     */
    private static final int PROGRESS_TAG_KEY = R.id.progress_spinner_bar;


    /**
     * An overload that always enables the DFP fallback.
     */
    public static synchronized void sendA9DtbAdRequest(final Context context, final int width,
                                                       final int height, final String slotUuid, final String adUnitId,
                                                       final Map<String, String> targeting, final String pageUrl,
                                                       final ViewGroup adContainer, final boolean forceOffline,
                                                       final int offlineAdDrawableRes, final boolean debugMode) {
        sendA9DtbAdRequest(context, width, height, slotUuid, adUnitId, targeting, pageUrl,
                adContainer, forceOffline, offlineAdDrawableRes, true, debugMode);
    }

    /**
     * A9 DTBAdRequest
     *
     * @param context               context
     * @param width                 ad width
     * @param height                ad height
     * @param slotUuid              ad slotUUID
     * @param adUnitId              ad unit id
     * @param customTargeting       map containing custom targeting
     * @param pageUrl               page url
     * @param adContainer           ad container
     * @param forceOffline          flag to check if the ad was configured as an offline only ad.
     * @param offlineAdDrawableRes  Drawable res to show if the ad service is to be disabled.
     * @param fallback              fallback to DFP if A9 fails to load
     * @param debugMode             is the flag to choose between live ad or sample ad values
     */
    public static synchronized void sendA9DtbAdRequest(final Context context, final int width,
                                                       final int height, final String slotUuid, final String adUnitId,
                                                       final Map<String, String> customTargeting, final String pageUrl,
                                                       final ViewGroup adContainer, final boolean forceOffline,
                                                       final int offlineAdDrawableRes, final boolean fallback,
                                                       final boolean debugMode) {

        // Width and height must be positive, and the slot, the ad unit and the container must be
        // non-null. The check runs before the connectivity test, so bad input throws even when
        // offline. Targeting and pageUrl may be null.
        if (context == null || width <= 0 || height <= 0 || slotUuid == null || adUnitId == null || adContainer == null) {
            throw new IllegalArgumentException("Unexpected value passed to sendA9DtbAdRequest method!");
        }

        // When offline, the placeholder replaces the container's content and no ad view or request
        // is created.
        if (!ReachabilityUtil.isConnectedOrConnecting(context)) {
            setOfflineAdView(adContainer, offlineAdDrawableRes);
            return;
        }
        final String mSlotUuid;
        final String mAdUnitId;
        // In debug mode both ids come from the sample string resources, and the caller's values
        // are ignored.
        if (debugMode) {
            mSlotUuid = context.getString(com.dorbeza.R.string.a9_sample_slotUuid);
            mAdUnitId = context.getString(com.dorbeza.R.string.a9_sample_adUnitId);
        } else {
            mSlotUuid = slotUuid;
            mAdUnitId = adUnitId;
        }

        // Set up the ad view. The ad size and ad unit ID must be set
        // before loadAd is called.
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdSizes(new AdSize(width, height));

        // Add the ad view to the container.
        adContainer.addView(adView);

        //do not send an ad request if ad is set for offlineView
        if (forceOffline) {
            setOfflineAdView(adContainer, offlineAdDrawableRes);
            return;
        }

        //show progress bar while ad is loading
        addProgressBar(adContainer);

        //create and load A9 DTB Ad
        DTBAdRequest ad = new DTBAdRequest();
        ad.setSizes(new DTBAdSize(width, height, mSlotUuid));
        ad.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e(LOG_TAG, "DTBAdRequest - Oops banner ad load has failed: " + adError.getMessage());
                // The fallback runs only when it is enabled and the ad view is still attached. If
                // something has since cleared the container, the placeholder is shown instead.
                if (fallback && adView != null && adView.getParent() != null) {
                    AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
                    if (customTargeting != null) {
                        //standard targeting
                        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
                            adRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                        }
                    }
                    if (!TextUtils.isEmpty(pageUrl)) {
                        // A URL longer than 512 characters is dropped, not truncated. For example,
                        // a 600-character URL sends the request with no content URL.
                        if (pageUrl.length() <= 512) {
                            adRequestBuilder.setContentUrl(pageUrl);
                        }
                    }
                    AdManagerAdRequest adRequest = adRequestBuilder.build();
                    // The listener keeps only weak references to the container and the ad view.
                    adView.setAdListener(new DfpAdListener(adContainer, adView, offlineAdDrawableRes));
                    adView.loadAd(adRequest);
                } else {
                    //remove the progress bar and show the offline view
                    Log.e(LOG_TAG, "onAdFailedToLoad ");
                    removeProgressBar(adContainer);
                    setOfflineAdView(adContainer, offlineAdDrawableRes);
                }
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
            }
        });

    }


    /**
     * Check if the available width is enough to fit the ad with the given dimensions
     *
     * @param context          context
     * @param adView           ad view object
     * @param allocatedWidth,  available width in pixels
     * @param allocatedHeight, available height in pixels
     * @return true, if available width is enough
     */
    public static boolean hasEnoughWidthToDisplayAd(Context context, AdManagerAdView adView, int allocatedWidth, int allocatedHeight) {

        // A 0×0 size, such as a view that has not been laid out yet, counts as fitting, so the ad
        // is kept.
        if (allocatedWidth == 0 && allocatedHeight == 0) {
            return true;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        // Pixels are converted to dp and rounded up before comparing with the AdSize width. For
        // example, 960 px at density 3.0 gives 320 dp, while 961 px gives 320.33, which rounds up
        // to 321.
        float width = (float) Math.ceil((float) allocatedWidth / density);
        float height = (float) Math.ceil((float) allocatedHeight / density);

        // A single resolved ad size is checked first. Otherwise, any candidate size narrow enough
        // is sufficient. With neither, the ad does not fit.
        if (adView.getAdSize() != null) {
            return width >= adView.getAdSize().getWidth();
        } else if (adView.getAdSizes() != null) {
            AdSize[] adSizes = adView.getAdSizes();
            for (AdSize adSize : adSizes) {
                if (width >= adSize.getWidth()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null container is ignored. Every existing child, including an ad view and a spinner, is
     * removed before the image is added.
     */
    public static void setOfflineAdView(ViewGroup adContainer, int offlineAdDrawableRes) {
        if (adContainer != null) {
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(getOfflineAdView(adContainer.getContext(), offlineAdDrawableRes));
        }
    }

    /**
     * @return ad view for when ads are not available yet or not working
     */
    private static View getOfflineAdView(Context context, int offlineAdDrawableRes) {
        final ImageView offlineAdView = new ImageView(context);

        // A zero or negative resource id selects the library's default bigbox background.
        if (offlineAdDrawableRes <= 0) {
            offlineAdView.setImageResource(com.evrerel.adsinf.R.drawable.bigbox_ad_background_bitmap);
        } else {
            offlineAdView.setImageResource(offlineAdDrawableRes);
        }
        offlineAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        offlineAdView.setLayoutParams(layoutParams);
        return offlineAdView;
    }

    /*ProgressBar Handling*/
    private static void addProgressBar(ViewGroup adContainer) {
        ProgressBar progressBar = new ProgressBar(adContainer.getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        // The tag overwrites any earlier spinner reference on this container, so only the most
        // recently added spinner can be removed through it.
        adContainer.setTag(PROGRESS_TAG_KEY, progressBar);
        adContainer.addView(progressBar);
    }

    private static void removeProgressBar(ViewGroup adContainer) {
        // With no tag set the lookup returns null, and nothing is removed.
        ProgressBar progressBar = (ProgressBar) adContainer.getTag(PROGRESS_TAG_KEY);
        if (progressBar != null) {
            adContainer.removeView(progressBar);
        }
    }


    /*GPT/DFP Ad Listener*/
    private static class DfpAdListener extends AdListener {
        private final WeakReference<ViewGroup> adContainerRef;
        private final WeakReference<AdManagerAdView> adViewRef;
        private int offlineViewResId;

        public DfpAdListener(ViewGroup adContainer, AdManagerAdView adView, int offlineViewResId) {
            adContainerRef = new WeakReference<>(adContainer);
            adViewRef = new WeakReference<>(adView);
            this.offlineViewResId = offlineViewResId;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.e(LOG_TAG, "onAdClosed");

        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Log.e(LOG_TAG, "onAdFailedToLoad: " + loadAdError.toString());
            removeProgressBar(adContainerRef.get());
            setOfflineAdView(adContainerRef.get(), offlineViewResId);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.e(LOG_TAG, "onAdOpened");

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e(LOG_TAG, "onAdLoaded");
            ViewGroup adContainer = adContainerRef.get();
            // Acts only while the container is still alive and has children. It removes the
            // spinner and then checks the ad view's pixel size; if the ad does not fit, the
            // placeholder replaces it.
            if (adContainer != null && adContainer.getChildCount() > 0) {
                removeProgressBar(adContainer);
                AdManagerAdView adView = adViewRef.get();
                boolean hasEnoughWidthToDisplayAd = hasEnoughWidthToDisplayAd(adContainer.getContext(), adView, adView.getWidth(), adView.getHeight());
                if (!hasEnoughWidthToDisplayAd) {
                    setOfflineAdView(adContainer, offlineViewResId);
                }

            }

        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Log.e(LOG_TAG, "onAdClicked");

        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Log.e(LOG_TAG, "onAdImpression");

        }
    }
}
