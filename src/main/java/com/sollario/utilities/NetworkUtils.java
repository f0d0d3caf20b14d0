/*
 * Describes the active network from the connectivity service: whether one is connected, whether it
 * is Wi-Fi, and a short label for its class. Each public method goes through the private lookup,
 * which yields null for a null context or a missing service, so each of them then answers false or
 * "offline".
 */
package com.sollario.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkClass(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Checked first, so a network that is present but not connected is reported as offline
        // whatever its type.
        if (info == null || !info.isConnected()) return "offline";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        // Any connected type that is neither Wi-Fi nor mobile, such as Ethernet, is labelled
        // "other".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "other";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Every mobile subtype not listed above, including unknown ones, lands here, so an
            // unrecognised subtype also reads as 3g.
            default:
                return "3g";
        }
    }
}
