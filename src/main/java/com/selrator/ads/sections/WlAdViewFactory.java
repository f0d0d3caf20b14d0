/*
 * Supplies the section-front framework with its ad cells: story-list and big-box requests both
 * inflate the same sf_ad_big_box layout against the container without attaching it. The AdInfo and
 * the listener given at construction are then set on the view before it is returned. A root of any
 * other type makes the cast throw ClassCastException.
 */
package com.selrator.ads.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selrator.ads.AdInfo;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.AdViewFactory;
import com.evrerel.flagship.features.pagebuilder.AdViewListener;

/**
 * Builds the section-front ad cells from the sf_ad_big_box layout, whose root is the app's
 * {@link AdBigBoxView}.
 */
public class WlAdViewFactory implements AdViewFactory {
    private final AdInfo adInfo;
    private final AdViewListener adViewListener;

    public WlAdViewFactory(Context context, AdInfo adInfo, AdViewListener adViewListener) {
        this.adInfo = adInfo;
        this.adViewListener = adViewListener;
    }

    @Override
    public AdView getAdStoryListView(ViewGroup adContainerView) {
        // Story-list slots get exactly the same cell as big-box slots.
        return getAdBigBoxVew(adContainerView);
    }

    @Override
    public AdView getAdBigBoxVew(ViewGroup adContainerView) {
        AdBigBoxView view = (AdBigBoxView) LayoutInflater.from(adContainerView.getContext())
                .inflate(R.layout.sf_ad_big_box, adContainerView, false);
        view.setAdInfo(adInfo);
        view.setAdViewListener(adViewListener);
        return view;
    }
}
