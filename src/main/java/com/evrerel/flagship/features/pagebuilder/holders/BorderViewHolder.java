/*
 * Shows or hides a cell border inside a row. A horizontal border takes the item's bottom border
 * style and is hidden when that style is absent. A vertical border gets no style; instead its top
 * and bottom margins come from the holder's cell info, inset by a fixed dimension when the cell
 * lines up with its parent's edge.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.view.View;
import android.view.ViewGroup;

import com.evrerel.flagship.features.pagebuilder.CellBorderView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Item;
import com.lorvalor.android.sections.R;

public class BorderViewHolder extends SectionLayoutView.VH implements StyleHolder {

    private final CellBorderView borderView;
    /**
     * Fixed at construction; it decides which of the two branches bind takes for every item.
     */
    private final boolean horizontal;
    /**
     * Pixel inset read once from resources and applied only on the vertical path.
     */
    private final int dividerMargin;

    public BorderViewHolder(View view, boolean horizontal) {
        super(view);
        this.horizontal = horizontal;
        borderView = (CellBorderView) itemView.findViewById(R.id.border_view);

        dividerMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cell_border_padding);
    }

    @Override protected void bind(Item listable, int index) {
        super.bind(listable, index);

        // A null item always hides the border; a horizontal border is also hidden when the item
        // has no bottom style.
        if (listable == null || (horizontal && (listable.getBorderBottomStyle() == null))) {
            borderView.setVisibility(View.GONE);
        } else {
            borderView.setup(horizontal ? listable.getBorderBottomStyle() : null, horizontal);
            if (!horizontal) {
                ViewGroup.LayoutParams layoutParams = borderView.getLayoutParams();
                // Margins change only when the params support them, but setLayoutParams is still
                // called either way, which asks for a new layout.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {

                    boolean alignWithParentTop = false;
                    boolean alignWithParentBottom = false;

                    // Without cell info both flags stay false, so both margins are zero. Example:
                    // a cell aligned with its parent's top only gets margins (0, inset, 0, 0).
                    if (cellInfo != null) {
                        alignWithParentTop = cellInfo.alignWithParentTop;
                        alignWithParentBottom = cellInfo.alignWithParentBottom;
                    }

                    // let's compute top/bottom margin
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, alignWithParentTop ? dividerMargin : 0,
                            0,
                            alignWithParentBottom ? dividerMargin : 0);
                }

                borderView.setLayoutParams(layoutParams);
            }
            borderView.setVisibility(View.VISIBLE);
        }
    }
}
