/*
 * Lays out a column's items in rows of ModelHelper.MAX_WIDTH_IN_UNITS units, starting a new row
 * when an item does not fit in the units left. Plain features become single cells. Story lists and
 * nested columns become child iterators, which are drained through currentColumnIterator before
 * the next item is read. Bottom borders for plain features are queued per row and emitted after
 * the row is full. rowBottom tracks the lowest cell edge, and newRow turns it into the top of the
 * next row. getBottom reports that value.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PopupItem;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.model.StoryList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ColumnItemIterator extends BaseGridIterator {

    /**
     * Only the filtered items, consumed one at a time by next.
     */
    private final Iterator<Item> iterator;
    private final GridCellFactory cellFactory;
    /**
     * Border iterators for the current row, already initialized under their cells; cleared by
     * newRow.
     */
    private LinkedList<GridIterator> borderBottomIteratorList;
    private Iterator<GridIterator> borderBottomIteratorListIterator;
    private GridIterator currentColumnIterator;
    /**
     * Top of the current row; after the last row this is the bottom of the whole column.
     */
    private int bottom;
    /**
     * Lowest cell bottom seen so far, including border cells.
     */
    private int rowBottom;
    /**
     * Units already used in the current row, from 0 to MAX_WIDTH_IN_UNITS.
     */
    private int rowLeftIdx = 0;
    private int rowCount = 0;
    /**
     * Pixel x offsets of each unit boundary across the width given to init.
     */
    private int[] gridBorders;
    private boolean ignoreLastBorder = false;

    public ColumnItemIterator(ScreenSize screenSize, GridCellFactory cellFactory, Column column) {
        super(screenSize);
        this.cellFactory = cellFactory;
        this.borderBottomIteratorList = new LinkedList<>();
        List<Item> items = column.getItems();
        // Only Feature items that are not PopupItem and have a positive width are kept, so hidden
        // or zero-width items never take grid space.
        List<Item> validItems = new ArrayList<>(items.size());
        for (Item item : items) {
            if ((item instanceof Feature) && !(item instanceof PopupItem) &&
                    getItemWidthInUnits(item) > 0) {
                validItems.add(item);
            }
        }
        iterator = validItems.iterator();
    }

    @Override
    public void init(int left, int top, int width, String path) {
        super.init(left, top, width, path);
        // Setting rowBottom before newRow makes the first row's top equal to the given top; newRow
        // also sets rowCount to 1.
        this.rowBottom = top;
        this.gridBorders = ModelHelper.getGridBorders(width, ModelHelper.MAX_WIDTH_IN_UNITS);
        newRow();
    }

    @Override
    public int getBottom() {
        checkInitialized();
        return bottom;
    }

    @Override
    public boolean hasNext() {
        // A pending child iterator, such as a story list, a nested column or a queued border, must
        // finish before the next item is read.
        if (currentColumnIterator != null) {
            return currentColumnIterator.hasNext();
        } else {
            return iterator.hasNext();
        }
    }


    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();

        SectionLayoutView.CellInfo cellInfo = null;
        if (currentColumnIterator == null) {
            Item item = iterator.next();

            int itemWidthInUnits = getItemWidthInUnits(item);
            // An item that would overflow the row starts a new row. For example, with M units,
            // rowLeftIdx at M-2 and an item of 3 units gives -1, so the item starts at unit 0 of
            // the next row.
            if (ModelHelper.MAX_WIDTH_IN_UNITS - rowLeftIdx - itemWidthInUnits < 0) {
                newRow();
            }

            if (item instanceof StoryList) {
                currentColumnIterator = new StoryListIterator(screenSize, (StoryList) item, cellFactory);
                int segmentWidth = getSegmentWidth(rowLeftIdx, itemWidthInUnits);
                // Child iterators are placed at the current row's top, and their paths are made
                // unique by unit index and row number.
                currentColumnIterator.init(left + gridBorders[rowLeftIdx], bottom, segmentWidth, id + "/" + rowLeftIdx + "/" + rowCount);
                cellInfo = currentColumnIterator.next();
                if (!currentColumnIterator.hasNext()) {
                    currentColumnIterator = null;
                }
            } else if (item instanceof Feature) {
                int segmentWidth = getSegmentWidth(rowLeftIdx, itemWidthInUnits);
                cellInfo = cellFactory.createCell(item, left + gridBorders[rowLeftIdx], bottom,
                        segmentWidth, id + "/" + rowLeftIdx + "/" + rowCount);
                // The last item's border is skipped only when this column drops its last border.
                // The border is queued at the cell's left, bottom and width, and only if it emits
                // anything.
                if(iterator.hasNext() || !ignoreLastBorder){
                    GridIterator gridIterator = new BottomBorderIterator(screenSize, item, cellFactory);
                    if (gridIterator.hasNext()) {
                        gridIterator.init(cellInfo.getLeft(), cellInfo.getBottom(), cellInfo.getWidth(),
                                id + "/" + rowLeftIdx + "/" + rowCount);
                        borderBottomIteratorList.add(gridIterator);
                    }
                }
            } else if (item instanceof Column) {
                ColumnItemIterator columnItemIterator = new ColumnItemIterator(screenSize, cellFactory, (Column) item);
                // A nested column drops its last border only when it is the last item here and
                // this column drops its own.
                columnItemIterator.setIgnoreLastBorder(!iterator.hasNext() && ignoreLastBorder);
                currentColumnIterator = columnItemIterator;
                int segmentWidth = getSegmentWidth(rowLeftIdx, itemWidthInUnits);
                currentColumnIterator.init(left + gridBorders[rowLeftIdx], bottom, segmentWidth, id + "/" + rowLeftIdx + "/" + rowCount);
                cellInfo = currentColumnIterator.next();
                if (!currentColumnIterator.hasNext()) {
                    currentColumnIterator = null;
                }
            }

            // Advanced after placement so the cell uses the starting unit. It can reach
            // MAX_WIDTH_IN_UNITS, which is the full-row test below.
            rowLeftIdx += itemWidthInUnits;
        } else {
            cellInfo = currentColumnIterator.next();
            if (!currentColumnIterator.hasNext()) {
                currentColumnIterator = null;
            }
        }
        // Child and border cells also push rowBottom down, so the next row starts below all of
        // them.
        if (cellInfo != null && cellInfo.getBottom() > rowBottom) {
            rowBottom = cellInfo.getBottom();
        }

        // When the row is full and borders are queued, or always for a single-item column, the
        // queued border iterators are handed to currentColumnIterator one at a time. Their cells
        // therefore come after the row's content cells.
        if ((rowLeftIdx == ModelHelper.MAX_WIDTH_IN_UNITS && !borderBottomIteratorList.isEmpty())
                || this instanceof ColumnSingleItemIterator) {
            if (borderBottomIteratorListIterator == null) {
                borderBottomIteratorListIterator = borderBottomIteratorList.iterator();
            }
            if (currentColumnIterator == null && borderBottomIteratorListIterator.hasNext()) {
                currentColumnIterator = borderBottomIteratorListIterator.next();
            }
        }

        // A new row starts only when nothing is pending and the row is full or the items have run
        // out. After the last item this moves bottom to the lowest cell.
        if (currentColumnIterator == null && (rowLeftIdx == ModelHelper.MAX_WIDTH_IN_UNITS || !iterator.hasNext())) {
            newRow();
        }
        return cellInfo;
    }

    protected int getItemWidthInUnits(Item item) {
        return ModelHelper.getItemWidthInUnits(item, screenSize);
    }

    private int getSegmentWidth(int leftIdx, int itemWidthInUnits) {
        // Pixel width between the unit boundaries. For example, leftIdx 2 with 3 units gives
        // gridBorders[5] - gridBorders[2].
        return gridBorders[leftIdx + itemWidthInUnits] - gridBorders[leftIdx];
    }

    /**
     * Resets the unit cursor and the border queue, and moves the row top down to the lowest edge
     * reached.
     */
    private void newRow() {
        rowLeftIdx = 0;
        rowCount++;
        bottom = rowBottom;
        borderBottomIteratorList.clear();
        borderBottomIteratorListIterator = null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove is not supported");
    }

    boolean isIgnoreLastBorder() {
        return ignoreLastBorder;
    }

    /**
     * Read inside next, so it affects items emitted after the call.
     */
    void setIgnoreLastBorder(boolean ignoreLastBorder) {
        this.ignoreLastBorder = ignoreLastBorder;
    }

    /**
     * Subclasses may override this; a plain column always reports true.
     */
    protected boolean shouldExtractLabel(){
        return true;
    }
}
