/*
 * Applies edge-to-edge adjustments only when the device's SDK level is at least 35. A toolbar gets
 * padding and extra height equal to the status bar height taken from the window insets, and a view
 * can be given a background colour. Below that level both methods do nothing.
 */
package com.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Utils {

    /**
     * API level at or above which both adjustments apply.
     */
    private Integer sdkTheashold = 35;

    public void adjustToolbar(View toolbar){

        if (Build.VERSION.SDK_INT >= sdkTheashold) {
            // Handle edge-to-edge setup for API 35+
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, new OnApplyWindowInsetsListener() {
                // The layout height is captured on the first inset pass, so later passes add the
                // status bar to the original height rather than to the enlarged one. Example: a 56
                // px base and a 24 px status bar give 80 px on every pass, not 104 px on the
                // second.
                private Integer baseHeight = null;

                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    // Get status bar insets
                    WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(v);
                    // Reads the root window's insets rather than the dispatched ones. These are
                    // null while the view is not attached, and then nothing changes.
                    if (rootInsets != null) {
                        Insets systemInsets = rootInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                        int statusBarHeight = systemInsets.top;

                        // Adjust the toolbar's padding and height
                        v.setPadding(v.getPaddingLeft(), statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());

                        // Adjust the layout parameters to account for status bar height
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        if (baseHeight == null) {
                            baseHeight = layoutParams.height;
                        }
                        // Negative heights are MATCH_PARENT or WRAP_CONTENT, and these are left as
                        // they are.
                        if (baseHeight >= 0) {
                            layoutParams.height = baseHeight + statusBarHeight;
                            v.setLayoutParams(layoutParams);
                        }
                    }
                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                }
            });
        }
    }

    /**
     * The colour is an ARGB int. Below the threshold the background is left untouched.
     */
    public void setEdgeToEdgeBackground(View view, Integer color){
        if (Build.VERSION.SDK_INT >= sdkTheashold) {
            view.setBackgroundColor(color);
        }
    }
}
