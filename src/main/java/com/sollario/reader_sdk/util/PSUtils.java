/*
 * Stateless helpers used across the SDK: string and url validation, toasts, the app label,
 * query-string building, time formatting and default publication ContentOptions. isDebug reads the
 * debuggable flag from the application context held by ReaderManagerInstance rather than from
 * Consts.
 */
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.content.ContentOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PSUtils {
    public static final String SEPARATOR = "_";

    public static boolean isDebug() {
        Context context = ReaderManagerInstance.getInstance() != null ? ReaderManagerInstance.getInstance().getApplicationContext() : null;
        // False when no instance or context is available, not only in release builds.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isValidString(String value) {
        // Trimmed first, so "  ", "" and " NULL " are all invalid.
        return value != null && !TextUtils.isEmpty(value.trim()) && !"null".equalsIgnoreCase(value.trim());
    }

    public static boolean isValidUrl(String url) {
        // The pattern is matched against the untrimmed string, so surrounding spaces make it fail.
        return isValidString(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void displayToast(Context context, String message, int duration) {
        if (context != null && message != null) Toast.makeText(context, message, duration).show();
    }

    public static String getApplicationName(Context context) {
        if (context == null) return null;
        ApplicationInfo info = context.getApplicationInfo();
        // With no label resource the non-localized label is used; String.valueOf turns a null
        // label into "null".
        return info.labelRes == 0 ? String.valueOf(info.nonLocalizedLabel) : context.getString(info.labelRes);
    }

    public static String insertSeparator(String first, String second) {
        return first + SEPARATOR + second;
    }

    /** Adds each name=value to the url's query, encoded. */
    public static String appendQueryParamToUrl(String url, java.util.Map<String, String> queryParams) {
        if (queryParams == null || queryParams.isEmpty()) return url;
        // Existing query parameters are kept; repeated names are appended, not replaced, and
        // Uri.Builder encodes keys and values.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (java.util.Map.Entry<String, String> e : queryParams.entrySet()) builder.appendQueryParameter(e.getKey(), e.getValue());
        return builder.build().toString();
    }

    public static String convertTimeStampToDate(long timeInMillis, String format) {
        try {
            // Uses the device's default locale for month and day names.
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeInMillis));
        } catch (Throwable e) {
            // A bad pattern makes SimpleDateFormat throw; the caller gets an empty string instead.
            return "";
        }
    }

    public static String millisToHMS(int millis) {
        // Integer division drops the milliseconds: 3723000 gives 3723 seconds, then 01:02:03;
        // hours can exceed two digits.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static ContentOptions createDefaultPublicationContentOptions(String publicationId, boolean forceRefresh) {
        ContentOptions options = new ContentOptions();
        options.publicationId = publicationId;
        // forceRefresh picks "prefer_network", otherwise "prefer_cache".
        options.cacheStrategy = forceRefresh ? "prefer_network" : "prefer_cache";
        return options;
    }
}
