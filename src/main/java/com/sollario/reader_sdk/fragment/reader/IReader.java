/*
 * Describes a reader for a page collection: it gives access to the collection and current page,
 * reports the page mode flags, adds reader parameters to actions and moves between pages.
 */
package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

public interface IReader<T extends PageCollection> {
    T getPageCollection();
    BaseReaderPage getCurrentPage();
    boolean isFitToWidth();
    boolean isDualPageSpread();
    void addDefaultParams(Action action);
    void showPageBrowser(int containerId);
    void goToPage(int pageNum);
}
