// Stand-in for the Osano mobile SDK's consent Category (the Osano SDK is not served here).
package com.osano.mobile_sdk.data.model;

public enum Category {
    ESSENTIAL,
    PERSONALIZATION,
    ANALYTICS,
    MARKETING;

    public String getKey() {
        return name();
    }
}
