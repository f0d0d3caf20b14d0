// Stand-in for Amazon APS' AdRegistration (com.amazon.android:aps-sdk is not served here).
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static boolean loggingEnabled;
    private static boolean testingEnabled;
    private static boolean geoLocationEnabled;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * getInstance ignores its context in this stub; the APS SDK initializes itself with it.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void enableTesting(boolean enable) {
        testingEnabled = enable;
    }

    public static void useGeoLocation(boolean enable) {
        geoLocationEnabled = enable;
    }
}
