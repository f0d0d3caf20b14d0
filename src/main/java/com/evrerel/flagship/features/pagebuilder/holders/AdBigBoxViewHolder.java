/*
 * Binds an ad slot by passing the first entry of a Feature to the wrapped AdView, together with
 * the night-mode flag, the phone flag and the holder's init state. Unbind clears the item view's
 * click listener and then unbinds the ad view.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.pagebuilder.AdView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;

import java.util.List;

public class AdBigBoxViewHolder extends SectionLayoutView.VH {

    /**
     * The holder's item view is this ad view's own View, so the holder and the ad share one View
     * for the holder's lifetime.
     */
    @NonNull private final AdView adView;

    public AdBigBoxViewHolder(@NonNull AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    public View getItemView() {
        return adView.getView();
    }

    @Override protected void bind(Item item, int position) {
        // Night mode is read before the base bind runs, while the phone flag is read from the
        // environment again after it.
        final SectionLayoutView.Environment environment = getEnvironment();
        final boolean isNightModeEnabled = environment.isNightModeEnabled();

        super.bind(item, position);


        // Any other item type returns after the base bind, and no call is made to the ad view.
        if (!(item instanceof Feature)) {
            return;
        }
        final List<BaseFeatureItem> items = ((Feature) item).getItems();

        // With an empty list the ad view is not bound; only the first entry is ever used, and any
        // later entries are ignored.
        if (items.size() > 0) {
            final BaseFeatureItem baseFeatureItem = items.get(0);

            adView.bind(baseFeatureItem, isNightModeEnabled, getEnvironment().isPhone(), isInInitState());
        }
    }

    @Override public void unbind() {
        super.unbind();
        itemView.setOnClickListener(null);
        adView.unbind();
    }
}
