/*
 * Wraps one Play Billing client, shared through a lazily created singleton and limited to
 * subscription products. startSetup must run first: it builds the client with the caller's
 * purchase listener and starts the connection, and the query and purchase methods use that client.
 * SKU details from queryInventory can be cached with addSkuDetails. launchPurchaseFlow looks up
 * its product in that cache, so a SKU must be cached before it can be purchased.
 */
package com.main.paywall.util;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingDataSource {
    private static final String TAG = "BillingDataSource";

    /**
     * volatile so that the double-checked getInstance sees a fully built instance from another
     * thread.
     */
    private static volatile BillingDataSource sInstance = null;

    private BillingClient billingClient;

    /**
     * Maps each SKU string to its details; replaced wholesale by addSkuDetails and read by
     * launchPurchaseFlow.
     */
    Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    private BillingDataSource() {
    }

    public static BillingDataSource getInstance() {
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource();
                }
            }
        }
        return sInstance;
    }

    public void startSetup(
            Context context,
            BillingClientStateListener billingClientStateListener,
            PurchasesUpdatedListener purchasesUpdatedListener) {

        // Each call builds a new client, replacing any earlier one held here.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()  //Enable pending purchases for one time products
                .build();
        // The connection completes asynchronously and its result is reported to
        // billingClientStateListener.
        billingClient.startConnection(billingClientStateListener);

    }

    /**
     * To query subscription SKU details async
     * @param skuList SKUs to query
     * @param myListener receives the SKU details
     */
    public void queryInventory(List<String> skuList, SkuDetailsResponseListener myListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuList)
                .build();

        billingClient.querySkuDetailsAsync(params, myListener);
    }

    /**
     * To launch Purchase flow
     * @param sku SKU to purchase
     * @return true if the billing flow was launched
     */
    public boolean launchPurchaseFlow(Activity activity, String sku) {
        // Details come from the cache filled by addSkuDetails, not from a fresh query.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuMap.get(sku))
                .build();


        BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        // True only for an OK response code; every other code gives false.
        return (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) ? true : false;
    }

    /**
     * To query already purchased list of Subscriptions
     * @param purchasesResponseListener receives the purchases
     */
    public void queryPurchases(PurchasesResponseListener purchasesResponseListener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, purchasesResponseListener);
    }

    /**
     * Caches Sku Details by their SKU
     * @param skuDetailsList details to cache
     */
    public void addSkuDetails(final List<SkuDetails> skuDetailsList) {
        // Clears first, so only the latest list is cached; a SKU repeated in the list keeps its
        // last entry.
        skuMap.clear();
        for (SkuDetails skuDetails : skuDetailsList) {
            skuMap.put(skuDetails.getSku(), skuDetails);
        }
    }

    public BillingClient getBillingClient(){
        return billingClient;
    }
}
