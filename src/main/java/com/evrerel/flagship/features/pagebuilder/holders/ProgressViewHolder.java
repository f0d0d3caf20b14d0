/*
 * Placeholder row holder that paints its item view white on every bind, whatever the item or
 * night-mode setting, and carries the StyleHolder marker.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.graphics.Color;
import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;

public class ProgressViewHolder extends SectionLayoutView.VH implements StyleHolder {
    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

    @Override protected void bind(Item item, int position) {
        super.bind(item, position);
        itemView.setBackgroundColor(Color.WHITE);
    }
}
