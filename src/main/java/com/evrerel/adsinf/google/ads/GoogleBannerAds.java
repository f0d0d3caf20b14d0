/*
 * Wraps a Google Ad Manager banner: getAdView builds a view with its sizes, ad unit and listener,
 * load shows a progress bar and starts a request with custom targeting, and destroyAdView tears
 * such a view down. The listener keeps the UI, the tracker and the status listener in step:
 * tracking starts on load and stops on close, and a network failure brings in the offline view.
 * The tracker and the status listener are optional, while the UI events listener is required.
 */
package com.evrerel.adsinf.google.ads;

import android.content.Context;
import android.view.View;

import com.evrerel.adsinf.AdDimension;
import com.evrerel.adsinf.AdRequestTargets;
import com.evrerel.adsinf.AdStatusListener;
import com.evrerel.adsinf.AdUiEventsListener;
import com.evrerel.adsinf.BannerAds;
import com.evrerel.adsinf.NetworkExtras;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Google Ad Manager banner: builds the AdManagerAdView, its targeted request, and relays the ad
 * events to the status listener, the tracker and the UI (progress bar, offline placeholder).
 */
public class GoogleBannerAds {

    private final Context context;
    private final String adUnitId;
    private final AdDimension adSize;
    private final List<AdDimension> adSizesList;
    private final AdRequestTargets adRequestTargets;
    private final AdStatusListener adStatusListener;
    private final IAdTracker adTracker;
    private final View offlineAdView;
    private final AdUiEventsListener adUiEventsListener;

    public GoogleBannerAds(Context context, String adUnitId, AdDimension adSize, List<AdDimension> adSizesList,
                           AdRequestTargets adRequestTargets, boolean inInitState, AdStatusListener adStatusListener,
                           IAdTracker adTracker, View offlineAdView, AdUiEventsListener adUiEventsListener,
                           BannerAds.AdClientDataManager adClientDataManager, NetworkExtras networkExtras) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.adSizesList = adSizesList;
        this.adRequestTargets = adRequestTargets;
        this.adStatusListener = adStatusListener;
        this.adTracker = adTracker;
        this.offlineAdView = offlineAdView;
        this.adUiEventsListener = adUiEventsListener;
    }

    /**
     * A new, not yet loaded ad view. A single adSize wins over the size list; with neither, a
     * medium rectangle is requested.
     */
    public View getAdView() {
        final AdManagerAdView adView = new AdManagerAdView(context);
        // Null entries in the list are skipped; a list holding only nulls ends up empty and so
        // also falls back to the medium rectangle.
        List<AdSize> sizes = new ArrayList<>();
        if (adSize != null) {
            sizes.add(AdSizesMapper.convertToGmsAdSize(adSize));
        } else if (adSizesList != null) {
            for (AdDimension dimension : adSizesList) {
                if (dimension != null) {
                    sizes.add(AdSizesMapper.convertToGmsAdSize(dimension));
                }
            }
        }
        if (sizes.isEmpty()) {
            sizes.add(AdSize.MEDIUM_RECTANGLE);
        }
        // All collected sizes are passed together, so the ad may fill the slot in any one of them.
        adView.setAdSizes(sizes.toArray(new AdSize[0]));
        adView.setAdUnitId(adUnitId);
        // Each view gets its own listener, which reaches that view through the final adView
        // variable.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The progress bar added in load is removed on both success and failure, so it
                // never stays after a finished request.
                adUiEventsListener.removeProgressBar(adView);
                if (adTracker != null) {
                    // Tracking is keyed by ad unit id and lasts from load until onAdClosed stops
                    // it.
                    adTracker.startTracking(adUnitId, adView);
                }
                if (adStatusListener != null) {
                    adStatusListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Unlike the tracker and the status listener, the UI events listener is called
                // without a null check, so it must be supplied.
                adUiEventsListener.removeProgressBar(adView);
                // Only a network error shows the offline placeholder; any other failure code
                // leaves the view as it is and is only reported.
                if (error.getCode() == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR) {
                    adUiEventsListener.showOfflineAd(adView, offlineAdView);
                }
                if (adStatusListener != null) {
                    adStatusListener.onAdFailedToLoad(error.getCode());
                }
            }

            @Override
            public void onAdOpened() {
                if (adStatusListener != null) {
                    adStatusListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (adTracker != null) {
                    adTracker.stopTracking(adUnitId);
                }
                if (adStatusListener != null) {
                    adStatusListener.onAdClosed();
                }
            }
        });
        return adView;
    }

    /**
     * Shows the progress bar and requests the ad with the custom targets.
     */
    public void load(View view) {
        // Views not built by getAdView are ignored, with no progress bar and no request.
        if (!(view instanceof AdManagerAdView)) {
            return;
        }
        // The progress bar goes up before loadAd, so the listener's removal always comes after it.
        adUiEventsListener.addProgressBar(view);
        ((AdManagerAdView) view).loadAd(buildRequest());
    }

    private AdManagerAdRequest buildRequest() {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (adRequestTargets != null) {
            // Single-valued targets are added first, one key and value each.
            Map<String, String> simpleTargets = adRequestTargets.getSimpleCustomTargetsMap();
            if (simpleTargets != null) {
                for (Map.Entry<String, String> target : simpleTargets.entrySet()) {
                    builder.addCustomTargeting(target.getKey(), target.getValue());
                }
            }
            Map<String, List<String>> targets = adRequestTargets.getCustomTargetsMap();
            if (targets != null) {
                for (Map.Entry<String, List<String>> target : targets.entrySet()) {
                    // A list of values is sent as one comma-joined value: key genre with [a, b]
                    // becomes a,b.
                    builder.addCustomTargeting(target.getKey(), String.join(",", target.getValue()));
                }
            }
        }
        return builder.build();
    }

    /**
     * True when the view is a Google ad view; its listener is dropped so it no longer reports.
     */
    public static boolean destroyAdView(View view) {
        // The listener is cleared before destroy, so the view sends no more events to the tracker,
        // the status listener or the UI.
        if (view instanceof AdManagerAdView) {
            ((AdManagerAdView) view).setAdListener(null);
            ((AdManagerAdView) view).destroy();
            return true;
        }
        // False means nothing was done to the view.
        return false;
    }
}
