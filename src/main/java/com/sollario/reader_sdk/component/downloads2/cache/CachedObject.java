/*
 * Describes one cached file: its URL, hash, name, folder, write time, and whether it was found on
 * disk.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

public class CachedObject {
    public String key;
    public String url;
    public String hashedUrl;
    public String filename;
    public String dirPath;
    public long updated;
    private boolean isFromCache;

    public boolean isFromCache() { return isFromCache; }
    public void setIsFromCache(boolean fromCache) { isFromCache = fromCache; }
    /**
     * Both setters write the same flag.
     */
    public void setFromCache(boolean fromCache) { isFromCache = fromCache; }
}
