/*
 * Lays child iterators out as side-by-side columns and merges their cells into one stream. Each
 * child gets a share of the width set by its weight, and iteration always draws from the column
 * whose next cell has the smallest bottom, so cells come out roughly top to bottom across columns.
 * init must run before next, since it positions every child; subclasses reach the compacted
 * children and weights through the protected getters.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Processes iterators in parallel
 */
class ParallelGridIterator extends BaseGridIterator {
    private int currIdx;
    private final List<GridIterator> iterators;
    private final float[] weight;

    public ParallelGridIterator(ScreenSize screenSize, List<GridIterator> iterators, float[] weight) {
        super(screenSize);
        if (weight.length < iterators.size()) {
            throw new IllegalArgumentException("weight must be specified for all iterators");
        }
        for (int i = 0, size = iterators.size(); i < size; ++i) {
            if (weight[i] < 0) {
                throw new IllegalArgumentException("weight[" + i + "] is les then 0 (" + weight[i] + ")");
            }
        }
        // Null iterators are dropped and their weights shifted so weight[i] still matches
        // iterators[i]; for [A, null, B] with [0.5, 0.2, 0.3] the result is [A, B] with weights
        // starting 0.5, 0.3.
        float[] kept = weight.clone();
        this.iterators = new ArrayList<>(iterators.size());
        int src = 0;
        for (GridIterator it : iterators) {
            float w = weight[src++];
            if (it == null) {
                continue;
            }
            kept[this.iterators.size()] = w;
            this.iterators.add(it);
        }
        this.weight = kept;
        currIdx = 0;
    }

    public void init(int left, int top, int width, String id) {
        // super.init runs first because it sets the id that the child ids are built from.
        super.init(left, top, width, id);
        initChildren(left, top, width);
    }

    protected void initChildren(int left, int top, int width) {
        //TODO take relative weight into account
        for (int i = 0, size = iterators.size(); i < size; i++) {
            GridIterator it = iterators.get(i);
            // Each column is rounded on its own, so width 1000 with weights 0.67 and 0.33 gives
            // columns of 670 and 330; weights summing below 1 leave space on the right.
            int wi = Math.round(width * weight[i]);
            it.init(left, top, wi, id + '/' + i);
            left += wi;
        }
    }

    @Override
    public boolean hasNext() {
        currIdx = moveIndex(currIdx);
        return currIdx >= 0 && currIdx < iterators.size() && iterators.get(currIdx).hasNext();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();
        currIdx = moveIndex(currIdx);
        if (currIdx >= 0 && currIdx < iterators.size()) {
            return iterators.get(currIdx).next();
        }
        throw new NoSuchElementException("");
    }

    /**
     * Picks the initialized child with pending cells and the smallest bottom, ties going to the
     * lower index; if none qualifies the old index is kept.
     */
    private int moveIndex(int oldIndex) {
        if (iterators.isEmpty()) {
            return oldIndex;
        }
        int bottom = Integer.MAX_VALUE;
        int res = oldIndex;
        for (int i = 0, size = iterators.size(); i < size; ++i) {
            GridIterator iterator = iterators.get(i);
            if (iterator.hasNext() && iterator.isInitialized() && iterator.getBottom() < bottom) {
                bottom = iterator.getBottom();
                res = i;
            }
        }
        oldIndex = res;
        return oldIndex;
    }

    public int getBottom() {
        // While any child has cells left, this is the smallest of their bottoms; once all are done
        // it is the largest bottom, the depth of the tallest column.
        int hnb = Integer.MAX_VALUE;
        int nhb = Integer.MIN_VALUE;
        boolean notEmpty = false;
        for (int i = 0, size = iterators.size(); i < size; i++) {
            GridIterator child = iterators.get(i);
            if (child.hasNext()) {
                hnb = Math.min(hnb, child.getBottom());
                notEmpty = true;
            } else {
                nhb = Math.max(nhb, child.getBottom());
            }
        }
        return notEmpty ? hnb: nhb;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("deletion is not supported");
    }

    protected List<GridIterator> getIterators() {
        return iterators;
    }

    protected float[] getWeights() {
        return weight;
    }
}
