/*
 * Wraps an existing gallery PagerAdapter and inserts ad pages among its image pages. It builds
 * wrappedItems by mixing placeholder Ad9AdapterItem objects into the image list. Every image
 * position is mapped back to the wrapped adapter through originList.indexOf. Ad pages are
 * inflated, bound and destroyed here, and image pages go to the wrapped adapter. lastItem is
 * shared state: getCurrentPositionCount updates it on image pages and reads it back on ad pages.
 */
package com.dorbeza.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dorbeza.R;
import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.main.paywall.util.NavigaHelper;
import com.selrator.BaseApplication;
import com.selrator.IMainApp;
import com.evrerel.adsinf.AdsConfig;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.json.NativeContent;

import java.util.ArrayList;
import java.util.List;

public class AdGalleryPagerAdapterWrapper extends PagerAdapter {
    private final List wrappedItems;
    private final List<AttachedImageItem> originList;
    private final PagerAdapter origin;
    private final LayoutInflater layoutInflater;
    private final boolean adsEnabled;
    private final int countBeforeAd;
    private final boolean isAdJustOnce;
    private final ArticleModel articleModel;
    /**
     * Counts images only, not ads. It is fixed at construction and used as the total in the slide
     * indicator.
     */
    private int itemCount;
    private Object lastItem;

    /**
     * The image list must not be empty, because lastItem is set from its first element.
     */
    public AdGalleryPagerAdapterWrapper(
        @NonNull Context context, @NonNull PagerAdapter origin,
        ArticleModel articleModel,
        @NonNull List<AttachedImageItem> originList,
        @NonNull AdsA9Config adConfig) {
        super();

        this.origin = origin;
        this.originList = originList;
        layoutInflater = LayoutInflater.from(context);
        AdsConfig adsConfig = ((AppConfig) ((IMainApp) context.getApplicationContext()).getConfigManager().getAppConfig()).getAds();

        boolean isAdFree = NavigaHelper.getInstance().isAdFree();

        // Ads are shown only if the ads config exists and is enabled, the user is not ad-free and
        // targeting is not disabled. If any check fails, the image list is used unchanged.
        adsEnabled = adsConfig != null && adsConfig.getEnabled() && !isAdFree && !((BaseApplication) context.getApplicationContext()).isTargetingDisabled();
        countBeforeAd = adConfig.getGalleryCountBeforeAd();
        isAdJustOnce = adConfig.getGalleryAdOnlyOnce();
        this.articleModel = articleModel;
        wrappedItems = wrapListWithAd(originList);
        itemCount = originList.size();
        lastItem = originList.get(0);
    }

    /**
     * Returns the same list instance, not a copy, when ads are off or countBeforeAd is zero or
     * negative.
     */
    private List wrapListWithAd(@NonNull List<AttachedImageItem> initList) {
        if (adsEnabled && countBeforeAd > 0) {
            if(isAdJustOnce) {
                List wrappedList = new ArrayList(initList);
                // One ad at index countBeforeAd. An index equal to the size appends, and a larger
                // one adds no ad, e.g. 3 images with countBeforeAd 5.
                if (countBeforeAd <= wrappedList.size()) {
                    wrappedList.add(countBeforeAd, new Ad9AdapterItem());
                }
                return wrappedList;
            } else {
                List wrappedList = new ArrayList();
                // Adds one ad after every countBeforeAd images, including after the last image
                // when the count divides evenly. Example with countBeforeAd 2: five images give I1
                // I2 Ad I3 I4 Ad I5 (7 pages), and four images end with an ad.
                for (int i = 0; i < initList.size();) {
                    wrappedList.add(initList.get(i));
                    i++;
                    if (i % countBeforeAd == 0) {
                        wrappedList.add(new Ad9AdapterItem());
                    }
                }
                return wrappedList;
            }
        } else {
            return initList;
        }
    }

    @Override
    public int getCount() {
        return wrappedItems.size();
    }

    /**
     * Returns the 0-based image index for a page. For an ad page it returns the index of the image
     * last passed to this method, so the result depends on the order of calls, not on which image
     * sits next to the ad.
     */
    public int getCurrentPositionCount(int position) {
        if(wrappedItems.get(position) instanceof Ad9AdapterItem){
            return originList.indexOf(this.lastItem);
        } else{
            Object currentItem = wrappedItems.get(position);
            this.lastItem = currentItem;
            return originList.indexOf(currentItem);
        }

    }

    public int getItemCount(){
        return this.itemCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return origin.isViewFromObject(view, o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        return isAnAd(position) ? getAdView(viewGroup) : getImageView(viewGroup, position);
    }

    private Object getImageView(@NonNull ViewGroup viewGroup, int position) {
        Object item = wrappedItems.get(position);
        // Converts the page index, which counts ads, into the wrapped adapter's index, which
        // counts only images.
        int originalAdapterPosition = originList.indexOf(item);
        return origin.instantiateItem(viewGroup, originalAdapterPosition);
    }

    private Object getAdView(@NonNull ViewGroup viewGroup) {
        AdGalleryView adView = (AdGalleryView)layoutInflater.inflate(R.layout.gallery_ad_big_box, viewGroup, false);
        viewGroup.addView(adView);

        // Falls back to an empty page URL when the article source is not NativeContent.
        String pageUrl = "";
        Object source = articleModel.getSource();
        if (source instanceof NativeContent) {
            pageUrl = ((NativeContent) source).getContentUrl();
        }
        AdGalleryViewInfo adInfo = new AdGalleryViewInfo(this.articleModel.getAdKey(), pageUrl);
        adView.bind(adInfo);
        return adView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // Ad views were added to the container by getAdView, so they are unbound and removed here.
        // Every other page goes back to the wrapped adapter with its image index.
        if (view instanceof AdView) {
            ((AdView) view).unbind();
            container.removeView(view);
        } else {
            Object item = wrappedItems.get(position);
            int originalAdapterPosition = originList.indexOf(item);
            origin.destroyItem(container, originalAdapterPosition, object);
        }
    }

    public boolean isAnAd(int position) {
        return wrappedItems.get(position) instanceof Ad9AdapterItem;
    }

    private boolean isAPhoto(int position) {
        return wrappedItems.get(position) instanceof AttachedImageItem;
    }

    public int getSlideCountBetweenAds() {
        return countBeforeAd;
    }
    class Ad9AdapterItem {
    }

}
