/*
 * Callback reporting whether an operation succeeded, with status code and response.
 */
package com.dorbeza.paywall.network;

public interface IOnCompletionListener {
    public void onComplete(boolean success, int statusCode, Object response);
}
