/*
 * Creates the positioned cells for items, vertical rules between columns, bottom borders and
 * labels, and reports how wide a vertical rule is.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Item;

interface GridCellFactory {
    SectionLayoutView.CellInfo createCell(Item item, int left, int top, int width, String path);
    SectionLayoutView.CellInfo createVerticalBorder(Item toLeftOf, int left, int top, int lastCount, int width, String cellPath);
    SectionLayoutView.CellInfo createBottomBorder(Item item, int left, int top, int width, String path);
    SectionLayoutView.CellInfo createLabel(Item item, int left, int top, int width, String path);
    int getVerticalBorderWidth();
}
