/*
 * Declares the store billing operations: initializing against a paywall config and device id,
 * starting a purchase and feeding its activity result back through handleActivityResult, reading
 * and caching the subscription and its sync state, telling purchase SKUs from access SKUs, and
 * cleanup.
 */
package com.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.main.paywall.database.model.Subscription;

import java.util.List;

public interface IBillingHelper {
    void init(Context context, PaywallConfig paywallConfig, StoreHelperInitCallback storeHelperInitCallback, String device_id);

    void initAndCheckSubscription(Context context, PaywallConfig paywallConfig, String device_id);

    void startPurchaseFlow(String skuToPurchase, Activity activity, StoreHelperPurchaseCallback storeHelperPurchaseCallback);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void cleanup();

    boolean isSubscriptionActive();

    boolean isSubscriptionActiveAndSynced();

    Subscription getCachedSubscription();

    void setCachedSubscription(Subscription subscription);

    List<String> getValidPurchaseSubscriptionSKUs();

    boolean isAccessSubscriptionSKU(String sku);

    List<String> getValidAccessSubscriptionSKUs();

    boolean isPurchaseSubscriptionSKU(String sku);

    boolean hasNotSynced();

    boolean isSkuEqualsTo(String productId);
}
