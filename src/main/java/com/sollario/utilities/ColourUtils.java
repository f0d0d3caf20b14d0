package com.sollario.utilities;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

public final class ColourUtils {

    private ColourUtils() {
    }

    /**
     * Reads "rgb(r, g, b)", "rgba(r, g, b, a)" (a from 0 to 1) or a colour Color.parseColor knows
     * ("#rrggbb", "#aarrggbb", "red"). Anything else, or null, gives transparent black (0).
     */
    public static int convertRgbToColour(String colour) {
        if (TextUtils.isEmpty(colour)) return 0;
        try {
            String value = colour.trim().toLowerCase(Locale.ROOT);
            if (value.startsWith("rgb")) {
                String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
                int r = Math.round(Float.parseFloat(parts[0].trim()));
                int g = Math.round(Float.parseFloat(parts[1].trim()));
                int b = Math.round(Float.parseFloat(parts[2].trim()));
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(a, r, g, b);
            }
            return Color.parseColor(value);
        } catch (Throwable t) {
            return 0;
        }
    }
}
