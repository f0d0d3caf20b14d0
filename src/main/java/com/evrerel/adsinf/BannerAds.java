/*
 * Builds a banner ad view. The Builder collects options, the private constructor resolves the ad
 * unit id and creates a GoogleBannerAds delegate, and getAdView returns the delegate's view
 * wrapped in an inflated label layout, or an offline image when there is no network. Wrapping
 * stores the inner container as a tag on the ad view under R.id.ad_container. The nested UI events
 * listener reads that tag to place a progress spinner or to swap in the offline image. The static
 * release helpers walk a view tree to destroy and detach ad views.
 */
package com.evrerel.adsinf;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrerel.adsinf.google.ads.GoogleBannerAds;
import com.evrerel.adsinf.publisher.DefaultPublisher;
import com.evrerel.adsinf.publisher.IPublisher;
import com.evrerel.adsinf.tracking.IAdTracker;
import com.evrerel.adsinf.tracking.IAdTrackerProvider;
import com.evrerel.adsinf.util.LogUtil;
import com.evrerel.adsinf.util.ReachabilityUtil;
import com.evrerel.adsinf.util.UIUtil;

import java.util.List;

public class BannerAds {

    private static final String TAG = "BannerAds";

    /**
     * View tag key under which the spinner is stored on the ad container, so removeProgressBar can
     * find the same instance that addProgressBar created.
     */
    private static final int PROGRESS_TAG_KEY = R.id.progress_spinner_bar;

    /**
     * The constructor treats a null provider the same as Google.
     */
    public enum AdProvider {
        Google
    }

    /**
     * Marker type with no members, handed to the Google delegate as given.
     */
    public interface AdClientDataManager {
    }

    private Context context;
    private AdDimension adSize;
    /**
     * Candidate sizes. When adSize is null, reserveAdSpaceInAdContainer reserves the largest width
     * and the largest height found among them.
     */
    private List<AdDimension> adSizesList;
    private String adUnitId;
    private String adKey;
    private String adKeyPrepend;
    private AdRequestTargets adRequestTargets;
    private IPublisher publisher;
    /**
     * When true, getAdView skips the offline check and always takes the online path.
     */
    private boolean inInitState;
    /**
     * Drawable for the offline placeholder; zero or a negative value selects the bundled default.
     */
    private int offlineViewResId;
    private IAdTracker adTracker;
    private AdStatusListener adStatusListener;
    private AdProvider adProvider;
    private boolean showLabel;
    private AdClientDataManager adClientDataManager;
    private NetworkExtras networkExtras;

    private GoogleBannerAds googleBannerAds;

    private AdUiEventsListener adUiEventsListener;

    /**
     * Copies the builder state, then resolves the ad unit id in this order: an explicit id; else
     * the publisher's id, creating a DefaultPublisher when none was given; else one composed by
     * generateAdUnitId. The listener is created first because it is handed to the delegate below.
     */
    private BannerAds(Builder builder) {
        this.adUiEventsListener = new AdUiEventsImpl();

        context = builder.context;
        adSize = builder.adSize;
        adSizesList = builder.adSizesList;
        adUnitId = builder.adUnitId;
        adKey = builder.adKey;
        adKeyPrepend = builder.adKeyPrepend;
        adRequestTargets = builder.adRequestTargets;
        publisher = builder.publisher;
        inInitState = builder.inInitState;
        offlineViewResId = builder.offlineViewResId;
        adTracker = builder.adTracker;
        adStatusListener = builder.adStatusListener;
        adProvider = builder.adProvider;
        showLabel = builder.showLabel;
        adClientDataManager = builder.adClientDataManager;
        networkExtras = builder.networkExtras;

        if (adUnitId == null) {
            if (publisher == null) {
                publisher = new DefaultPublisher(context);
            }
            adUnitId = publisher.getAdUnitId();
            if (TextUtils.isEmpty(adUnitId)) {
                adUnitId = generateAdUnitId(publisher);
            }
        }

        // Create the specific ads instance
        if (adProvider == null || adProvider == AdProvider.Google) {
            // The delegate gets its own offline image instance; getAdView builds a separate one
            // when it finds the device offline.
            googleBannerAds = new GoogleBannerAds(context, adUnitId, adSize, adSizesList, adRequestTargets, inInitState,
                    adStatusListener, adTracker, getOfflineAdView(), adUiEventsListener, adClientDataManager, networkExtras);
        }
    }

