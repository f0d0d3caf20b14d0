/*
 * Reads a text appearance style once, in the constructor, into size, style, colour, letter spacing
 * and a typeface, and applies them to the paint each time the span is measured or drawn.
 * updateDrawState runs updateMeasureState first and then adds only the colour, so measuring and
 * drawing use the same metrics. Only the colour can change after construction, through
 * setTextColor.
 */
package com.evrerel.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.nightmode.NightModeManager;

/**
 * Applies a WPTextAppearance style: size, colour, letter spacing and a font file per style
 * (regular, bold, italic, bold italic).
 */
public class WpTextAppearanceSpan extends MetricAffectingSpan {

    /**
     * Pixel size, or -1 when the style sets none; updateMeasureState applies it only when it is
     * above zero.
     */
    private final int textSize;
    private final int textStyle;
    private final float letterSpacing;
    private ColorStateList textColor;
    private final Typeface typeface;

    public WpTextAppearanceSpan(Context context, int appearance) {
        TypedArray a = context.obtainStyledAttributes(appearance, R.styleable.WPTextAppearance);
        textSize = a.getDimensionPixelSize(R.styleable.WPTextAppearance_android_textSize, -1);
        textStyle = a.getInt(R.styleable.WPTextAppearance_android_textStyle, Typeface.NORMAL);
        textColor = a.getColorStateList(R.styleable.WPTextAppearance_android_textColor);
        // NaN marks an unset spacing, because 0 is itself a valid spacing.
        letterSpacing = a.getFloat(R.styleable.WPTextAppearance_android_letterSpacing, Float.NaN);
        int fontIndex;
        // Masking with BOLD_ITALIC keeps only the two style bits. Bold picks fontFileBold, italic
        // picks fontFileItalic, both pick fontFileBoldItalic, and anything else picks the plain
        // fontFile. For example, a textStyle of 3 selects the bold italic file.
        switch (textStyle & Typeface.BOLD_ITALIC) {
            case Typeface.BOLD:
                fontIndex = R.styleable.WPTextAppearance_fontFileBold;
                break;
            case Typeface.ITALIC:
                fontIndex = R.styleable.WPTextAppearance_fontFileItalic;
                break;
            case Typeface.BOLD_ITALIC:
                fontIndex = R.styleable.WPTextAppearance_fontFileBoldItalic;
                break;
            default:
                fontIndex = R.styleable.WPTextAppearance_fontFile;
        }
        String fontFile = a.getString(fontIndex);
        // A style with no file for its weight falls back to the plain fontFile. If that is also
        // unset, the typeface stays null and updateMeasureState derives the style from the paint's
        // current typeface instead.
        if (fontFile == null) {
            fontFile = a.getString(R.styleable.WPTextAppearance_fontFile);
        }
        a.recycle();
        // Article text is drawn in the night colour on the dark night page.
        int color = context instanceof ArticleItemsClickProvider ? NightModeManager.getTextColor(context, 0) : 0;
        // Zero is both the default passed in and the value for non-article contexts, so only a
        // non-zero result replaces the style's own colour, which may be null.
        if (color != 0) {
            textColor = ColorStateList.valueOf(color);
        }
        typeface = fontFile == null ? null : TypefaceCache.getTypeface(context, fontFile);
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        updateMeasureState(ds);
        // With no colour in the style, the paint keeps the colour it already has. Otherwise the
        // colour for the paint's drawable state is used, or the list's default when no state
        // matches.
        if (textColor != null) {
            ds.setColor(textColor.getColorForState(ds.drawableState, textColor.getDefaultColor()));
        }
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        if (typeface != null) {
            ds.setTypeface(typeface);
        } else if (textStyle != Typeface.NORMAL) {
            ds.setTypeface(Typeface.create(ds.getTypeface(), textStyle));
        }
        if (textSize > 0) {
            ds.setTextSize(textSize);
        }
        if (!Float.isNaN(letterSpacing)) {
            ds.setLetterSpacing(letterSpacing);
        }
    }
}
