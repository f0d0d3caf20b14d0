/*
 * Looks up the app's own version name through the package manager.
 */
package com.sollario.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public final class MiscUtils {

    private MiscUtils() {
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, is returned when the app's own package can't be found.
            return "";
        }
    }
}
