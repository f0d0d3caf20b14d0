/*
 * Wraps an AdView for the section list. The holder's row view is the ad's own view, and bind
 * forwards the StoryListAd's ad item with the environment's night-mode setting. unbind releases
 * the base holder state first and then the ad.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.StoryListAd;

public class StoryListAdViewHolder extends SectionLayoutView.VH {
    private final AdView adView;

    public StoryListAdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    @Override protected void bind(Item item, int position) {
        StoryListAd story = (StoryListAd) item;
        // Binding the ad is skipped while the holder reports its init state.
        if (!isInInitState()) {
            adView.bind(story.getAdItem(), getEnvironment().isNightModeEnabled(), getEnvironment().isNightModeEnabled(), isInInitState());
        }
    }

    @Override protected void unbind() {
       super.unbind();
       adView.unbind();
    }
}
