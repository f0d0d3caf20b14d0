/*
 * Implements the billing helper on top of the shared BillingDataSource. It checks the store for an
 * existing subscription at startup, acknowledges new purchases and keeps the current subscription
 * in memory for access queries. initAndCheckSubscription copies the configured SKU lists, has
 * DataHelper read any stored subscription, and then starts billing setup. Once setup completes it
 * queries purchases, saves the first valid one, and clears stored data when none is found. New
 * purchases pass through handlePurchase, which acknowledges them and then stores and verifies them
 * through PaywallHelper. currentSubscription is the state every status method reads; it is changed
 * through setCachedSubscription.
 */
package com.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.util.BillingDataSource;
import com.main.paywall.util.LogUtil;
import com.ixtania.android_google_analytics.AnalyticsUtils;

import java.util.Collections;
import java.util.List;

public class StoreBillingHelper implements IBillingHelper {

    private static final String TAG = "com.main.paywall.StoreBillingHelper";
    /**
     * Created in initAndCheckSubscription and used from the acknowledge callback, so purchases
     * must arrive after init.
     */
    private AnalyticsUtils analyticsUtils;
    private BillingDataSource billingDataSource;
    /**
     * Null means no active subscription. Every status check below depends only on whether this is
     * null and on its fields.
     */
    private Subscription currentSubscription = null;
    /**
     * Both SKU lists stay null until initAndCheckSubscription runs. The SKU membership checks need
     * them set.
     */
    private List<String> validPurchaseSkuList = null;
    private List<String> validAccessSkuList = null;

    @Override
    public void init(Context context, PaywallConfig paywallConfig, StoreHelperInitCallback storeHelperInitCallback, String device_id) {

    }

    @Override
    public void initAndCheckSubscription(Context context, PaywallConfig paywallConfig, String device_id) {
        LogUtil.d(TAG, "Paywall: initAndCheckSubscription, " + context.getClass().getName());
        // Read-only views of the configured lists, handed out by the getters.
        validPurchaseSkuList = Collections.unmodifiableList(paywallConfig.getValidSkusForPurchase());
        validAccessSkuList = Collections.unmodifiableList(paywallConfig.getValidSkusForAccess());
        // if there is an active subscription saved in DB, read it
        DataHelper.readSubscriptionFromDB();

        analyticsUtils = new AnalyticsUtils(context);
        // Shared data source, so setup and the billing client are owned outside this class.
        billingDataSource = BillingDataSource.getInstance();

        // The first listener handles connection events. The second receives every later purchase
        // change and routes it to handlePurchase.
        billingDataSource.startSetup(context,new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Current store purchases are queried as soon as setup reports finished.
                billingDataSource.queryPurchases(new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // Read up front so the provider check below can skip the cleanup for such
                        // users.
                        User user = PaywallHelper.getInstance().getLoggedInUser();
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Check if subscription is available
                            boolean validSubWasFound = false;
                            // Only the first purchase that has an accepted access SKU and is in
                            // the PURCHASED state counts. Example: access list [A, B] and
                            // purchases [pending A, purchased B]. The first fails the state check,
                            // the second returns B, and the loop stops there.
                            if (validAccessSkuList != null) {
                                Log.d(TAG, "Paywall: validAccessSkuList - " + validAccessSkuList);
                                for (Purchase purchase : purchases) {
                                    List<String> purchasedSkuList = purchase.getSkus();
                                    boolean isPurchaseSucceed = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    String validSubSku = isValidSubscription(purchasedSkuList, validAccessSkuList, isPurchaseSucceed);
                                    if (validSubSku != null) {
                                        // Save subscription data to DB if it's first time or it's different token
                                        if (currentSubscription == null || !currentSubscription.getPurchaseToken().equalsIgnoreCase(purchase.getPurchaseToken())) {
                                            // Both flags start false, meaning not yet synced with
                                            // an account and not dismissed.
                                            DataHelper.saveSubscriptionDetails(purchase, false,false);
                                        }
                                        validSubWasFound = true;
                                        break;
                                    }
                                }
                            }

                            // Users whose provider equals the fixed marker string keep their
                            // stored subscription. Returning here skips the cleanup even when no
                            // store purchase was found.
                            if (user != null && user.getSubscriptionProvider() != null
                                    && user.getSubscriptionProvider().equals("NavigaSub")) {
                                Log.d(TAG, "Paywall: user has a subscription - " + user.getSubscriptionProvider());
                                return;
                            }

                            // Remove purchase data if it is not valid
                            if (!validSubWasFound) {
                                Log.d(TAG, "Paywall: user does not have a subscription");
                                // Clears both the stored row and the in-memory cache, so
                                // isSubscriptionActive turns false at once.
                                DataHelper.cleanupSubscriptionInDB();
                                setCachedSubscription(null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        }, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // A null or empty list is ignored. Otherwise each purchase is handled on its own.
                if (purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }

            }
        });
    }

