/*
 * Connectivity checks on the active network reported by ConnectivityManager; a missing service or
 * no active network counts as not connected.
 */
package com.evrerel.android.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ReachabilityUtil {

    private ReachabilityUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Also true while a connection is still being set up, not only once it is up.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isOnWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs a fully connected network that is Wi-Fi; a network that is still connecting gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
