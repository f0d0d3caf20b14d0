package com.evrerel.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font asset once. A name is looked up as given, then under "fonts/"; a font that is
 * not shipped falls back to the default typeface.
 */
public final class TypefaceCache {

    private static final String TAG = "TypefaceCache";
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontFile) {
        if (fontFile == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = CACHE.get(fontFile);
        if (typeface == null) {
            typeface = load(context, fontFile);
            if (typeface == null && !fontFile.startsWith("fonts/")) {
                typeface = load(context, "fonts/" + fontFile);
            }
            if (typeface == null) {
                Log.w(TAG, "Font not found: " + fontFile);
                typeface = Typeface.DEFAULT;
            }
            CACHE.put(fontFile, typeface);
        }
        return typeface;
    }

    private static Typeface load(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
