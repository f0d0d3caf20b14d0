/*
 * Flat user profile record used as an IDefaultAPIResponse. It carries identity, names, location,
 * subscription status and provider, and two extra slots. Every field is public and mutable, so the
 * getters return whatever was last assigned directly. There is no constructor, so unset Strings
 * stay null and booleans stay false.
 */
package com.main.paywall.network.model;

import com.main.paywall.network.IDefaultAPIResponse;

public class CommonUser implements IDefaultAPIResponse {

    public String source;
    public String guid;
    public String email;
    public String firstName;
    public String lastName;
    public String displayName;
    public String countryCode;
    public String postalCode;
    public boolean isSubscriber;
    public String subscriptionProvider;
    /**
     * Stored as a String, unlike the long expireTime in CommonSubscription, so callers must parse
     * it themselves.
     */
    public String subscriptionExpireTime;
    public String guid2;
    public String extra1;
    public String extra2;

    /**
     * Starts false, and only a direct assignment changes it; no getter exposes it.
     */
    public boolean shouldSignInDirectly = false;

    public String getSource() {
        return source;
    }

    public String getGuid() {
        return guid;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean isSubscriber() {
        return isSubscriber;
    }

    public String getSubscriptionProvider() {
        return subscriptionProvider;
    }

    public String getSubscriptionExpireTime() {
        return subscriptionExpireTime;
    }

    public String getGuid2() {
        return guid2;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }
}
