/*
 * Static helpers for article views: mapping a float-position string to an int, unsubscribing
 * RxJava subscriptions, tinting text for night mode, detecting tablets and widening image margins
 * on tablets.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.evrerel.view.ProportionalLayout;

import rx.Subscription;

public class Utils {
    /**
     * Maps "left" to -1 and "right" to 1, ignoring case; "center", null or any other string gives
     * 0, e.g. "LEFT" gives -1 and "top" gives 0.
     */
    public static int floatPositionToIntValue(String stringValue) {
        if (stringValue == null || stringValue.equalsIgnoreCase("center")) {
            return 0;
        } else if (stringValue.equalsIgnoreCase("left")) {
            return -1;
        } else if (stringValue.equalsIgnoreCase("right")) {
            return 1;
        }
        return 0;
    }

    /**
     * Skips null entries and subscriptions that are already unsubscribed, so it can be passed
     * fields that were never assigned.
     */
    public static void unsubscribe(Subscription... subscriptions) {
        for (Subscription subscription : subscriptions) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public static void setNightMode(boolean isNightMode, @ColorRes int nightModeColorRes,
            @ColorRes int dayModeColorRes,
            TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), isNightMode ?
                    nightModeColorRes : dayModeColorRes));
        }
    }

    /**
     * True when the masked screen size bucket is at least SCREENLAYOUT_SIZE_LARGE, so large and
     * xlarge screens both count.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Adds margins on the left and right for children of proportional layout that are images.
     * We consider proportionalLayout columns > 1 to mean, there are also sibling views than images,
     * so we need to make sure we can still read them while we zoom the image
     */
    public static void setTabletMarginsForImage(Context context, int columnNumber,
            View view, final ProportionalLayout proportionalLayout) {
        if (!Utils.isTablet(context) || columnNumber <= 1) {
            return;
        }
        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Converts 72 dp to pixels, rounding to nearest; e.g. at density 2.0, 72 * 2 + 0.5 = 144.5
        // truncates to 144 px.
        final int margins = (int) (72
                * proportionalLayout.getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(margins, 0, margins, 0);
        view.setLayoutParams(params);
    }
}
