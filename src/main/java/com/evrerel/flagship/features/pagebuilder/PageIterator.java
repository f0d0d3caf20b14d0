/*
 * Builds the cell iterator for a whole page from a RegionsContainer and passes every call through
 * to it. The constructor picks a phone or tablet layout, each a SequenceGridIterator over region
 * grids made by GridHelper, and drops regions that are null. The inner iterator is positioned only
 * on the first hasNext or next, using the left, top, width and id this iterator got from init.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageIterator extends BaseGridIterator {
    private final GridIterator mainIterator;
    private final GridCellFactory cellFactory;

    protected PageIterator(ScreenSize screenSize, RegionsContainer regionsContainer, GridCellFactory cellFactory, boolean phone) {
        super(screenSize);
        this.cellFactory = cellFactory;
        mainIterator = phone ?
                initPhonePageIterator(regionsContainer):
                initTabletPageIterator(regionsContainer);
    }

    /**
     * Tablet order is top, then main and right rail as one group so they can share a row side by
     * side, then bottom.
     */
    private GridIterator initTabletPageIterator(RegionsContainer regionsContainer) {
        List<GridIterator> iterators = new LinkedList<>();
        GridIterator iterator = initRegionGroupIterator(regionsContainer.getTopRegion());
        if (iterator != null) {
            iterators.add(iterator);
        }
        iterator = initRegionGroupIterator(regionsContainer.getMainRegion(), regionsContainer.getRightRail());
        if (iterator != null) {
            iterators.add(iterator);
        }
        iterator = initRegionGroupIterator(regionsContainer.getBottomRegion());
        if (iterator != null) {
            iterators.add(iterator);
        }
        return new SequenceGridIterator(screenSize, iterators);
    }

    /**
     * Phone order stacks the regions one after another, with the right rail moved below the bottom
     * region.
     */
    private GridIterator initPhonePageIterator(RegionsContainer regionsContainer) {
        List<GridIterator> iterators = new LinkedList<>();
        GridIterator iterator = initRegionGroupIterator(regionsContainer.getTopRegion());
        if (iterator != null) {
            iterators.add(iterator);
        }
        iterator = initRegionGroupIterator(regionsContainer.getMainRegion());
        if (iterator != null) {
            iterators.add(iterator);
        }
        iterator = initRegionGroupIterator(regionsContainer.getBottomRegion());
        if (iterator != null) {
            iterators.add(iterator);
        }
        iterator = initRegionGroupIterator(regionsContainer.getRightRail());
        if (iterator != null) {
            iterators.add(iterator);
        }
        return new SequenceGridIterator(screenSize, iterators);
    }

    /**
     * Returns null for no group or a single null region, and a plain region grid for one region.
     * Otherwise regions are packed left to right into rows: each region's width in units is
     * subtracted from the remaining row width, and a region wider than what is left closes the
     * current row and starts a new one. For example, regions taking two thirds and one third of
     * MAX_WIDTH_IN_UNITS share one row with weights of about 0.67 and 0.33, while two regions each
     * over half go into separate rows.
     */
    private GridIterator initRegionGroupIterator(Region... regionsGroup) {
        if (regionsGroup == null) {
            return null;
        }
        if (regionsGroup.length == 1 && regionsGroup[0] == null) {
            return null;
        }
        if (regionsGroup.length == 1) {
            return initRegionIterator(regionsGroup[0]);
        }
        List<GridIterator> iterators = new LinkedList<>();
        List<GridIterator> iteratorsCurrentRow = new ArrayList<>(regionsGroup.length);
        float[] weights = new float[regionsGroup.length];
        int maxWidth = ModelHelper.MAX_WIDTH_IN_UNITS;
        int iCurr = 0;
        for (Region region : regionsGroup) {
            // Null regions are skipped without using a weight slot, so weights are packed by
            // position among the non-null regions.
            if (region == null) {
                continue;
            }
            int width = ModelHelper.getItemWidthInUnits(region, screenSize);
            weights[iCurr] = (float)width / ModelHelper.MAX_WIDTH_IN_UNITS;
            iCurr++;
            if (maxWidth < width) {
                // A closed row of one region is added as is; a row of several becomes a
                // ParallelGridIterator laid out side by side.
                if(iteratorsCurrentRow.size() == 1) {
                    iterators.add(iteratorsCurrentRow.get(0));
                } else if(iteratorsCurrentRow.size() > 1) {
                    float[] rw = new float[iteratorsCurrentRow.size()];
                    System.arraycopy(weights, iCurr - iteratorsCurrentRow.size(), rw, 0, iteratorsCurrentRow.size());
                    iterators.add(new ParallelGridIterator(screenSize, new LinkedList<>(iteratorsCurrentRow), rw));
                }
                iteratorsCurrentRow.clear();
                maxWidth = ModelHelper.MAX_WIDTH_IN_UNITS;
            }
            iteratorsCurrentRow.add(initRegionIterator(region));
            maxWidth -= width;
        }
        // Flushes the last row, whose weights are the final entries written to weights.
        if(iteratorsCurrentRow.size() == 1) {
            iterators.add(iteratorsCurrentRow.get(0));
        } else if(iteratorsCurrentRow.size() > 1) {
            float[] rw = new float[iteratorsCurrentRow.size()];
            System.arraycopy(weights, iCurr - iteratorsCurrentRow.size(), rw, 0, iteratorsCurrentRow.size());
            iterators.add(new ParallelGridIterator(screenSize, new LinkedList<>(iteratorsCurrentRow), rw));
        }
        // A single row is returned directly rather than wrapped in a one-element sequence; if
        // every region was null the sequence is empty.
        return iterators.size() == 1 ? iterators.get(0) : new SequenceGridIterator(screenSize, iterators);
    }

    private GridIterator initRegionIterator(Region region) {
        return GridHelper.makeGrid(ModelHelper.MAX_WIDTH_IN_UNITS, region, screenSize, cellFactory, false);
    }

    @Override
    public int getBottom() {
        return mainIterator.getBottom();
    }

    @Override
    public boolean hasNext() {
        // Lays the page out from the position and id given to this iterator's init.
        if (!mainIterator.isInitialized()) {
            mainIterator.init(left, top, width, id);
        }
        return mainIterator.hasNext();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        // Unlike hasNext, next checks that init was called before delegating.
        checkInitialized();
        if (!mainIterator.isInitialized()) {
            mainIterator.init(left, top, width, id);
        }
        return mainIterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("remove is not supported");
    }
}
