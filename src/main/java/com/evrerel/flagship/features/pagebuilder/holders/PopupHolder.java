/*
 * Base holder for popup-style cells: each bind attaches a listener to the close view that reports
 * the bound item to the environment's onPopupClicked. Subclasses must call super.bind for the
 * close button to respond.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.lorvalor.android.sections.R;

public abstract class PopupHolder extends SectionLayoutView.VH {
    private final View closeView;

    protected PopupHolder(View itemView) {
        super(itemView);
        // Looked up once; the layout must contain R.id.close or bind throws NullPointerException.
        closeView = itemView.findViewById(R.id.close);
    }

    @Override
    protected void bind(Item item, int position) {
        super.bind(item, position);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                SectionLayoutView.Environment environment = getEnvironment();
                if (null != environment) {
                    environment.onPopupClicked(item);
                }
            }
        });
    }
}
