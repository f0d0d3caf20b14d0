/*
 * Binds a banner row only through the base holder, then paints the whole item view black; nothing
 * else is read from the item.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.Color;
import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;

public class BannerViewHolder extends SectionLayoutView.VH {

    public BannerViewHolder(View v) {
        super(v);
    }

    @Override protected void bind(Item listable, int index) {
        super.bind(listable, index);
        itemView.setBackgroundColor(Color.BLACK);
    }
}
