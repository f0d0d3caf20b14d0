/*
 * Wraps android.util.Log so each logging call first checks one shared switch. When the DEBUG flag
 * is false, every method returns without writing anything.
 */
package com.lorvalor.android.androidlive.util;

import android.util.Log;

public class LogUtil {
    /**
     * Public and non-final, so any caller can turn all logging here off or on at runtime. It
     * starts as on.
     */
    public static boolean DEBUG = true;
    private static boolean isLoggable() {
        return DEBUG;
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

    /**
     * Passes the throwable through so Log also prints its stack trace.
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable()) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable()) {
            Log.e(tag, msg, tr);
        }
    }

}
