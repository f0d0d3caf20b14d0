/*
 * androidx switch row that restyles its title and summary and keeps a SwitchCompat in its layout
 * in step with the checked state. Constructors read item and summary text appearance ids from
 * PreferenceStyle. The Setting-based constructor also copies key, default value, flags, title and
 * summary from a Setting, resolving "@string" references by name. onBindViewHolder lets the base
 * class bind first, then wraps title and summary in WpTextAppearanceSpan and sets the switch found
 * under R.id.switch_compat to isChecked().
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlSwitchPreference extends SwitchPreferenceCompat {

    /**
     * Text appearance style ids for title and summary, filled from PreferenceStyle's item
     * attributes.
     */
    int itemStyle;
    int itemSummaryStyle;

    public WlSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        int preferenceStyle = R.style.PreferenceStyle;
        // Style values come from the PreferenceStyle resource, not from attrs; a missing attribute
        // falls back to PreferenceStyle.
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            itemStyle = pta.getResourceId(R.styleable.Preference_preference_item_style,R.style.PreferenceStyle);
            itemSummaryStyle = pta.getResourceId(R.styleable.Preference_preference_item_summary_style,R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    public WlSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WlSwitchPreference(Context context) {
        super(context);
        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            itemStyle = pta.getResourceId(R.styleable.Preference_preference_item_style,R.style.PreferenceStyle);
            itemSummaryStyle = pta.getResourceId(R.styleable.Preference_preference_item_summary_style,R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    /**
     * Builds the row from a Setting; optional fields are applied only when non-null, so the
     * superclass defaults stay in place otherwise.
     */
    public WlSwitchPreference(Context context, Setting setting) {
        super(context);
        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            itemStyle = pta.getResourceId(R.styleable.Preference_preference_item_style,R.style.PreferenceStyle);
            itemSummaryStyle = pta.getResourceId(R.styleable.Preference_preference_item_summary_style,R.style.PreferenceStyle);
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
        // A null isIconSpaceReserved counts as false.
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    private String getValueFromResource(String identifier, Context context) {
        if (identifier.startsWith("@string")) {
            String packageName = context.getPackageName();
            return context.getString(context.getResources().getIdentifier(identifier, "string", packageName));
        }
        return identifier;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base binding fills the title, the summary and the checked state before they are
        // restyled below.
        super.onBindViewHolder(holder);

        TextView titleTextView = (TextView) holder.findViewById(android.R.id.title);
        if (titleTextView != null) {
            CharSequence titleString = titleTextView.getText();

            // apply the item style to the title
            if (titleString != null) {
                // Spans here use the preference's own context, not the bound view's.
                titleTextView.setText(applyStyle(getContext(), titleString, itemStyle));
            }
        }

        TextView summaryTextView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryTextView != null) {
            CharSequence summaryString = summaryTextView.getText();
            if (summaryString != null) {
                summaryTextView.setText(applyStyle(getContext(), summaryString, itemSummaryStyle));
            }
        }

        // If the layout has a SwitchCompat with this id, it is set to the stored checked state
        // explicitly; no view, or a view of another type, is left alone.
        View switch_compat = holder.findViewById(R.id.switch_compat);
        if (switch_compat instanceof SwitchCompat) {
            ((SwitchCompat) switch_compat).setChecked(isChecked());
        }
    }

    /**
     * Unlike WlPreferenceV1, this spans any text, including text that is already spanned; existing
     * spans are copied into the builder and remain under the new one.
     */
    private Spanned applyStyle(Context context, CharSequence titleString, int themeColorAttr) {
        SpannableStringBuilder builder = new SpannableStringBuilder(titleString);
        builder.setSpan(new WpTextAppearanceSpan(context, themeColorAttr), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
