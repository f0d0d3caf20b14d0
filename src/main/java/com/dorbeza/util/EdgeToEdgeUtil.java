/*
 * Makes the activity's content view pad itself clear of the system bars on API level 35 (Vanilla
 * Ice Cream) and later, where the app draws edge to edge. A window-insets listener recomputes the
 * padding each time insets are dispatched and paints the content with the navigation bar
 * background color. When that color is pure white, it switches the status bar icons to the dark
 * style. Older versions are left untouched.
 */
package com.dorbeza.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dorbeza.R;

/**
 * This utility handle setting up the edge-to-edge UI to the app for android 15
 */
public class EdgeToEdgeUtil {

    /**
     * Minimum SDK level for the inset handling; below it applyEdgeToEdge does nothing.
     */
    private Integer sdkThreshold = Build.VERSION_CODES.VANILLA_ICE_CREAM;

    public void applyEdgeToEdge(Activity activity) {
        if (Build.VERSION.SDK_INT >= sdkThreshold) {

            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), (v, insets) -> {
                WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(v);
                if (windowInsets != null) {
                    // The top padding uses all system bars and the bottom uses only the navigation
                    // bar, while the left and right padding keep their current values.
                    int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                    int bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                    v.setPadding(v.getPaddingLeft(), topInset, v.getPaddingRight(), bottomInset);
                    v.setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.NavigationBar_Background));

                    int navigationBarColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.NavigationBar_Background);
                    if (navigationBarColor == Color.WHITE) {
                        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());
                        controller.setAppearanceLightStatusBars(true);
                    }
                }
                return insets;
            });
        }
    }
}
