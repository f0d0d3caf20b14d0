package com.evrerel.view.selection;

/**
 * Told when a selection starts in a view of the list and when it ends.
 */
public interface SelectionCallback {

    void startSelection(SelectableView view);

    void stopSelection(SelectableView view);
}