    @Override
    public void startPurchaseFlow(String skuToPurchase, Activity activity, StoreHelperPurchaseCallback storeHelperPurchaseCallback) {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public boolean isSubscriptionActive() {
        // Active only means a subscription is cached. No expiry or state is checked here.
        return currentSubscription != null;
    }

    @Override
    public boolean isSubscriptionActiveAndSynced() {
        // Relies on the short-circuit: isSynced is read only after the null check passes.
        return isSubscriptionActive() && currentSubscription.isSynced();
    }

    @Override
    public Subscription getCachedSubscription() {
        return currentSubscription;
    }

    @Override
    public void setCachedSubscription(Subscription subscription) {
        currentSubscription = subscription;
    }

    @Override
    public List<String> getValidPurchaseSubscriptionSKUs() {
        return validPurchaseSkuList;
    }

    @Override
    public boolean isAccessSubscriptionSKU(String sku) {
        // Needs the access list set by initAndCheckSubscription.
        return getValidAccessSubscriptionSKUs().contains(sku);
    }

    @Override
    public List<String> getValidAccessSubscriptionSKUs() {
        return validAccessSkuList;
    }

    @Override
    public boolean isPurchaseSubscriptionSKU(String sku) {
        // Needs the purchase list set by initAndCheckSubscription.
        return getValidPurchaseSubscriptionSKUs().contains(sku);
    }

    @Override
    public boolean hasNotSynced() {
        // True only for a cached subscription whose synced flag is false. No cache gives false.
        return currentSubscription != null && currentSubscription.isSynced() == false;
    }

    @Override
    public boolean isSkuEqualsTo(String productId) {
        // No cache, or the fixed marker signature, gives false. Otherwise the store SKU is
        // compared exactly, including case.
        if (currentSubscription != null) {
            if (currentSubscription.getSignature().equals("NavigaSub")) {
                return false;
            } else {
                return currentSubscription.getStoreSKU().equals(productId);
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the first purchased SKU found in validSkuList, or null. The success flag covers the
     * whole purchase, so a false flag always yields null. Example: purchased [X, B], valid [A, B],
     * flag true, gives B.
     */
    private String isValidSubscription(List<String> purchasedSkuList, List<String> validSkuList, boolean isPuchaseSucceed) {
        for (String purchasedSku : purchasedSkuList) {
            if (validSkuList.contains(purchasedSku) && isPuchaseSucceed) {
                return purchasedSku;
            }
        }

        return null;
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are sent for
     * acknowledgement. Pending or already acknowledged purchases do nothing here.
     * onPurchaseFinished runs from the callback whatever the result code, while analytics is
     * tracked only on OK.
     */
    void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("GATracking", "Purchase Subription success OK");
                    analyticsUtils.trackEventSubscriptionSuccess();
                }
                onPurchaseFinished(purchase);
            }
        };
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingDataSource.getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }
        }
    }

    private void onPurchaseFinished(Purchase purchase) {

        List<String> validPurchaseSkuList = getValidPurchaseSubscriptionSKUs();
        // Only the first SKU of the purchase is checked, against the purchase list rather than the
        // access list.
        String sku = purchase.getSkus().get(0);
        if (validPurchaseSkuList.contains(sku) == true) {

            // Stores the purchase as unsynced, then asks the access helper to verify the device
            // subscription.
            PaywallHelper.getInstance().updateLocalStrorage(purchase, false, false);
            PaywallHelper.getInstance().verifyDeviceSubscriptionIfNeeded();
        }

    }

}
