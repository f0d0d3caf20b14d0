/*
 * Lays out one item alone by wrapping it in a one-item Column and reusing ColumnItemIterator, with
 * the item's width forced to the full grid so it always fills its row. A filled row triggers the
 * border queue to drain in next.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.HomepageStoryCard;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;

public class ColumnSingleItemIterator extends ColumnItemIterator {

    private final boolean extractLabel;

    public ColumnSingleItemIterator(ScreenSize screenSize, GridCellFactory cellFactory, Item feature) {
        super(screenSize, cellFactory, makeSingleItemColumn(feature));
        // Story cards report false from shouldExtractLabel; every other item reports true.
        extractLabel =  feature instanceof HomepageStoryCard ? false : true;
    }

    private static Column makeSingleItemColumn(Item feature) {
        Column column = new Column();
        ArrayList<Item> items = new ArrayList<>();
        items.add(feature);
        column.setItems(items);
        return column;
    }

    @Override
    protected int getItemWidthInUnits(Item item) {
        // Called from the superclass constructor during filtering, so it must not depend on this
        // class's fields. The full width makes the wrapped item pass the positive-width check.
        return ModelHelper.MAX_WIDTH_IN_UNITS;
    }

    @Override
    protected boolean shouldExtractLabel() {
        return extractLabel;
    }
}
