/*
 * Yields at most one cell, the item's bottom border, and only when the item has a bottom style
 * other than NONE. After init, bottom equals top; taking the border through next adds its height,
 * so getBottom reports where the following content starts. hasNext turns false once the border is
 * taken.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.BorderStyle;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.NoSuchElementException;

public class BottomBorderIterator extends BaseGridIterator {
  private final Item item;
  private final GridCellFactory cellFactory;
  private int left;
  private int top;
  private int width;
  private int bottom;
  private boolean hasBottomBorder;

  public BottomBorderIterator(ScreenSize screenSize, Item item, GridCellFactory cellFactory) {
    super(screenSize);
    this.item = item;
    this.cellFactory = cellFactory;

    // A null style counts as no border, like NONE.
    final BorderStyle borderBottomStyle = item.getBorderBottomStyle();
    this.hasBottomBorder = borderBottomStyle != null
        && borderBottomStyle != BorderStyle.BORDER_BOTTOM_STYLE_NONE;
  }

  @Override public int getBottom() {
    return bottom;
  }

  @Override public void init(int left, int top, int width, String id) {
    super.init(left, top, width, id);

    this.left = left;
    this.top = top;
    this.width = width;
    // Until next runs, the iterator takes up no height.
    this.bottom = top;
  }

  @Override public boolean hasNext() {
    return hasBottomBorder;
  }

  @Override public SectionLayoutView.CellInfo next() {
    if (!hasBottomBorder) {
      throw new NoSuchElementException("Item has no border or the border already has been iterated");
    }

    checkInitialized();
    // Cleared before the cell is built, so any later next call throws NoSuchElementException.
    hasBottomBorder = false;
    // Passes the base id, which already carries the class name suffix.
    final SectionLayoutView.CellInfo bottomBorder =
        cellFactory.createBottomBorder(item, left, top, width, id);
    // E.g. top 100 and a border 12 high give a bottom of 112.
    bottom += bottomBorder.getHeight();
    return bottomBorder;
  }

  @Override public void remove() {

  }
}
