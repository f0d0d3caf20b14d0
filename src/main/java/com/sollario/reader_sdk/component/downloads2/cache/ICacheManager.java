package com.sollario.reader_sdk.component.downloads2.cache;

public interface ICacheManager {
    interface CacheDaoListener {
        void success(CachedObject cachedObject);
        default void failure(String key, com.sollario.reader_sdk.component.object.content.ContentException contentException) { }
    }

    String getHashedName(String url);
    byte[] getCachedBytesFromDisk(String url);
    byte[] getCachedBytesFromDisk(String key, boolean temporary);
    byte[] getCachedBytesFromDisk(CachedObject cachedObject);
    void updateCache(String url, byte[] bytes);
    void updateCache(CachedObject cachedObject, String dirPath, String filename, byte[] bytes);
    /** Records an object kept in dirPath under its own file name; bytes, when given, are written there. */
    void updateCache(CachedObject cachedObject, String dirPath, byte[] bytes);
    void getCachedObjectByUrl(String url, CacheDaoListener listener);
}
