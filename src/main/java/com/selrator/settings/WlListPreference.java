/*
 * A list preference whose title, summary, entries, dialog title, dialog message and button texts
 * are each wrapped in a text-appearance span whenever its row is bound. Both constructors read two
 * style resource ids from R.style.PreferenceStyle. The Setting constructor also copies the key,
 * default value, optional flags and texts from a config object, resolving "@string" names.
 * itemStyle applies to the row title only, and itemSummaryStyle to every other text.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.selrator.config.Setting;
import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlListPreference extends ListPreference {

    /**
     * Text appearance id for the row title. It falls back to R.style.PreferenceStyle when that
     * style lacks the attribute.
     */
    int itemStyle;
    /**
     * Text appearance id for the summary, entries, dialog texts and buttons, with the same
     * fallback.
     */
    int itemSummaryStyle;

    public WlListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styles come from the fixed R.style.PreferenceStyle and not from attrs, so attributes
        // set in layout XML do not change them.
        TypedArray typedArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                R.styleable.Preference);
        if (typedArray != null) {
            itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style,
                    R.style.PreferenceStyle);
            itemSummaryStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style,
                    R.style.PreferenceStyle);
            // recycle() hands the TypedArray back for reuse, so it must not be read after this
            // line.
            typedArray.recycle();
        }
    }

    public WlListPreference(Context context, Setting setting) {
        super(context);
        TypedArray typedArray = context.obtainStyledAttributes(R.style.PreferenceStyle, R.styleable.Preference);
        if (typedArray != null) {
            itemStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_style, R.style.PreferenceStyle);
            itemSummaryStyle = typedArray.getResourceId(R.styleable.Preference_preference_item_summary_style, R.style.PreferenceStyle);
            typedArray.recycle();
        }
        // The key and default value are applied unconditionally. Each optional Boolean below is
        // applied only when set, otherwise the Preference default stays.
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
        // A null value means no icon space is reserved.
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

        // Restyles the text that the base binding has put into the title view, and skips a missing
        // view or a null text.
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

        // Each entry is replaced with a styled copy and the array is stored back, so later
        // getEntries calls return the styled entries.
        CharSequence[] entries = getEntries();
        if(entries != null){
            for (int i = 0; i < entries.length; i++) {
                entries[i] = applyStyle(getContext(), entries[i], itemSummaryStyle);
            }
            setEntries(entries);
        }

        // The dialog title, message and button texts are restyled here at bind time and stored
        // back through their setters with itemSummaryStyle.
        CharSequence dialogTitle = getDialogTitle();
        if(dialogTitle != null){
            setDialogTitle(applyStyle(getContext(), dialogTitle, itemSummaryStyle));
        }

        CharSequence dialogMessage = getDialogMessage();
        if(dialogMessage != null){
            setDialogMessage(applyStyle(getContext(), dialogMessage, itemSummaryStyle));
        }

        CharSequence positiveButtonText = getPositiveButtonText();
        if(positiveButtonText != null){
            setPositiveButtonText(applyStyle(getContext(), positiveButtonText, itemSummaryStyle));
        }

        CharSequence negativeButtonText = getNegativeButtonText();
        if(negativeButtonText != null){
            setNegativeButtonText(applyStyle(getContext(), negativeButtonText, itemSummaryStyle));
        }
    }

    @NonNull
    private Spanned applyStyle(Context context, CharSequence title, int style) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        // The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge from taking the style.
        ssb.setSpan(new WpTextAppearanceSpan(context, style), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
