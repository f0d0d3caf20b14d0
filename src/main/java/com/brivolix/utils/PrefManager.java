/*
 * Stores and reads boolean flags in one private SharedPreferences file shared by both static
 * methods, so a value written with saveBoolean is what getBoolean later returns for the same key.
 */
package com.brivolix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String PREFERENCE = "mapPreference";

    public static boolean saveBoolean(final Context context,
            final String key, final boolean value) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, and its success flag is ignored: the method returns the
        // value it was given, not what was stored.
        editor.commit();
        return value;
    }

    public static boolean getBoolean(final Context context, final String key,
            final boolean defValue) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }
}
