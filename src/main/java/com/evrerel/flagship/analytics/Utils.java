/*
 * Keeps a persistent visitor ID and builds a readable device name. getVisitorId reads the ID from
 * a private SharedPreferences file. On a miss it creates a new ID from a random UUID, stores it,
 * and also caches the result in the static visitorId field. getDeviceName joins the build
 * manufacturer and model, passing them through capitalize.
 */
package com.evrerel.flagship.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class Utils {

    private static final String PREFS_NAME_APP_MEASUREMENT_CACHE = "APP_MEASUREMENT_CACHE";
    private static final String PREF_APP_MEASUREMENT_VISITOR_ID = "APP_MEASUREMENT_VISITOR_ID";
    public static String visitorId;

    public static String getVisitorId(Context context) {
        // With a null context the load returns null, so a fresh ID is created on each call and is
        // never stored.
        visitorId = loadVisitorId(context);
        if (visitorId == null) {
            visitorId = createVisitorId();
            saveVisitorId(context, visitorId);
        }
        return visitorId;
    }

    public static void saveVisitorId(Context context, String visitorId) {
        if (context != null) {
            SharedPreferences.Editor sharedPreferencesEditor = context
                    .getSharedPreferences(PREFS_NAME_APP_MEASUREMENT_CACHE, Context.MODE_PRIVATE).edit();
            sharedPreferencesEditor.putString(PREF_APP_MEASUREMENT_VISITOR_ID, visitorId);
            // commit writes synchronously, so the ID is on disk before getVisitorId returns.
            sharedPreferencesEditor.commit();
        }
    }

    public static String loadVisitorId(Context context) {
        String visitorId = null;
        if (context != null) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(PREFS_NAME_APP_MEASUREMENT_CACHE, Context.MODE_PRIVATE);
            visitorId = sharedPreferences.getString(PREF_APP_MEASUREMENT_VISITOR_ID, null);
        }
        return visitorId;
    }

    /**
     * Returns a randomly-generated ID without dashes.
     */
    public static String createVisitorId() {
        // A UUID string has 36 characters including four dashes, leaving 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }


    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix match is case-sensitive: manufacturer "maker" with model "maker Z9" gives
        // "Maker Z9", and model "Z9" gives "Maker Z9" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String capitalize(String s) {
        // Null or empty input yields an empty string, and only the first character is ever
        // changed.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
