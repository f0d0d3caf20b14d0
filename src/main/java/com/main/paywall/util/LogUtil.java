/*
 * Gates calls to android.util.Log: each method forwards its arguments only when logging is
 * enabled. DEBUG is a compile-time false, so output appears only after forceDebug is set to true.
 */
package com.main.paywall.util;

import android.util.Log;

public class LogUtil {
    private static final boolean DEBUG = false;

    /**
     * Use this flag to force debug logs to print in a release mode build.
     */
    public static boolean forceDebug = false;

    /**
     * Checked on every call, so a change to forceDebug takes effect for the next call.
     */
    private static boolean isLoggable() {
        return DEBUG || forceDebug;
    }

    public static void v(String tag, String msg) {
        if (isLoggable()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable()) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (isLoggable()) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isLoggable()) {
            Log.e(tag, msg, t);
        }
    }

}
