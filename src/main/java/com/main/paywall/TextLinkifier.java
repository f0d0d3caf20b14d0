/*
 * Joins string resources into one CharSequence separated by single spaces and colors the chosen
 * parts with the app's link color. parts takes resource ids and must be called before linkify.
 * linkify takes zero-based positions; for example, parts(a, b, c).linkify(1) colors only the text
 * of b.
 */
package com.main.paywall;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.selrator.maincontroller.R;

public class TextLinkifier {

    private final Context context;
    private final int linkColor;

    private int[] parts;

    public TextLinkifier(Context context) {
        this.context = context;
        // The color is resolved once, so a later theme change does not affect this instance.
        this.linkColor = ContextCompat.getColor(context, R.color.link);
    }

    public TextLinkifier parts(int... parts) {
        this.parts = parts;

        return this;
    }

    public CharSequence linkify(int... linkedIndexes) {
        SpannableStringBuilder linkified = new SpannableStringBuilder();

        // Needs parts to have been set first, because the array is read here without a check.
        for (int i = 0; i < parts.length; i++) {
            String part = context.getString(parts[i]);

            if (shouldLinkify(i, linkedIndexes)) {
                Spannable linkedText = new SpannableString(part);
                linkedText.setSpan(new ForegroundColorSpan(linkColor), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                linkified.append(linkedText);
            } else {
                linkified.append(part);
            }

            // Always adds a space between parts, even before punctuation, unlike TextFormatter.
            if (i != parts.length - 1) {
                linkified.append(' ');
            }
        }

        return linkified;
    }

    /**
     * Linear scan. A null array means nothing is linked, and duplicate or out-of-range indexes
     * have no effect.
     */
    private boolean shouldLinkify(int index, int[] linkedIndexes) {
        if (linkedIndexes == null) {
            return false;
        }

        for (int linkedIndex : linkedIndexes) {
            if (linkedIndex == index) {
                return true;
            }
        }

        return false;
    }
}
