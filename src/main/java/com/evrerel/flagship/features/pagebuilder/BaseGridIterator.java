/*
 * Shared base for grid iterators: holds the screen size plus a left, top, width and id that init
 * sets exactly once. A second init throws, and getTop throws before init, so init must come first.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.ScreenSize;

public abstract class BaseGridIterator implements GridIterator {

    protected int top;
    protected int left;
    protected int width;
    protected String id;

    protected final ScreenSize screenSize;
    protected boolean isInitialized = false;

    protected BaseGridIterator(ScreenSize screenSize) {
        this.screenSize = screenSize;
    }

    @Override
    public void init(int left, int top, int width, String id) {
        if (isInitialized) {
            throw new IllegalStateException("Iterator already has been initialized");
        }

        this.width = width;
        this.top = top;
        this.left = left;
        isInitialized = true;
        // The id gains the runtime class name, e.g. "page" in a BottomBorderIterator becomes
        // "page/BottomBorderIterator".
        this.id = id + "/" + this.getClass().getSimpleName();
    }

    @Override
    public int getTop() {
        checkInitialized();
        return top;
    }

    @Override
    public int getLeft() {
        return left;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Subclasses call this before using the position so that an uninitialized iterator fails fast.
     */
    protected void checkInitialized() {
        if (!isInitialized) {
            throw new IllegalStateException("Iterator has not been initialized");
        }
    }
}