    /**
     * Composes "/publisherId/adKey" from this object's key and prefix, falling back to the
     * publisher's key and to its phone or tablet root path. For a DefaultPublisher the key is also
     * normalised. Example on a phone, with key "ipad2/home" and prefix "root/": it becomes
     * "androidtab/home", then "root/androidtab/home", then "root/android/home", and the result is
     * "/" + publisherId + "/root/android/home".
     */
    private String generateAdUnitId(IPublisher publisher) {
        String adKey = this.adKey;
        if (TextUtils.isEmpty(adKey)) {
            adKey = publisher.getAdKey();
        }

        String adKeyPrepend = this.adKeyPrepend;
        if (TextUtils.isEmpty(adKeyPrepend)) {
            if (UIUtil.isPhone(context)) {
                adKeyPrepend = publisher.getAdKeyRootPathForMob();
            } else {
                adKeyPrepend = publisher.getAdKeyRootPathForTab();
            }
        }

        // If it's the default publisher
        if (publisher instanceof DefaultPublisher) {
            // Check whether it is for tablets
            if (adKey.startsWith("ipad2")) {
                // String.replace changes every occurrence, not only the leading one.
                adKey = adKey.replace("ipad2", "androidtab");
            }
        }

        if (!TextUtils.isEmpty(adKeyPrepend)) {
            // This prefix check keeps an already-prefixed key from getting the root path twice.
            if (!adKey.startsWith(adKeyPrepend)) {
                adKey = adKeyPrepend + adKey;
            }
        }

        if (publisher instanceof DefaultPublisher) {
            if (UIUtil.isPhone(context)) {
                // Runs after the prefix is added, so an "androidtab" segment inside the prefix is
                // rewritten too.
                adKey = adKey.replace("androidtab", "android");
            }
        }

        return String.format("/%s/%s", publisher.getPublisherId(), adKey);
    }

