/*
 * Static helpers that forward a user id, exceptions and log lines to the shared
 * FirebaseCrashlytics instance.
 */
package com.dorbeza;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashWrapper {
    public static void setUserIdentifier(String identifier) {
        // The id is stored with a "User: " prefix, so an identifier X is recorded as "User: X".
        FirebaseCrashlytics.getInstance().setUserId("User: " + identifier);
    }

    public static void sendException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
    public static void logExtras(String log){
        FirebaseCrashlytics.getInstance().log(log);
    }
    public static void sendException(Exception e){
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
