/*
 * Shared base that stores the reader manager for subclasses and reaches the application context
 * through it.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;

import com.sollario.reader_sdk.IReaderManager;

/** Base of the managers that hang off the reader manager. */
public class BaseManager {
    protected IReaderManager mReaderManager;

    public BaseManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    public IReaderManager getReaderManager() {
        return mReaderManager;
    }

    /**
     * Null when built without a reader manager.
     */
    public Context getApplicationContext() {
        return mReaderManager != null ? mReaderManager.getApplicationContext() : null;
    }
}
