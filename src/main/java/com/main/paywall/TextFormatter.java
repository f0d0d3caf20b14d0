/*
 * Builds one styled CharSequence from string parts. Each part is paired with the style at the same
 * index, and the parts are joined with spaces. parts must be set before format. A part with no
 * style, because its index is past the style array or its style is null, is appended as plain
 * text. No space is inserted before a part that is exactly ".", "?" or "!", so sentence
 * punctuation attaches to the word before it.
 */
package com.main.paywall;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.util.regex.Pattern;

public class TextFormatter {

    /**
     * Used with Pattern.matches, which must match the whole next part. So only a single ".", "?"
     * or "!" suppresses the space; "!!" still gets one.
     */
    private final String PUNCTUATIONS = "[.?!]";
    private String[] parts;
    private TextStyle[] textStyles;

    public TextFormatter() {

    }

    /**
     * Stores the caller's array and returns this, so calls can be chained into format.
     */
    public TextFormatter parts(String... parts) {
        this.parts = parts;

        return this;
    }

    /**
     * Returns an empty builder when either array is null. Calling with no styles passes an empty
     * array, so every part comes out plain.
     */
    public CharSequence format(TextStyle... styles) {
        SpannableStringBuilder formatted = new SpannableStringBuilder();

        if (styles != null && parts != null) {
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];

                if (i < styles.length && styles[i] != null) {
                    final String finalPart = part;

                    Spannable styledText = new SpannableString(part);

                    // The clickable span covers the whole part. The target TextView needs a
                    // movement method such as LinkMovementMethod for clicks to fire.
                    if (styles[i].clickableCallback != null) {
                        final ClickableSpanCallback callback = styles[i].clickableCallback;
                        styledText.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                callback.onClick(widget);
                            }
                        }, 0, finalPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // A color of 0 means no color span, so a fully transparent color cannot be
                    // applied this way.
                    if (styles[i].linkifyColor != 0) {
                        styledText.setSpan(new ForegroundColorSpan(styles[i].linkifyColor), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (styles[i].bold) {
                        styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // fontPoints is a relative size multiplier; for example, 1.5f renders the part
                    // at 150%. Zero or negative leaves the size unchanged.
                    if (styles[i].fontPoints > 0) {
                        styledText.setSpan(new RelativeSizeSpan(styles[i].fontPoints), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if (styles[i].underline) {
                        styledText.setSpan(new UnderlineSpan(), 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    formatted.append(styledText);
                } else {
                    formatted.append(part);
                }

                // Example: parts ["Tap", "here", "."] produce "Tap here." with no space before the
                // period.
                if (i != parts.length - 1 && !Pattern.matches(PUNCTUATIONS, parts[i + 1])) {
                    formatted.append(' ');
                }
            }
        }

        return formatted;
    }

    public static interface ClickableSpanCallback {
        void onClick(View widget);
    }

    /**
     * Telescoping constructors that all require a color. Unset fields stay false, 0 or null, which
     * format treats as "not applied".
     */
    public static final class TextStyle {
        private int linkifyColor;
        private boolean bold;
        private float fontPoints;
        private boolean underline;
        private ClickableSpanCallback clickableCallback;

        public TextStyle(int linkifyColor) {
            this.linkifyColor = linkifyColor;
        }

        public TextStyle(int linkifyColor, boolean bold) {
            this(linkifyColor);

            this.bold = bold;
        }

        public TextStyle(int linkifyColor, boolean bold, float fontPoints) {
            this(linkifyColor, bold);

            this.fontPoints = fontPoints;
        }

        public TextStyle(int linkifyColor, boolean bold, float fontPoints, boolean underline) {
            this(linkifyColor, bold, fontPoints);

            this.underline = underline;
        }

        public TextStyle(int linkifyColor, boolean bold, float fontPoints, boolean underline, ClickableSpanCallback clickableCallback) {
            this(linkifyColor, bold, fontPoints, underline);

            this.clickableCallback = clickableCallback;
        }
    }
}
