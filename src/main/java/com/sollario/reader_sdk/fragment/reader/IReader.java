package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

public interface IReader {
    PageCollection getPageCollection();
    BaseReaderPage getCurrentPage();
    boolean isFitToWidth();
    boolean isDualPageSpread();
    void addDefaultParams(Action action);
    void showPageBrowser(int containerId);
}