    /**
     * Each call wraps a fresh view. The device counts as offline only when it is not in init
     * state; the placeholder image is then wrapped and no load is issued.
     */
    public View getAdView() {
        // If offline, immediately display the placeholder ad view.
        if (!ReachabilityUtil.isConnectedOrConnecting(context) && !inInitState) {
            LogUtil.d(TAG, "No network. Showing offline add!");
            return wrapAdViewWithLabelWrapper(getOfflineAdView());
        } else {
            View pubsAddView = googleBannerAds.getAdView();
            // The view is wrapped before load. Wrapping sets the ad_container tag on the ad view,
            // which the UI events listener needs in order to find the container when it shows a
            // spinner or the offline image.
            View wrapper =  wrapAdViewWithLabelWrapper(pubsAddView);
            googleBannerAds.load(pubsAddView);
            return wrapper;
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Builds a new, centred placeholder image on each call, using the default drawable when no
     * positive resource id was set.
     */
    public View getOfflineAdView() {
        ImageView offlineAdView = new ImageView(context);
        offlineAdView.setImageResource(offlineViewResId <= 0 ? (R.drawable.bigbox_ad_background_bitmap) : offlineViewResId);
        offlineAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        offlineAdView.setLayoutParams(layoutParams);
        return offlineAdView;
    }

    /**
     * Inflates the label layout, puts the ad view into its ad_container, and tags the ad view with
     * that container. The view must not have a parent yet, since ViewGroup.addView rejects a view
     * that already has one. The label is hidden unless showLabel was set.
     */
    public View wrapAdViewWithLabelWrapper(View adView) {
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ad_label_wrapper, null, false);
        ViewGroup adContainer = wrapper.findViewById(R.id.ad_container);
        adContainer.addView(adView);
        // Set adContainer to tag so that we can access it later to show
        // the progress bar and the offline ad.
        adView.setTag(R.id.ad_container, adContainer);
        if (!showLabel) {
            View labelView = wrapper.findViewById(R.id.ad_label_view);
            if (labelView != null) {
                labelView.setVisibility(View.GONE);
            }
        }
        // Reserves the minimum size now, so the slot keeps its size while the ad is still loading.
        reserveAdSpaceInAdContainer(adContainer);
        return wrapper;
    }

    /**
     * Sets the container's minimum size from adSize, or else from the largest width and largest
     * height in adSizesList, converted from dp to pixels. Example: sizes 320x50 and 300x250
     * reserve 320x250 dp, which at density 2 is 640x500 px. Does nothing when the container is
     * null or no size is known.
     */
    public void reserveAdSpaceInAdContainer(View container) {
        if (container != null) {
            AdDimension adDimension = adSize;
            if (adDimension == null && adSizesList != null) {
                int maxWidth = Integer.MIN_VALUE;
                int maxHeight = Integer.MIN_VALUE;
                for (AdDimension ad : adSizesList) {
                    if (ad.getW() > maxWidth) {
                        maxWidth = ad.getW();
                    }

                    if (ad.getH() > maxHeight) {
                        maxHeight = ad.getH();
                    }
                }
                adDimension = new AdDimension(maxWidth, maxHeight);
            }
            if (adDimension != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // The int cast truncates fractional pixels toward zero.
                int minimumWidthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adDimension.getW(), displayMetrics);
                int minimumHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adDimension.getH(), displayMetrics);

                container.setMinimumWidth(minimumWidthInPx);
                container.setMinimumHeight(minimumHeightInPx);
            }
        }
    }

    /**
     * Walks the children from last to first, so removing one does not shift the indices still to
     * visit. Views accepted by destroyAdView are detached, other view groups are searched
     * recursively, and anything else is left in place.
     */
    public static void releaseChildViews(ViewGroup parent) {
        if (parent != null && parent.getChildCount() > 0) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View view = parent.getChildAt(i);
                if (view != null) {
                    if (destroyAdView(view)) {
                        parent.removeView(view);
                    } else if (view instanceof ViewGroup) {
                        releaseChildViews((ViewGroup) view);
                    }
                }
            }
        }
    }

    /**
     * True when the view was handled: either GoogleBannerAds.destroyAdView accepted it, or it is
     * an ImageView. Any ImageView counts, not only the offline placeholder, and none is destroyed;
     * the caller only detaches it.
     */
    public static boolean destroyAdView(View view) {
        if (GoogleBannerAds.destroyAdView(view)) {
            return true;
        } else if (view instanceof ImageView) {
            //Do nothing. It's simply a offline ad view that's meant to be reused.
            return true;
        }
        return false;
    }

    /**
     * Finds the ad's container through the R.id.ad_container tag set by
     * wrapAdViewWithLabelWrapper. Each method does nothing when that tag is absent, for example on
     * a view that was never wrapped.
     */
    private static class AdUiEventsImpl implements AdUiEventsListener {

        @Override
        public void addProgressBar(View adView) {
            Object adContainerObj = adView.getTag(R.id.ad_container);
            if (adContainerObj instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) adContainerObj;
                ProgressBar progressBar = new ProgressBar(adContainer.getContext(), null,
                        android.R.attr.progressBarStyleSmall);
                progressBar.setIndeterminate(true);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(layoutParams);
                // The spinner is tagged on the container so removeProgressBar can find this
                // instance later.
                adContainer.setTag(PROGRESS_TAG_KEY, progressBar);
                adContainer.addView(progressBar);
            }
        }

        @Override
        public void removeProgressBar(View adView) {
            Object adContainerObj = adView.getTag(R.id.ad_container);
            if (adContainerObj instanceof ViewGroup) {
                ViewGroup adContainer = (ViewGroup) adContainerObj;
                ProgressBar progressBar = (ProgressBar) adContainer.getTag(PROGRESS_TAG_KEY);
                if (progressBar != null) {
                    adContainer.removeView(progressBar);
                }
            }
        }

        @Override
        public void showOfflineAd(View adView, View offlineAdView) {
            // A view that already has a parent is left alone, since addView would throw.
            // removeAllViews clears the ad and any spinner before the placeholder goes in.
            if (offlineAdView != null && offlineAdView.getParent() == null) {
                Object adContainerObj = adView.getTag(R.id.ad_container);
                if (adContainerObj instanceof ViewGroup) {
                    ViewGroup adContainer = (ViewGroup) adContainerObj;
                    adContainer.removeAllViews();
                    adContainer.addView(offlineAdView);
                }
            }
        }
    }

    /**
     * Each setter returns this for chaining. build hands the collected values to the private
     * constructor, which fills in the default ad unit id and provider.
     */
    public static class Builder {

        private Context context;
        private AdDimension adSize;
        private List<AdDimension> adSizesList;
        private String adUnitId;
        private String adKey;
        private String adKeyPrepend;
        private AdRequestTargets adRequestTargets;
        private IPublisher publisher;
        private boolean inInitState;
        private int offlineViewResId;
        private IAdTracker adTracker;
        private AdStatusListener adStatusListener;
        private AdProvider adProvider;
        private boolean showLabel;
        private AdClientDataManager adClientDataManager;
        private NetworkExtras networkExtras;

        public Builder(Context context) {
            this.context = context;
        }

        public BannerAds build() {
            return new BannerAds(this);
        }

        /**
         * Sets the candidate size list. adSize itself stays null, so reserved space comes from the
         * list's largest width and largest height.
         */
        public Builder setAdSize(List<AdDimension> adSizes) {
            this.adSizesList = adSizes;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setAdRequestTargets(AdRequestTargets adRequestTargets) {
            this.adRequestTargets = adRequestTargets;
            return this;
        }

        public Builder setInInitState(boolean inInitState) {
            this.inInitState = inInitState;
            return this;
        }

        public Builder setOfflineViewResId(int offlineViewResId) {
            this.offlineViewResId = offlineViewResId;
            return this;
        }

        /**
         * Reads the tracker from the provider once, at this call. A null provider leaves any
         * earlier tracker in place.
         */
        public Builder setAdTrackerProvider(IAdTrackerProvider trackerProvider) {
            if (trackerProvider != null) {
                this.adTracker = trackerProvider.getAdTracker();
            }
            return this;
        }

        public Builder setAdStatusListener(AdStatusListener adStatusListener) {
            this.adStatusListener = adStatusListener;
            return this;
        }

        public Builder showLabel(boolean showLabel) {
            this.showLabel = showLabel;
            return this;
        }

        public Builder setNetworkExtras(NetworkExtras networkExtras) {
            this.networkExtras = networkExtras;
            return this;
        }
    }
}
