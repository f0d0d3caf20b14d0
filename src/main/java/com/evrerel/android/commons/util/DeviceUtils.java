/*
 * Device facts: a random id created once per install and kept in private SharedPreferences, and a
 * tablet test based on the smallest screen width.
 */
package com.evrerel.android.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {

    private static final String PREFS = "device_utils";
    private static final String KEY_DEVICE_ID = "unique_device_id";

    private DeviceUtils() {
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public static synchronized String getUniqueDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // Only the first call creates an id. Because the method is synchronized, two concurrent
        // first calls cannot write different ids.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static boolean isTablet(Context context) {
        // A smallest width of 600 dp or more counts as a tablet, whatever the current orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
