/*
 * Builds a settings-screen category header whose title is restyled on each bind, using a text
 * appearance read from the app's PreferenceStyle style. Constructors store that style's resource
 * id in categoryStyle. The Setting-based constructor also copies key, default value, flags, title
 * and summary from a Setting object, resolving "@string" references through the app's resources.
 * When the row is bound, onBindViewHolder takes the title the base class set, upper-cases it if
 * the style sets textAllCaps, and wraps the whole title in one WpTextAppearanceSpan built from the
 * same style.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreferenceCategory  extends PreferenceCategory {
    public WlPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        int preferenceStyle = R.style.PreferenceStyle;
        // Reads the Preference styleable attributes from the PreferenceStyle style resource
        // itself, not from the XML attrs; getResourceId falls back to PreferenceStyle when the
        // category style attribute is absent.
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            categoryStyle = pta.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle);
            // The TypedArray goes back to the framework pool here and must not be read afterwards.
            pta.recycle();
        }
    }

    public WlPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WlPreferenceCategory(Context context) {
        super(context);
        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            categoryStyle = pta.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    /**
     * Used when the screen is built from a Setting object instead of XML; only non-null optional
     * fields overwrite the defaults left by super(context).
     */
    public WlPreferenceCategory(Context context, Setting setting) {
        super(context);
        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            categoryStyle = pta.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle);
            pta.recycle();
        }
        setKey(setting.getKey());
        setDefaultValue(setting.getDefaultValue());
        if (setting.getEnabled() != null) {
            setEnabled(setting.getEnabled());
        }
        if (setting.getSelectable() != null) {
            setSelectable(setting.getSelectable());
        }
        if (setting.getPersistent() != null) {
            setPersistent(setting.getPersistent());
        }
        if (setting.getTitle() != null) {
            setTitle(getValueFromResource(setting.getTitle(), context));
        }
        if (setting.getSummary() != null) {
            setSummary(getValueFromResource(setting.getSummary(), context));
        }
        // A null isIconSpaceReserved counts as false, so no blank icon column is kept unless the
        // Setting asks for one.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    private String getValueFromResource(String identifier, Context context) {
        if (identifier.startsWith("@string")) {
            String packageName = context.getPackageName();
            return context.getString(context.getResources().getIdentifier(identifier, "string", packageName));
        }
        return identifier;
    }

    /**
     * Style resource id of the title's text appearance, used by onBindViewHolder both for the
     * all-caps check and for the span.
     */
    int categoryStyle;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView mTitle = (TextView) holder.findViewById(android.R.id.title);
        if (mTitle != null) {
            CharSequence mTitleString = mTitle.getText();
            if (mTitleString != null) {
                // Case is changed in the string itself when the style's textAllCaps is true;
                // toUpperCase() uses the device's default locale, and toString() drops any spans
                // already on the title.
                if (isAllCaps(mTitle.getContext(), categoryStyle)) {
                    mTitleString = mTitleString.toString().toUpperCase();
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(mTitleString);
                // One span covers the full text, 0 to length(); SPAN_EXCLUSIVE_EXCLUSIVE means
                // text later inserted at either end is not covered.
                builder.setSpan(new WpTextAppearanceSpan(getContext(), categoryStyle),
                        0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTitle.setText(builder);
            }
        }
    }

    /**
     * Returns the style's textAllCaps value, or false when the style does not set it; the finally
     * block recycles the TypedArray even if reading throws.
     */
    public boolean isAllCaps(Context context, int textAppearanceResId) {
        TypedArray textAppearance = null;
        try {
            textAppearance = context.obtainStyledAttributes(textAppearanceResId, new int[] {
                    android.R.attr.textAllCaps
            });
            return textAppearance.getBoolean(0, false);
        } finally {
            if (textAppearance != null) {
                textAppearance.recycle();
            }
        }
    }
}
