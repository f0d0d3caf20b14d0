/*
 * Binds a tagline row whose root view is itself the TaglineView, passing on only the helper's
 * night-mode flag after the base binding.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.flagship.features.articles.recycler.TaglineView;

public class TaglineViewHolder extends ArticleContentViewHolder {

    private final TaglineView tagLineView;

    public TaglineViewHolder(View v) {
        super(v);
        // The cast assumes the inflated root is a TaglineView; any other root type throws
        // ClassCastException here.
        tagLineView = (TaglineView) v;
    }

    public void bind(Object content, int adapterIndex, RecyclerAdapterHelper helper) {
        super.bind(content, adapterIndex, helper);
        tagLineView.setNightMode(helper.isNightMode());
    }
}
