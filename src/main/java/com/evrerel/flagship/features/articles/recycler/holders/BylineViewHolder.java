/*
 * Shows an article's byline, parsed from HTML, in a selectable text view, and hides the view when
 * there is nothing to show. bind gets the parsed text from getByline, which passes it through
 * toUpperCase when the helper reports the byline style as all caps. It then lays the byline text
 * appearance and a global font adjustment span over the whole string and keys the view by position
 * and text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

import java.util.Locale;

public class BylineViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView byLineView;

    public BylineViewHolder(@NonNull View itemView) {
        super(itemView);
        byLineView = itemView.findViewById(R.id.article_heading_byline_dateline);
    }

    @Override
    public void bind(Object data, int position, @NonNull RecyclerAdapterHelper helper) {
        super.bind(data, position, helper);
        Context context = itemView.getContext();
        Spanned byline = getByline((BylineModel) data, helper);
        SpannableStringBuilder str = new SpannableStringBuilder();
        // A null byline, from a null model or empty content, leaves the builder empty, which sends
        // bind to the GONE branch below.
        if (!TextUtils.isEmpty(byline)) {
            str.append(byline);
            str.setSpan(new WpTextAppearanceSpan(context, helper.getTextBylineStyle()), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (str.length() > 0) {
            str.setSpan(new GlobalFontAdjustmentSpan(), 0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            byLineView.setText(str);
            byLineView.setVisibility(View.VISIBLE);
            byLineView.setKey(helper.createKey(position, str.toString()));
        } else {
            byLineView.setVisibility(View.GONE);
        }
    }

    private Spanned getByline(BylineModel item, RecyclerAdapterHelper helper) {
        // An all-caps byline style is applied by uppercasing the parsed text with the default
        // locale, keeping its spans.
        boolean isUpperCase = helper.isAllCaps(helper.getTextBylineStyle());
        String bylineText = item != null ? item.getContent() : null;
        if (!TextUtils.isEmpty(bylineText)) {
            Spanned parsed = Html.fromHtml(bylineText, Html.FROM_HTML_MODE_LEGACY);
            return isUpperCase ? toUpperCase(parsed, Locale.getDefault()) : parsed;
        }
        return null;
    }

    /**
     * Uppercasing can change the length of text, so spans can't keep their old indices. The text
     * is cut at every span boundary, and each piece is uppercased and appended. offsets records
     * where each boundary lands in the result, and each span is then reattached at its mapped
     * start and end with its original flags. Example: "straße" with one span over all 6 characters
     * becomes "STRASSE", offsets[6] is 7, so the span covers 0 to 7.
     */
    private static Spanned toUpperCase(Spanned text, Locale locale) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        int[] offsets = new int[text.length() + 1];
        int start = 0;
        while (start < text.length()) {
            int next = text.nextSpanTransition(start, text.length(), Object.class);
            offsets[start] = result.length();
            result.append(text.subSequence(start, next).toString().toUpperCase(locale));
            start = next;
        }
        offsets[text.length()] = result.length();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            result.setSpan(span, offsets[text.getSpanStart(span)], offsets[text.getSpanEnd(span)],
                    text.getSpanFlags(span));
        }
        return result;
    }
}
