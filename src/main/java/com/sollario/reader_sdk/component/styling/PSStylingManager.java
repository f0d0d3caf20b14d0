/*
 * Keeps two name-keyed maps, one of colours and one of fonts, filled through setColor and setFont
 * and seeded at construction with the two base reader colours from resources. Colour lookups
 * without a default return null for a missing name, while font lookups fall back to the system
 * default typeface, so getFont never returns null. The apply methods resolve a name and push the
 * colour onto a view, with applyTint choosing the setter by the view's type.
 */
package com.sollario.reader_sdk.component.styling;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.widget.CircularProgressBar;

import java.util.HashMap;

/** Named colours and fonts from the reader config, applied to views. */
public class PSStylingManager implements IStylingManager {
    protected final IReaderManager mReaderManager;
    protected final HashMap<String, Integer> mColors = new HashMap<>();
    protected final HashMap<String, Typeface> mFonts = new HashMap<>();

    /** The reader's base colours start from the app's resources. */
    public PSStylingManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
        // The application context must be available when this is built, since both seeds read
        // resources here; later setColor calls with these names override them.
        setColor("reader_primary", readerManager.getApplicationContext().getColor(R.color.reader_primary));
        setColor("reader_text_primary", readerManager.getApplicationContext().getColor(R.color.reader_text_primary));
    }

    @Override
    public Integer getColor(String name) {
        return name == null ? null : mColors.get(name);
    }

    @Override
    public int getColor(String name, int defaultColor) {
        Integer c = getColor(name);
        return c != null ? c : defaultColor;
    }

    @Override
    public void setColor(String name, int color) {
        mColors.put(name, color);
    }

    @Override
    public Typeface getFont(String name) {
        Typeface t = name == null ? null : mFonts.get(name);
        return t != null ? t : Typeface.DEFAULT;
    }

    @Override
    public Typeface getFont(String name, int style) {
        // Example: an unregistered name with Typeface.BOLD gives a bold variant of the default
        // typeface.
        return Typeface.create(getFont(name), style);
    }

    @Override public Typeface getPrimaryFont() { return getFont("primary"); }
    @Override public Typeface getSecondaryFont() { return getFont("secondary"); }

    @Override
    public void setFont(String name, Typeface typeface) {
        mFonts.put(name, typeface);
    }

    @Override
    public void applyBackgroundColor(View view, String name) {
        Integer c = getColor(name);
        // Without a default, a missing colour leaves the view unchanged, unlike the overload below
        // that always sets a colour.
        if (view != null && c != null) view.setBackgroundColor(c);
    }

    @Override
    public void applyBackgroundColor(View view, String name, int defaultColor) {
        if (view != null) view.setBackgroundColor(getColor(name, defaultColor));
    }

    @Override
    public void applyTextColor(TextView view, String name) {
        Integer c = getColor(name);
        if (view != null && c != null) view.setTextColor(c);
    }

    @Override
    public void applyTextColor(TextView view, String name, int defaultColor) {
        if (view != null) view.setTextColor(getColor(name, defaultColor));
    }

    @Override
    public void applyImageTint(View view, String name) {
        Integer c = getColor(name);
        if (c != null) applyTint(view, c);
    }

    @Override
    public void applyImageTint(View view, String name, int defaultColor) {
        applyTint(view, getColor(name, defaultColor));
    }

    /** The colour named "name_state" (e.g. reader_secondary_active) wins over the plain name. */
    @Override
    public void applyImageTint(View view, String name, String state, int defaultColor) {
        // Example: name reader_secondary and state ACTIVE look up reader_secondary_active first,
        // then reader_secondary, then defaultColor; a null state skips the first step.
        Integer c = state == null ? null : getColor(name + "_" + state.toLowerCase());
        applyTint(view, c != null ? c : getColor(name, defaultColor));
    }

    protected void applyTint(View view, int color) {
        if (view == null) return;
        ColorStateList tint = ColorStateList.valueOf(color);
        // The checks run in this order and the first matching type decides: image tint, progress
        // tints, the circular bar's own colour, compound drawable tint, and otherwise the
        // background tint.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(tint);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setIndeterminateTintList(tint);
            ((ProgressBar) view).setProgressTintList(tint);
        } else if (view instanceof CircularProgressBar) {
            ((CircularProgressBar) view).setColor(color);
        } else if (view instanceof TextView) {
            ((TextView) view).setCompoundDrawableTintList(tint);
        } else {
            view.setBackgroundTintList(tint);
        }
    }
}
