/*
 * Subscribes to the reader's action manager on construction and, on page-change and edition-load
 * actions, records the current page collection and page for later lookups. Events themselves are
 * only written to the debug log with their parameters.
 */
package com.sollario.reader_sdk.component.tracking;

import android.app.Application;
import android.util.Log;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.Map;

/** Logs tracking events, and follows the reader so events can name the edition and page being read. */
public class PSTrackingManager implements ITrackingManager {
    protected final IReaderManager mReaderManager;
    protected final Application mApplication;
    protected PageCollection mCurrentEdition;
    protected BaseReaderPage mCurrentPage;
    /**
     * Held in a field so the same listener object is passed to both addObserver and
     * enableObserver; a fresh method reference each time would be a different object.
     */
    protected final IActionListener mReaderListener = this::followReader;

    public PSTrackingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        // Null when there is no reader manager or its context is not an Application.
        mApplication = readerManager != null && readerManager.getApplicationContext() instanceof Application ? (Application) readerManager.getApplicationContext() : null;
        if (readerManager != null && readerManager.getActionManager() != null) {
            readerManager.getActionManager().addObserver(mReaderListener);
            readerManager.getActionManager().enableObserver(mReaderListener);
        }
    }

    protected boolean followReader(Action action) {
        if (action == null || action.getName() == null) return false;
        if (action.getName() == Action.ActionName.PAGE_CHANGED || action.getName() == Action.ActionName.EDITION_LOADED) {
            // The edition is kept from before when the reader or its collection is missing, and
            // the page only changes when the action carries a BaseReaderPage.
            if (mReaderManager.getReader() != null && mReaderManager.getReader().getPageCollection() != null) {
                mCurrentEdition = mReaderManager.getReader().getPageCollection();
            }
            Object page = action.getParam(Action.ActionParam.PAGE);
            if (page instanceof BaseReaderPage) mCurrentPage = (BaseReaderPage) page;
        }
        return false;
    }

    public PageCollection getCurrentEdition() { return mCurrentEdition; }
    public BaseReaderPage getCurrentPage() { return mCurrentPage; }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        Log.d("PSTrackingManager", eventName + " " + params);
    }
}
