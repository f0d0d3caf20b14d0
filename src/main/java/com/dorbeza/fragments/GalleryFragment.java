/*
 * A gallery screen that replaces the base photo adapter with AdGalleryPagerAdapterWrapper once the
 * article loads. It then opens the page of the requested image, shifting it past any ads that come
 * before it. It shows an "n/total" indicator that is blank on ad pages, and it forwards photo
 * changes, UI toggles and clicks to the host callbacks.
 */
package com.dorbeza.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.dorbeza.config.AdsA9Config;
import com.dorbeza.config.AppConfig;
import com.dorbeza.mainapp.LatMainNavigation;
import com.selrator.IMainApp;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AttachedImageItem;
import com.evrerel.flagship.features.photos.GalleryBaseFragment;

import java.util.List;

public class GalleryFragment extends GalleryBaseFragment implements GalleryBaseFragment.GalleryFragmentCallbacks {

    public static GalleryFragment create(String galleryUrl) {
        return create(galleryUrl, null);
    }

    public static GalleryFragment create(String galleryUrl, String imageUrl) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(galleryUrlParam, galleryUrl);
        args.putString(selectedImageUrlParam, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private AdGalleryPagerAdapterWrapper adsAdapter;
    private LatMainNavigation mMainNavigation = new LatMainNavigation();

    @Override
    protected void updateIndicator(int position) {
        // The adapter is null until galleryLoaded runs, so an earlier call leaves the indicator
        // text unchanged.
        if (getAdapter() != null) {
            dots.setText(getSlideIndicatorText(position));
        }
    }

    /**
     * Example: pages I1 I2 Ad I3 I4 Ad I5 and page 4 give image index 3, so the text is "4/5".
     */
    private String getSlideIndicatorText(int position) {
        String text;
        if (getAdapter().isAnAd(position))  //Means if is in an ad position, do not display the photo index
            text = "";
        else
            text = getAdapter().getCurrentPositionCount(position) + 1
                    + "/"
                    + getAdapter().getItemCount();

        return text;
    }

    private AdsA9Config getAdsA9() {
        return ((AppConfig) ((IMainApp) getActivity().getApplication()).getConfigManager().getAppConfig()).getAdsA9();
    }

    private AdGalleryPagerAdapterWrapper getAdapter() {
        return adsAdapter;
    }

    @Override
    protected void galleryLoaded(ArticleModel articleModel) {
        super.galleryLoaded(articleModel);

        List<AttachedImageItem> images = articleModel.getImages();
        PagerAdapter adapter = photoPager.getAdapter();


        // The wrapper takes over the base adapter, so galleryLoaded must run its super call first
        // to have the pager's adapter in place.
        adsAdapter = new AdGalleryPagerAdapterWrapper(getActivity(), adapter, articleModel, images, getAdsA9());
        photoPager.setAdapter(adsAdapter);


        // Stays 0 when no image URL was requested or none matches, so the pager stays on the first
        // page.
        int position = 0;
        for (int counter = 0; counter < images.size(); counter++) {
            if (mSelectedImageUrl != null) {
                       AttachedImageItem image = images.get(counter);
                       if (mSelectedImageUrl.equals(image.getSurfaceUrl())) {
                           // Shift the position by the ad pages the adapter placed before the selected image
                           position = counter;
                           // The loop bound grows as position grows, so ads before the shifted
                           // page are also counted. Example: countBeforeAd 2 and the 4th image
                           // (counter 3) starts at position 3. The ad at page 2 moves it to 4,
                           // page 4 is an image, and the loop ends with page 4.
                           for (int page = 0; page <= position; page++) if (adsAdapter.isAnAd(page)) position++;
                           photoPager.setCurrentItem(position);
                          break;
                       }
                       mMainNavigation.onGalleryLoaded(articleModel);
            }
        }

        if (mCallbacks != null) {
            mCallbacks.onGalleryLoaded(articleModel);
        }

        updateIndicator(position);
    }

    @Override
    public void onPhotoChanged(int currentItem, ArticleModel articleModel) {
        mMainNavigation.onPhotoChanged(currentItem, articleModel);
        if (mCallbacks != null) {
            mCallbacks.onPhotoChanged(currentItem, articleModel);
        }
    }

    @Override
    public void onToggleUi(boolean isShown) {
        if (mCallbacks != null) {
            mCallbacks.onToggleUi(isShown);
        }
    }

    /**
     * Forwards clicks to the attached callbacks.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        if (mCallbacks != null) {
            mCallbacks.onClick(view);
        }
    }


	@Override
	public void onGalleryLoaded(ArticleModel model) {
		return;
	}
}
