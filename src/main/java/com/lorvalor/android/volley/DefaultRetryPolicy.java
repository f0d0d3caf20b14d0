/*
 * Volley's default retry policy under the fork's package, taking the initial timeout, retry count
 * and backoff multiplier.
 */
package com.lorvalor.android.volley;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
