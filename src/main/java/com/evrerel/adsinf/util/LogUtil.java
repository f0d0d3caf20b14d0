/*
 * Debug logging that callers can turn off at runtime by clearing the public DEBUG flag.
 */
package com.evrerel.adsinf.util;

import android.util.Log;

public final class LogUtil {

    public static boolean DEBUG = true;

    private LogUtil() {
    }

    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }
}
