package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Parallel columns with vertical borders between them. Borders are emitted as extra cells that
 * grow downward in segments as the columns advance.
 */
public class ParallelBorderedGridIterator extends ParallelGridIterator {
    private final int[] borderBottoms;
    private final int[] borderOffsets;
    private final int borderWidth;
    private final Item parentItem;
    private List<SectionLayoutView.CellInfo> borders = new ArrayList<>();
    private final GridCellFactory cellFactory;
    private boolean first;
    private boolean last;

    public ParallelBorderedGridIterator(ScreenSize screenSize, GridCellFactory cellFactory, List<GridIterator> iterators,
                                        float[] weight, int borderWidth, Item parentItem) {
        super(screenSize, iterators, weight);
        this.cellFactory = cellFactory;
        float totalWeight = 0;
        for (int i = 0; i < weight.length; i++) {
            totalWeight += weight[i];
        }
        // if total weight of all the iterators equals to 1 then we need
        // (number of iterators - 1) number of vertical borders.
        int numberOfBorders = totalWeight < 1 ? iterators.size() : iterators.size() - 1;
        // With no iterators and a total weight of 1 or more, the count above would be -1.
        numberOfBorders = Math.max(0, numberOfBorders);
        borderBottoms = new int[numberOfBorders];
        borderOffsets = new int[borderBottoms.length];
        this.borderWidth = borderWidth;
        this.parentItem = parentItem;

    }


    @Override
    protected void initChildren(int left, int top, int width) {
        // Every border starts at the top edge.
        for (int i = 0; i < borderBottoms.length; i++) {
            borderBottoms[i] = top;
        }
        // Border widths are taken out of the width first, and the columns share the rest. With
        // width 1000, two columns of weight 0.5 and borderWidth 10: w is 990, each column gets
        // 495, the border sits at left+495 and the second column starts at left+505.
        int w = width - borderBottoms.length * borderWidth;
        w =  Math.max(0, w);
        List<GridIterator> iterators = getIterators();
        float[] weight = getWeights();
        int iBorder = 0;
        for (int i = 0, size = iterators.size(); i < size; i++) {
            GridIterator it = iterators.get(i);
            int wi = Math.round(w * weight[i]);
            it.init(left, top, wi, id + '/' + i);
            left += wi;
            // When weights total under 1 there is one border per column, so the last column also
            // gets a trailing border.
            if (iBorder < borderOffsets.length) {
                borderOffsets[iBorder++] = left;
            }
            left += borderWidth;
        }
    }

    @Override
    public boolean hasNext() {
        // Stays true while any border lags behind the columns, so the final border segments are
        // still emitted after all column cells.
        boolean currentHasNext = super.hasNext() || hasNextBorder();
        if (!currentHasNext) {
            releaseBorders();
        }
        return  currentHasNext;
    }

    /**
     * Alignment flags are set only once everything is emitted, when the final bottom is known.
     * Clearing the list makes repeated calls no-ops.
     */
    private void releaseBorders() {
        for (SectionLayoutView.CellInfo border : borders) {
            border.alignWithParentTop = top == border.getTop() && first;
            border.alignWithParentBottom = super.getBottom() == border.getBottom() && last;
        }
        borders.clear();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        // Any pending border segment is returned before the next column cell.
        SectionLayoutView.CellInfo nextBorder = getNextBorder();
        return nextBorder == null ? super.next() : nextBorder;
    }

    @Override
    public int getBottom() {
        // The smallest unfinished bottom among borders and columns. With no borders, only the
        // columns count.
        int bottom = Integer.MAX_VALUE;
        for (int i = 0; i < borderBottoms.length; i++) {
            bottom = bottom < borderBottoms[i] ? bottom : borderBottoms[i];
        }
        bottom = Math.min(super.getBottom(), bottom);
        return bottom;
    }

    private boolean hasNextBorder() {
        int b = super.getBottom();
        for (int i = 0; i < borderBottoms.length; ++i) {
            if (borderBottoms[i] < b) {
                return true;
            }
        }
        return false;
    }

    private SectionLayoutView.CellInfo getNextBorder() {
        int b = super.getBottom();
        for (int i = 0; i < borderBottoms.length; ++i) {
            int bb = borderBottoms[i];
            if (bb < b) {
                // A segment spans from where the previous one ended down to the columns' current
                // bottom, and that point becomes the border's next start.
                SectionLayoutView.CellInfo ci = cellFactory.createVerticalBorder(parentItem, borderOffsets[i], bb, borderWidth, b - bb, id + '/' + i + "/verticalborder");
                borderBottoms[i] = b;
                borders.add(ci);
                return ci;
            }
        }
        return null;
    }


    /**
     * indicate if that vertical iterator is first vertical iterator.
     * For example if there are 3 iterators, and 2 of them represent sections,
     * then they are both returns true for `isFirst`
     * @param first set to true if it's first iterator or false otherwise.
     */
    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * indicate if that vertical iterator is first vertical iterator.
     * For example if there are 3 iterators, and 2 of them represent sections,
     * then they are both returns true for `isFirst`.
     * @return true if it's first iterator or false otherwise.
     */
    public boolean isFirst() {
        return first;
    }

    /**
     * indicate if that vertical iterator is last vertical iterator.
     * For example if there are 3 iterators, and 2 of them represent sections,
     * then they are both returns true for `isLast`
     * @param last set to true if it's last iterator or false otherwise.
     */
    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * indicate if that vertical iterator is last vertical iterator.
     * For example if there are 3 iterators, and 2 of them represent sections,
     * then they are both returns true for `isLast`.
     * @return true if it's last iterator or false otherwise.
     */
    public boolean isLast() {
        return last;
    }
}
