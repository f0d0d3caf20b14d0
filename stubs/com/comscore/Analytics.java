// Stand-in for comScore's Analytics: the served SDK (com.comscore:android-analytics) does its work in
// Android native code, which can't load on this host. Keeps the configuration; sends nothing.
package com.comscore;

import android.content.Context;

public class Analytics {
    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
    }

    public static void notifyEnterForeground() {
    }

    public static void notifyExitForeground() {
    }
}
