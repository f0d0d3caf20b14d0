package com.sollario.reader_sdk.component.tracking;

import android.util.Log;

import com.sollario.reader_sdk.IReaderManager;

import java.util.Map;

public class PSTrackingManager implements ITrackingManager {
    protected final IReaderManager mReaderManager;

    public PSTrackingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        Log.d("PSTrackingManager", eventName + " " + params);
    }
}
