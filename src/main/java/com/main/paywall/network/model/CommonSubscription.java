/*
 * Describes one subscription record: its expiry, an active flag, and identifiers for the line
 * item, market provider, product, receipt and transaction. The constructor fills every field, and
 * getters expose them to code that handles IDefaultAPIResponse results.
 */
package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

public class CommonSubscription implements IDefaultAPIResponse{

    long expireTime;
    boolean isSubscribed;
    String lineItemId;
    String marketProvider;
    String productId;
    String receiptUuid;
    String transactionId;

    /**
     * All seven values are stored as given, with no null or range checks. Five adjacent String
     * parameters make a swapped argument easy to miss, so callers must keep this exact order.
     */
    public CommonSubscription(long expireTime, boolean isSubscribed, String lineItemId, String marketProvider, String productId, String receiptUuid, String transactionId){
        this.expireTime = expireTime;
        this.isSubscribed = isSubscribed;
        this.lineItemId = lineItemId;
        this.marketProvider = marketProvider;
        this.productId = productId;
        this.receiptUuid = receiptUuid;
        this.transactionId = transactionId;
    }
    public long getExpireTime() {
        return expireTime;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    public String getMarketProvider() {
        return marketProvider;
    }

    public String getProductId() {
        return productId;
    }

    public String getReceiptUuid() {
        return receiptUuid;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
