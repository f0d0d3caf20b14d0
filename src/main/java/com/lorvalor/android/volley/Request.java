/*
 * Adapts Volley's request so subclasses work with the fork's types. Volley calls the final
 * overrides with base types, and each one converts with an of() method and forwards to an overload
 * that subclasses implement or override. Errors go to the listener passed to the constructor. The
 * class also adds a settable priority and a cache-bypass flag that RequestQueue reads.
 */
package com.lorvalor.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Volley's request speaking the fork's response, error and listener types; priority can be set.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {
    private final Response.ErrorListener errorListener;
    /**
     * Requests run at NORMAL priority until setPriority changes it.
     */
    private Priority priority = Priority.NORMAL;
    /**
     * False by default, so a request uses the cache unless told otherwise.
     */
    private boolean shouldBypassCache;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        // Null goes to Volley as its error listener; the overloaded deliverError sends errors to
        // the field instead.
        super(method, url, null);
        this.errorListener = errorListener;
    }

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The subclass returns the fork's Response, and toVolley hands Volley its own type.
        return parseNetworkResponse(NetworkResponse.of(response)).toVolley();
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.VolleyError parseNetworkError(com.android.volley.VolleyError volleyError) {
        return parseNetworkError(VolleyError.of(volleyError));
    }

    /**
     * By default the error passes through unchanged; subclasses may return a different one.
     */
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        deliverError(VolleyError.of(error));
    }

    /**
     * With a null listener, errors are dropped.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // No extra headers by default; subclasses override this to add them.
        return Collections.emptyMap();
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * A request bypassing the cache is answered by the network, or by the cache when the network
     * fails; see {@link RequestQueue}.
     */
    public void setShouldBypassCache(boolean shouldBypassCache) {
        this.shouldBypassCache = shouldBypassCache;
    }

    public boolean shouldBypassCache() {
        return shouldBypassCache;
    }
}
