/*
 * Receives which page the user picked: left, right or both.
 */
package com.sollario.reader_sdk.component.listener;

public interface PageSelectedListener {
    void leftPageSelected();
    void rightPageSelected();
    void bothPagesSelected();
}
