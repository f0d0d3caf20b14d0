/*
 * Callback for a store query: the SKU details on success, a message on error.
 */
package com.main.paywall;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface IapResponseListener {
    void onSuccess(List<SkuDetails> details);

    void onError(String message);
}
