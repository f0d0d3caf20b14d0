/*
 * Formats an article's publish timestamp into a dateline: a label chosen from the subtype, then
 * the date in the helper's dateline style. The date is upper-cased when that style is all-caps. A
 * null or unformattable timestamp hides the view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PublishDateViewHolder extends ArticleContentViewHolder {

    /**
     * Shared by every instance. The pattern gives the full month name, a two-digit day, the
     * four-digit year, the literal word "at", the hour without padding, the minutes, the AM/PM
     * marker and a zone abbreviation, all in the default locale read when the class loads.
     */
    private static final SimpleDateFormat MONTH_DAY_TIME_FORMAT_STRING = new SimpleDateFormat("MMMM dd, yyyy 'at' h:mm a z", Locale.getDefault());

    private static final String TAG = "PublishDateViewHolder";
    private final SelectableTextView dateView;

    public PublishDateViewHolder(View itemView) {
        super(itemView);
        dateView = (SelectableTextView) itemView.findViewById(R.id.article_heading_dateline);
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        DateModel dateModel = (DateModel) item;
        Context context = itemView.getContext();
        String date = getDate(dateModel.getContent(), helper);
        String subType = getSubtype(dateModel.getSubtype());
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (date != null) {
            text.append(date);
            text.setSpan(new WpTextAppearanceSpan(context, helper.getTextDatelineStyle()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The label and a space are prepended after styling, so the dateline span covers only
            // the date, and the selection key is built from the date text alone.
            SpannableStringBuilder dateLine = new SpannableStringBuilder(subType + " ").append(text);
            dateView.setText(dateLine);
            dateView.setVisibility(View.VISIBLE);
            dateView.setKey(helper.createKey(position, text.toString()));
        } else {
            dateView.setVisibility(View.GONE);
        }
    }

    private String getDate(Long content, RecyclerAdapterHelper helper) {
        String text = null;
        String result = null;

        try {
            result = null;
            if (content != null) {
                // The Long is formatted as milliseconds since the epoch. A value the formatter
                // rejects throws IllegalArgumentException, which is logged and leaves result null.
                result = MONTH_DAY_TIME_FORMAT_STRING.format(content);
                // Shortens the EDT zone abbreviation to "ET"; any other abbreviation passes
                // through unchanged.
                result = result.replaceAll("EDT", "ET");
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Date format error", e);
        }

        if (result != null) {
            text = helper.isAllCaps(helper.getTextDatelineStyle()) ? result.toUpperCase(Locale.getDefault()) : result;
        }
        return text;
    }

    private String getSubtype(String subType) {
        String text = "PUBLISHED:";
        try {
            if (subType != null) {
                // Matching ignores case through a ROOT-locale lowercase, so "UPDATED" and
                // "updated" both give "UPDATED:". Any other value, or null, keeps "PUBLISHED:".
                String onlyLowerCase = subType.toLowerCase(Locale.ROOT);
                switch (onlyLowerCase) {
                    case "originally_published":
                        text = "Originally Published:";
                        break;
                    case "updated":
                        text = "UPDATED:";
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Subtype date error", e);
        }
        return text;
    }
}
