/*
 * Plain holder for the stored paywall user: every field is a String apart from the linked flag,
 * and the accessors return or replace values with no checking or parsing. Access expiry is kept as
 * text, unlike the numeric dates on the subscription model, so any date comparison needs the
 * caller to parse it first.
 */
package com.main.paywall.database.model;

/**
 * The logged-in paywall user as stored in the user table.
 */
public class User {
    private String displayName;
    /**
     * NavigaHelper.oneDayEntitlementCheck sends this value as the email of the user whose
     * entitlements it checks.
     */
    private String userId;
    /**
     * Used as the guid in that same entitlement check; uuid2 is not read there.
     */
    private String uuid;
    private String uuid2;
    /**
     * Kept as raw strings; no mapping to metering codes or dates happens in this class.
     */
    private String accessLevel;
    private String accessExpiry;
    private String accessPurchaseLocation;
    private String singedInThrough;
    private String subscriptionProvider;
    private String extra1;
    private String extra2;
    private boolean linked;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid2() {
        return uuid2;
    }

    public void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getAccessExpiry() {
        return accessExpiry;
    }

    public void setAccessExpiry(String accessExpiry) {
        this.accessExpiry = accessExpiry;
    }

    public String getAccessPurchaseLocation() {
        return accessPurchaseLocation;
    }

    public void setAccessPurchaseLocation(String accessPurchaseLocation) {
        this.accessPurchaseLocation = accessPurchaseLocation;
    }

    public String getSingedInThrough() {
        return singedInThrough;
    }

    public void setSingedInThrough(String singedInThrough) {
        this.singedInThrough = singedInThrough;
    }

    public String getSubscriptionProvider() {
        return subscriptionProvider;
    }

    public void setSubscriptionProvider(String subscriptionProvider) {
        this.subscriptionProvider = subscriptionProvider;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public boolean isLinked() {
        return linked;
    }
}
