/*
 * Turns a container's items into a grid iterator by packing them into rows of gridWidth units.
 * Each item becomes a column, chain or single-item iterator, and a label iterator is placed in
 * front of it when it has a label. Each closed row becomes either a lone iterator or a parallel
 * iterator with per-item width fractions, and the rows are chained in a SequenceGridIterator. The
 * first and last bordered rows are flagged so their outer rules can be handled.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.Column;
import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class GridHelper {

    /**
     * ignoreLastBorder applies only to entries in the final row.
     */
    static GridIterator makeGrid(int gridWidth, Container container, ScreenSize screenSize, GridCellFactory factory, boolean ignoreLastBorder) {
        List<Item> items = container.getItems();

        // An empty item list gives an EmptyGridIterator; an all-improper list gives an empty
        // SequenceGridIterator.
        if (items.isEmpty()) {
            return new EmptyGridIterator(screenSize);
        }

        List<GridIterator> parts = new LinkedList<>();
        List<GridIterator> row = new LinkedList<>();
        // Indexed by j, which counts only proper items, so the current row's widths are always the
        // last row.size() entries written.
        float[] elementWidths = new float[items.size()];
        int remainingWidth = gridWidth;

        int j = 0;
        int i = 0;
        // i counts every item, skipped ones included, so i equals this only on the list's final
        // item; if that item is improper, no iterator is marked.
        final int lastItemIndex = items.size();
        Iterator<Item> itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            Item item = itemIterator.next();
            i++;

            if (!isProperItem(item)) {
                continue;
            }

            int widthInUnits = ModelHelper.getItemWidthInUnits(item, screenSize);
            // The item does not fit, so the current row is closed first. For example, with
            // gridWidth 12 and items of 8 and 6 units, 4 units remain after the first item, 6 > 4,
            // and the row holding only the 8-unit item becomes a parallel iterator.
            if (widthInUnits > remainingWidth) {
                int rowsCount = row.size();
                // TODO verify this check
                if (rowsCount == 1 && remainingWidth == 0) {
                    // A lone item that fills the row exactly needs no parallel wrapper.
                    parts.add(row.get(0));
                } else {
                    float[] eWidth = new float[rowsCount];
                    System.arraycopy(elementWidths, j - rowsCount, eWidth, 0, rowsCount);
                    parts.add(createParallelGridIterator(screenSize, factory, row, eWidth, container));
                }
                row.clear();
                remainingWidth = gridWidth;
            }
            // Applied after any row reset, so the new item's width is taken from the fresh row.
            remainingWidth -= widthInUnits;

            LabelIterator labelIterator = LabelIterator.fromItem(item, factory, screenSize);
            GridIterator gridIterator = createItemIterator(item, factory, screenSize);

            // The final item, when it is a single-item column, always drops its last border,
            // whatever ignoreLastBorder says.
            if(i==lastItemIndex){
                if(gridIterator instanceof ColumnSingleItemIterator){
                    ((ColumnItemIterator) gridIterator).setIgnoreLastBorder(true);
                }
            }

            // The label is emitted before the item inside the same row slot, so both share the
            // slot's width.
            if (labelIterator != null) {
                row.add(new SequenceGridIterator(screenSize, Arrays.asList(new GridIterator[]{labelIterator, gridIterator})));
            } else {
                row.add(gridIterator);
            }

            // A fraction of MAX_WIDTH_IN_UNITS, not of gridWidth; an item taking half the maximum
            // units gives 0.5.
            elementWidths[j++] = (float) widthInUnits / ModelHelper.MAX_WIDTH_IN_UNITS;
        }

        // Only the unfinished last row is visited. Entries wrapped with a label are
        // SequenceGridIterators and match neither type.
        if(ignoreLastBorder){
            for (GridIterator it : row) {
                if(it instanceof ColumnItemIterator){
                    ((ColumnItemIterator)it).setIgnoreLastBorder(true);
                } else if(it instanceof ChainIterator){
                    ((ChainIterator)it).setIgnoreLastBorder(true);
                }
            }
        }

        // Closes the final row by the same rule as inside the loop.
        if (row.size() == 1 && remainingWidth == 0) {
            parts.add(row.get(0));
        } else if (row.size() > 0) {
            int rowsCount = row.size();
            float[] eWidth = new float[rowsCount];
            System.arraycopy(elementWidths, j - rowsCount, eWidth, 0, rowsCount);
            parts.add(createParallelGridIterator(screenSize, factory, row, eWidth, container));
        }

        // grid with single item is not necessary
        if (parts.size() == 1) {
            // A single bordered row is both the first and the last.
            GridIterator iterator = parts.get(0);
            if (iterator instanceof ParallelBorderedGridIterator) {
                ParallelBorderedGridIterator borderedIterator = (ParallelBorderedGridIterator) iterator;
                borderedIterator.setFirst(true);
                borderedIterator.setLast(true);
            }
            return parts.get(0);
        }

        // Only the outermost rows are flagged, so the rows in between keep their default state.
        if(!parts.isEmpty()){
            GridIterator firstPart = parts.get(0);
            if(firstPart instanceof ParallelBorderedGridIterator){
                ((ParallelBorderedGridIterator)firstPart).setFirst(true);
            }
            GridIterator lastPart = parts.get(parts.size()-1);
            if(lastPart instanceof ParallelBorderedGridIterator){
                ((ParallelBorderedGridIterator)lastPart).setLast(true);
            }
        }

        return new SequenceGridIterator(screenSize, parts);
    }

    /**
     * Anything that is neither a Column nor a Chain, which after isProperItem means a Feature, is
     * laid out alone at full width.
     */
    private static GridIterator createItemIterator(Item item, GridCellFactory factory, ScreenSize screenSize) {
        GridIterator gridIterator;
        if (item instanceof Column) {
            gridIterator = new ColumnItemIterator(screenSize, factory, (Column) item);
        } else if (item instanceof Chain) {
            gridIterator = new ChainIterator(screenSize, factory, (Chain) item);
        } else {
            gridIterator = new ColumnSingleItemIterator(screenSize, factory, item);
        }
        return gridIterator;
    }

    private static boolean isProperItem(Item item) {
        return item instanceof Feature || item instanceof Chain || item instanceof Column;
    }

    private static ParallelGridIterator createParallelGridIterator(ScreenSize screenSize,
                                                                   GridCellFactory factory,
                                                                   List<GridIterator> row,
                                                                   float[] eWidth, Item container) {
        // The row is copied because the caller clears and reuses the same list for the next row. A
        // vertical rule in the container selects the bordered variant with the factory's rule
        // width.
        return container.getIncludeVerticalRule() ?
                new ParallelBorderedGridIterator(screenSize, factory, new LinkedList<>(row), eWidth,
                        factory.getVerticalBorderWidth(), container) :
                new ParallelGridIterator(screenSize, new LinkedList<>(row), eWidth);
    }

}
