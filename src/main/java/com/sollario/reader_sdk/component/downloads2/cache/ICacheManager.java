package com.sollario.reader_sdk.component.downloads2.cache;

public interface ICacheManager {
    interface CacheDaoListener {
        void success(CachedObject cachedObject);
        default void failed(Exception e) { }
    }

    String getHashedName(String url);
    byte[] getCachedBytesFromDisk(String url);
    byte[] getCachedBytesFromDisk(String key, boolean temporary);
    byte[] getCachedBytesFromDisk(CachedObject cachedObject);
    void updateCache(String url, byte[] bytes);
    void updateCache(CachedObject cachedObject, String dirPath, String filename, byte[] bytes);
    void getCachedObjectByUrl(String url, CacheDaoListener listener);
}
