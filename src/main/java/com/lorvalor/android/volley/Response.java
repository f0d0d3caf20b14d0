/*
 * Holds either a parsed result with its cache entry or an error, built only through the success
 * and error factories, and turns itself into Volley's own response type through toVolley so
 * requests can hand it back to Volley.
 */
package com.lorvalor.android.volley;

/**
 * A parsed response or an error, handed to Volley as its own {@link com.android.volley.Response}.
 */
public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    private final T result;
    private final com.android.volley.Cache.Entry cacheEntry;
    private final VolleyError error;

    private Response(T result, com.android.volley.Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, com.android.volley.Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    com.android.volley.Response<T> toVolley() {
        // Only the error field picks the branch, so a success built with a null result or null
        // cache entry still converts as a success.
        return error == null ? com.android.volley.Response.success(result, cacheEntry) : com.android.volley.Response.<T>error(error);
    }
}
