package com.evrerel.flagship.features.pagebuilder;

import java.util.Iterator;

/**
 * Iterator which knows about grid geometry. Iterates through grid positions.
 */
interface GridIterator extends Iterator<SectionLayoutView.CellInfo> {
    /**
     * Sets the pixel position, the width and the path prefix. Implementations check that it was
     * called before next.
     */
    void init(int left, int top, int width, String path);
    int getLeft ();
    int getTop ();
    int getBottom();
    boolean isInitialized();
}
