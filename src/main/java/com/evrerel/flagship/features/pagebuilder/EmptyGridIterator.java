/*
 * A grid iterator that yields no cells and has zero height, used for containers with no items.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.NoSuchElementException;

public class EmptyGridIterator extends BaseGridIterator {

    protected EmptyGridIterator(ScreenSize screenSize) {
        super(screenSize);
    }

    @Override
    public void init(int left, int top, int width, String path) {
        super.init(left, top, width, path);
    }

    @Override
    public int getBottom() {
        // Bottom equals top, so the space it takes up is zero.
        return getTop();
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        throw new NoSuchElementException("iterator has reached the end of the sequence");
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
