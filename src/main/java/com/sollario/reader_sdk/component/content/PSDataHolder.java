package com.sollario.reader_sdk.component.content;

import java.util.HashMap;

/** Holds objects too large for an Intent while one screen hands them to the next. */
public class PSDataHolder {
    private static PSDataHolder sInstance;
    private final HashMap<String, Object> mData = new HashMap<>();

    public static synchronized PSDataHolder getInstance() {
        if (sInstance == null) sInstance = new PSDataHolder();
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        mData.put(key, value);
    }

    public synchronized Object getData(String key) {
        return mData.get(key);
    }

    public synchronized Object remove(String key) {
        return mData.remove(key);
    }
}
