/*
 * Shows a pull quote in the helper's pull-quote style and, under it, an attribution in the caption
 * style when one is present. Each styled text gets a selection key built from the row position and
 * its own text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class PullQuoteViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView pullQuoteView;
    private final SelectableTextView relatedTextView;

    public PullQuoteViewHolder(View itemView) {
        super(itemView);
        pullQuoteView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_text);
        relatedTextView = (SelectableTextView) itemView.findViewById(R.id.pull_quote_caption_text);
    }

    @Override
    public void bind(Object item, int position, final RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        PullQuoteItem pullQuoteItem = (PullQuoteItem) item;
        Context context = itemView.getContext();
        int contentStyle = helper.getPullQuoteStyle();
        int relatedStyle = helper.getPullQuoteCaptionStyle();
        SpannableString text = SpannableString.valueOf(pullQuoteItem.getContent());
        // The span runs from 0 to the full length, so the whole quote shares one appearance.
        text.setSpan(new WpTextAppearanceSpan(context, contentStyle), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pullQuoteView.setText(text);
        pullQuoteView.setKey(helper.createKey(position, text.toString()));
        String attribution = pullQuoteItem.getAttribution();
        // An attribution that is only whitespace counts as absent and hides the caption view
        // instead of showing blank space.
        if (attribution != null && attribution.trim().length() > 0) {
            SpannableString related = SpannableString.valueOf(attribution);
            related.setSpan(new WpTextAppearanceSpan(context, relatedStyle), 0, related.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            relatedTextView.setText(related);
            // Keyed with the same position as the quote but with the attribution's own text.
            relatedTextView.setKey(helper.createKey(position, related.toString()));
            relatedTextView.setVisibility(View.VISIBLE);
        } else {
            relatedTextView.setVisibility(View.GONE);
        }
    }
}
