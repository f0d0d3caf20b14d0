/*
 * A plain preference row whose title and summary are wrapped in text-appearance spans at bind
 * time, using two style ids read from R.style.PreferenceStyle. The Setting constructor builds the
 * row from a config object, applying the key, default value, optional flags and texts, with
 * "@string" names resolved to string resources. Unlike the list version, its applyStyle passes
 * SpannedString text through without adding a span.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreference extends Preference {

    /**
     * Text appearance id for the title. It falls back to R.style.PreferenceStyle when that style
     * lacks the attribute.
     */
    int itemStyle;
    /**
     * Text appearance id for the summary, with the same fallback.
     */
    int itemSummaryStyle;

    /**
     * Forwards all three arguments to Preference without reading the style ids.
     */
    public WlPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both this constructor and the ones below read from the fixed R.style.PreferenceStyle
        // rather than from attrs, and recycle the array afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                R.styleable.Preference);
        if (typedArray != null) {
            itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            typedArray.recycle();
        }
    }

    public WlPreference(Context context) {
        super(context);
        TypedArray typedArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                R.styleable.Preference);
        if (typedArray != null) {
            itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            typedArray.recycle();
        }
    }

    public WlPreference(Context context, Setting setting) {
        super(context);
        TypedArray typedArray = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if (typedArray != null) {
            itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style, R.style.PreferenceStyle);
            itemSummaryStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style, R.style.PreferenceStyle);
            typedArray.recycle();
        }
        // The key and default value are applied unconditionally, and each Boolean flag below only
        // when it is non-null.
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
        setIconSpaceReserved(setting.isIconSpaceReserved() != null ? setting.isIconSpaceReserved() : false);
    }

    private String getValueFromResource(String title, Context context) {
        String value = null;
        if (title.startsWith("@string")) {
            final Resources resources = context.getResources();
            final int titleId = resources.getIdentifier(title, "string", context.getPackageName());
            value = context.getString(titleId);
        } else {
            value = title;
        }
        return value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The title gets itemStyle and the summary gets itemSummaryStyle. A missing view or a null
        // text is left alone.
        TextView view = (TextView)holder.findViewById(android.R.id.title);
        if(view != null){
            CharSequence title = view.getText();
            if(title != null){
                view.setText(applyStyle(getContext(), title, itemStyle));
            }
        }

        view = (TextView) holder.findViewById(android.R.id.summary);
        if(view != null){
            CharSequence summary = view.getText();
            if(summary != null){
                view.setText(applyStyle(getContext(), summary, itemSummaryStyle));
            }
        }
    }

    @NonNull
    private Spanned applyStyle(Context context, CharSequence title, int style) {
        // Already styled text is returned unchanged
        if (title instanceof SpannedString) {
            // Only a SpannedString is passed through. A SpannableStringBuilder, which this method
            // itself returns, is not a SpannedString and would be wrapped again.
            return (SpannedString)title;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        // The span covers the whole text, and its exclusive edges keep text inserted at either end
        // unstyled.
        ssb.setSpan(new WpTextAppearanceSpan(context, style), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
