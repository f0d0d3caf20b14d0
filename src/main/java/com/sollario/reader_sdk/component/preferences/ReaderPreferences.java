/*
 * Gives static access to two private SharedPreferences files, one for user settings and one for
 * internal state. The context is set through init or setContext, or fetched lazily from the reader
 * manager instance the first time preferences are needed. The add methods store a value by its
 * runtime type and remove the key when the value is null.
 */
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollario.reader_sdk.ReaderManagerInstance;

/** The reader's two preference files: user settings and the SDK's internal state. */
public class ReaderPreferences {
    private static final String USER_PREFS = "ps_reader_user_prefs";
    private static final String INTERNAL_PREFS = "ps_reader_internal_prefs";
    /**
     * Static and shared by every caller.
     */
    private static Context sContext;

    public static void init(Context context) {
        setContext(context);
    }

    public static void setContext(Context context) {
        // The application context is preferred, so the static field holds the app-wide context
        // rather than the caller's. A null context leaves the stored one unchanged.
        if (context != null) sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context context() {
        // Falls back to the reader manager instance's application context only when no context has
        // been set yet.
        if (sContext == null && ReaderManagerInstance.getInstance() != null) {
            setContext(ReaderManagerInstance.getInstance().getApplicationContext());
        }
        return sContext;
    }

    public static SharedPreferences getUserPrefs() {
        return context().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInternalPrefs() {
        return context().getSharedPreferences(INTERNAL_PREFS, Context.MODE_PRIVATE);
    }

    public static void addUserPref(String key, Object value) {
        put(getUserPrefs(), key, value);
    }

    public static void addInternalPref(String key, Object value) {
        put(getInternalPrefs(), key, value);
    }

    private static void put(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Boolean, Integer, Long and Float keep their types; any other non-null value is stored as
        // its toString, so a Double 1.5 becomes the string "1.5".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }
}
