/*
 * Framework (android.preference) switch row with the same title/summary styling and SwitchCompat
 * syncing as the androidx switch, driven from onBindView. The item style ids are read from
 * PreferenceStyle in the (Context, AttributeSet) constructor.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlSwitchPreferenceV1 extends SwitchPreference {
    public WlSwitchPreferenceV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        int preferenceStyle = R.style.PreferenceStyle;
        // Reads from the PreferenceStyle resource; a missing attribute falls back to
        // PreferenceStyle.
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            itemStyle = pta.getResourceId(R.styleable.Preference_preference_item_style,R.style.PreferenceStyle);
            itemSummaryStyle = pta.getResourceId(R.styleable.Preference_preference_item_summary_style,R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    public WlSwitchPreferenceV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WlSwitchPreferenceV1(Context context) {
        super(context);
    }

    /**
     * Title and summary text appearance style ids used by onBindView.
     */
    int itemStyle;
    int itemSummaryStyle;

    @Override
    protected void onBindView(View view) {
        // The base class binds text and switch state first; the restyling below works on what it
        // set.
        super.onBindView(view);
        TextView titleTextView = view.findViewById(android.R.id.title);
        if (titleTextView != null) {
            CharSequence titleString = titleTextView.getText();
            // apply the item style to the title
            if (titleString != null) {
                titleTextView.setText(applyStyle(view.getContext(), titleString, itemStyle));
            }
        }

        TextView summaryTextView = view.findViewById(android.R.id.summary);
        if (summaryTextView != null) {
            CharSequence summaryString = summaryTextView.getText();
            if (summaryString != null) {
                summaryTextView.setText(applyStyle(view.getContext(), summaryString, itemSummaryStyle));
            }
        }
        // The view with this id is set to isChecked() only when it is a SwitchCompat.
        View switch_compat = view.findViewById(R.id.switch_compat);
        if (switch_compat instanceof SwitchCompat) {
            ((SwitchCompat) switch_compat).setChecked(isChecked());
        }
    }

    /**
     * Copies the text, keeping any spans it already has, and adds one span over the full length
     * built from the given style id.
     */
    private Spanned applyStyle(Context context, CharSequence titleString, int themeColorAttr) {
        SpannableStringBuilder builder = new SpannableStringBuilder(titleString);
        builder.setSpan(new WpTextAppearanceSpan(context, themeColorAttr), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
