/*
 * Static helpers for reading a stream into a string, locking phones to portrait, reading the app's
 * version code and checking the device manufacturer.
 */
package com.evrerel.android.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class Utils {

    private Utils() {
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. A read failure is rethrown unchecked.
     */
    public static String inputStreamToString(InputStream inputStream) {
        // The try-with-resources takes ownership of the stream, so it is closed on success and on
        // failure alike.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // All bytes are joined before decoding, so a multibyte UTF-8 character split across
            // two reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Phones are kept in portrait; tablets may rotate.
     */
    public static void disablePhoneLandscape(Activity activity) {
        // A null activity is ignored, and tablets keep whatever orientation they had.
        if (activity != null && !DeviceUtils.isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // The long version code is cast to int, so a value above Integer.MAX_VALUE wraps around.
        return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }

    public static boolean isAmazonBuild() {
        // The constant is the receiver of the comparison, so a null manufacturer gives false
        // instead of throwing.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
