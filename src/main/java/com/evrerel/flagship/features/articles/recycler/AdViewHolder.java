/*
 * Adapts an AdView to the article list: the holder's row view is the ad's own view, bind passes ad
 * info only for InlineAdItem rows, and unbind releases the ad before the base cleanup.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.view.View;

import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.models.InlineAdItem;

public class AdViewHolder extends ArticleContentViewHolder {
    private final AdView adView;

    public AdViewHolder(AdView adView) {
        super(adView.getView());
        this.adView = adView;
    }

    public View getItemView() {
        return adView.getView();
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        // The base call stores every item, InlineAdItem or not, for getItem.
        super.bind(item, position, helper);
        if (item instanceof InlineAdItem) {
            InlineAdItem inlineAdItem = (InlineAdItem) item;
            adView.bind(inlineAdItem.getAdViewInfo());
        }
    }

    @Override
    public void unbind() {
        adView.unbind();
        super.unbind();
    }
}
