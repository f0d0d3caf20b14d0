/*
 * Framework (android.preference) counterpart of the androidx category header: it reads the same
 * category style from PreferenceStyle and, in onBindView, upper-cases and spans the title the base
 * class bound. It has no Setting-based constructor, and initCategoryStyle holds the style lookup
 * shared by two of its constructors.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreferenceCategoryV1 extends PreferenceCategory {
    public WlPreferenceCategoryV1(Context context, AttributeSet attrs) {
        super(context, attrs);

        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            categoryStyle = pta.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    public WlPreferenceCategoryV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCategoryStyle(context);
    }

    public WlPreferenceCategoryV1(Context context) {
        super(context);
        initCategoryStyle(context);
    }

    /**
     * Looks up the category text appearance in the PreferenceStyle style resource, falling back to
     * PreferenceStyle itself when the attribute is absent, then releases the TypedArray.
     */
    private void initCategoryStyle(Context context) {
        TypedArray pta = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if (pta != null) {
            categoryStyle = pta.getResourceId(R.styleable.Preference_preference_category_style, R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    /**
     * Text appearance style id applied to the title in onBindView.
     */
    int categoryStyle;

    @Override
    protected void onBindView(View view) {
        // super.onBindView must run first so the title TextView already holds the preference's
        // title before it is read and replaced.
        super.onBindView(view);

        TextView mTitle = (TextView) view.findViewById(android.R.id.title);
        if (mTitle != null) {
            CharSequence mTitleString = mTitle.getText();
            if (mTitleString != null) {
                if (isAllCaps(mTitle.getContext(), categoryStyle)) {
                    mTitleString = mTitleString.toString().toUpperCase();
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(mTitleString);
                // Built from the bound view's context, so the style's attributes resolve against
                // that view's theme.
                builder.setSpan(new WpTextAppearanceSpan(view.getContext(), categoryStyle),
                        0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTitle.setText(builder);
            }
        }
    }

    /**
     * Reads only textAllCaps from the given style; it returns false when unset, and the TypedArray
     * is recycled in finally.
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
