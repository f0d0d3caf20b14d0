package com.lorvalor.android.volley;

/**
 * Volley's error carrying the fork's {@link NetworkResponse}.
 */
public class VolleyError extends com.android.volley.VolleyError {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super(response);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * Errors raised inside Volley itself keep their response; the original error becomes the cause.
     */
    static VolleyError of(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError wrapped = new VolleyError(NetworkResponse.of(error.networkResponse));
        wrapped.initCause(error);
        return wrapped;
    }
}
