/*
 * Framework preference row whose title and summary get separate text appearances read from
 * PreferenceStyle. Every constructor calls loadItemStyles to fill itemStyle and itemSummaryStyle.
 * onBindView then wraps the text the base class bound in a WpTextAppearanceSpan using those ids.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selrator.maincontroller.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreferenceV1 extends Preference {

    public WlPreferenceV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadItemStyles(context);
    }

    public WlPreferenceV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadItemStyles(context);
    }

    public WlPreferenceV1(Context context) {
        super(context);
        loadItemStyles(context);
    }

    /**
     * Both attributes fall back to PreferenceStyle when that style does not define them.
     */
    private void loadItemStyles(Context context) {
        int preferenceStyle = R.style.PreferenceStyle;
        TypedArray pta = context.obtainStyledAttributes(preferenceStyle, R.styleable.Preference);
        if (pta != null) {
            itemStyle = pta.getResourceId(R.styleable.Preference_preference_item_style,R.style.PreferenceStyle);
            itemSummaryStyle = pta.getResourceId(R.styleable.Preference_preference_item_summary_style,R.style.PreferenceStyle);
            pta.recycle();
        }
    }

    /**
     * Style id for the title text; the next field is the summary's.
     */
    int itemStyle;
    int itemSummaryStyle;

    @Override
    protected void onBindView(View view) {
        // The base class binds title and summary text first; the code below only restyles what is
        // already in the views.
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
                // The summary uses its own style id, so title and summary can differ in size or
                // color.
                summaryTextView.setText(applyStyle(view.getContext(), summaryString, itemSummaryStyle));
            }
        }
    }

    /**
     * Text that is already a SpannedString is returned untouched, keeping its own spans and
     * getting no item style. Any other text, such as a plain String, is copied into a builder and
     * covered end to end by one span; the int is used as that span's style resource id.
     */
    private Spanned applyStyle(Context context, CharSequence titleString, int themeColorAttr) {
        if (titleString instanceof SpannedString)
            return (Spanned)titleString;
        SpannableStringBuilder builder = new SpannableStringBuilder(titleString);
        builder.setSpan(new WpTextAppearanceSpan(context, themeColorAttr), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
