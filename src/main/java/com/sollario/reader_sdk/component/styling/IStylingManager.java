/*
 * Contract for named colours and fonts: lookups with or without a default, registration under a
 * name, and helpers that apply a named colour to a view's background, text or tint, optionally
 * picking a state-specific variant.
 */
package com.sollario.reader_sdk.component.styling;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public interface IStylingManager {
    Integer getColor(String name);
    int getColor(String name, int defaultColor);
    void setColor(String name, int color);
    Typeface getFont(String name);
    Typeface getFont(String name, int style);
    Typeface getPrimaryFont();
    Typeface getSecondaryFont();
    void setFont(String name, Typeface typeface);
    void applyBackgroundColor(View view, String name);
    void applyBackgroundColor(View view, String name, int defaultColor);
    void applyTextColor(TextView view, String name);
    void applyTextColor(TextView view, String name, int defaultColor);
    void applyImageTint(View view, String name);
    void applyImageTint(View view, String name, int defaultColor);
    void applyImageTint(View view, String name, String state, int defaultColor);
}
