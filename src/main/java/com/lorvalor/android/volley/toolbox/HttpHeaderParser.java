package com.lorvalor.android.volley.toolbox;

import com.lorvalor.android.volley.Cache;
import com.lorvalor.android.volley.NetworkResponse;

public class HttpHeaderParser {
    /**
     * Volley's cache entry for the response's caching headers; null when it must not be cached.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return Cache.Entry.of(com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }
}
