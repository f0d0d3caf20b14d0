/*
 * Narrows Volley's cache so that entries are the fork's Entry. Any base entry put in is turned
 * into an Entry first, and get is declared to return Entry.
 */
package com.lorvalor.android.volley;

/**
 * Volley's cache whose entries are the fork's {@link Entry}.
 */
public interface Cache extends com.android.volley.Cache {
    @Override
    Entry get(String key);

    void put(String key, Entry entry);

    @Override
    default void put(String key, com.android.volley.Cache.Entry entry) {
        // Routes base-typed puts to the Entry overload, so implementors only write put(String,
        // Entry).
        put(key, Entry.of(entry));
    }

    class Entry extends com.android.volley.Cache.Entry {
        public static Entry of(com.android.volley.Cache.Entry source) {
            // Null, and entries already of this type, pass through without a copy.
            if (source == null || source instanceof Entry) {
                return (Entry) source;
            }
            // Copies each field of the base entry; data and header collections are shared by
            // reference, not duplicated.
            Entry entry = new Entry();
            entry.data = source.data;
            entry.etag = source.etag;
            entry.serverDate = source.serverDate;
            entry.lastModified = source.lastModified;
            entry.ttl = source.ttl;
            entry.softTtl = source.softTtl;
            entry.responseHeaders = source.responseHeaders;
            entry.allResponseHeaders = source.allResponseHeaders;
            return entry;
        }
    }
}
