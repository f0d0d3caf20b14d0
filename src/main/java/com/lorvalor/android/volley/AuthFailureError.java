package com.lorvalor.android.volley;

/**
 * Volley's {@link com.android.volley.AuthFailureError} under the fork's name.
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
    public AuthFailureError(String message, Exception reason) {
        super(message, reason);
    }
}
