/*
 * Callback for API calls: a response object on success, or a message.
 */
package com.main.paywall.network;

public interface IResponseListener {
    void onSuccess(IDefaultAPIResponse response);

    void onFailure(String errorMessage);
}
