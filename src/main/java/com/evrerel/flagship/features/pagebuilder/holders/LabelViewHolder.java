/*
 * Shows an item's label in a CellLabelView, using the alignment from ModelHelper and the
 * night-mode flag. On click it passes the view's String tag, if it has one, to the environment as
 * the label URL.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.CellLabelView;
import com.evrerel.flagship.features.pagebuilder.ModelHelper;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Label;

public class LabelViewHolder extends SectionLayoutView.VH implements StyleHolder {

    private final CellLabelView labelView;

    public LabelViewHolder(View view) {
        super(view);
        // The whole item view is cast, so the root of the layout must be a CellLabelView.
        labelView = (CellLabelView) view;
    }

    @Override protected void bind(Item listable, int index) {
        super.bind(listable, index);
        // The item must not be null, since there is no check before it is used here.
        Label label = listable.getLabel();
        labelView.setLabel(label, ModelHelper.getItemAlignment(listable), getEnvironment().isNightModeEnabled());
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String urlString = null;
                // A missing tag, or one that is not a String, sends null as the URL.
                if (view.getTag() instanceof String) {
                    urlString = view.getTag().toString();
                }
                getEnvironment().onLabelClicked(urlString, null);

            }
        });

    }
}
