/*
 * Plain holder for one stored subscription row, with a getter and setter per field and no logic or
 * validation of its own. The Long and Integer fields are boxed, so they read null until set, while
 * synced and verified start false. Each of those two flags has both an is- and a get- reader over
 * the same field, so either accessor name returns the same value.
 */
package com.main.paywall.database.model;

/**
 * The store (or Naviga) subscription kept in the subscription table.
 */
public class Subscription {
    /**
     * Boxed, so a subscription loaded without an expiry holds null here, and a caller unboxing it
     * into a long would throw on that null.
     */
    private Long expirationDate;
    private String receiptInfo;
    private String receiptNumber;
    private Long startDate;
    private Long transactionDate;
    private String storeSKU;
    private String storeType;
    private String purchaseToken;
    private boolean synced;
    private boolean verified;
    private String subUUID;
    private String signature;
    /**
     * Null until set, and setResponseCode(null) clears it again, since nothing here checks the
     * argument.
     */
    private Integer responseCode;

    public Long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getReceiptInfo() {
        return receiptInfo;
    }

    public void setReceiptInfo(String receiptInfo) {
        this.receiptInfo = receiptInfo;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Long transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getStoreSKU() {
        return storeSKU;
    }

    public void setStoreSKU(String storeSKU) {
        this.storeSKU = storeSKU;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Same field as isSynced; setSynced changes what both return.
     */
    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Same field as isVerified, offered under the get- name as well.
     */
    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getSubUUID() {
        return subUUID;
    }

    public void setSubUUID(String subUUID) {
        this.subUUID = subUUID;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }
}
