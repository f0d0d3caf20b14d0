/*
 * Chains several grid iterators into one stream of cells stacked down the page, dropping null
 * entries. Each sub-iterator is initialized when first reached, using the shared left and width,
 * the highest bottom so far and the id plus its index, so it starts below the cells before it.
 * Both hasNext and next skip exhausted iterators, and bottom follows the largest bottom reported
 * after each cell.
 */
package com.evrerel.flagship.features.pagebuilder;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

class SequenceGridIterator extends BaseGridIterator {
    private final List<GridIterator> sequence;

    private int currIdx;
    private int bottom;

    public SequenceGridIterator(@NonNull ScreenSize screenSize, @NonNull List<GridIterator> sequence) {
        super(screenSize);
        this.sequence = new ArrayList<>(sequence.size());
        for (GridIterator gi : sequence) {
            if (gi == null)
                continue;
            this.sequence.add(gi);
        }
        this.currIdx = 0; // start with the first iterator in the sequence
    }

    /**
     * init must come before next, because the starting top becomes bottom, where the first
     * sub-iterator is placed.
     */
    @Override public void init(int left, int top, int width, String id) {
        super.init(left, top, width, id);
        this.bottom = top;
    }

    /**
     * This call has side effects: it advances currIdx past finished iterators and may initialize
     * them.
     */
    @Override public boolean hasNext() {
        int idx = currIdx;
        idx = moveIndex(idx);
        currIdx = idx;
        return currIdx < sequence.size();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        checkInitialized();

        currIdx = moveIndex(currIdx);
        if (currIdx >= sequence.size()) {
            throw new NoSuchElementException("iterator has reached the end of the sequence");
        }

        GridIterator it = sequence.get(currIdx);
        if (!it.isInitialized()) {
            // For example, id page with index 2 gives page/2; the index counts positions in the
            // list after nulls were dropped.
            it.init(left, bottom, width, id+"/"+currIdx);
        }

        SectionLayoutView.CellInfo ci = it.next();
        if (bottom < it.getBottom()) {
            bottom = it.getBottom();
        }

        return ci;
    }

    private int moveIndex(int idx) {
        while (idx < sequence.size()) {
            GridIterator it = sequence.get(idx);
            if (!it.isInitialized()) {
                it.init(left, bottom, width, id+"/"+idx);
            }
            if (it.hasNext()) break;
            idx++;
        }
        return idx;
    }

    @Override
    public int getBottom() {
        return bottom;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("deletion is not supported");
    }
}
