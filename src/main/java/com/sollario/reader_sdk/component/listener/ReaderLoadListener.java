/*
 * Callback reporting either a finished reader load or its failure.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface ReaderLoadListener {
    void loaded();
    void failed(ContentException ex);
}
