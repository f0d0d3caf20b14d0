/*
 * Renders a quote item as one styled, selectable text block in the article list. bind wraps the
 * item's content in a span carrying the helper's block-quote text appearance, sets it on the view,
 * and gives the view a key that the helper builds from the adapter position and the plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class BlockQuoteViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView blockQuoteView;

    public BlockQuoteViewHolder(@NonNull View itemView) {
        super(itemView);
        blockQuoteView = itemView.findViewById(R.id.block_quote_text);
    }

    @Override
    public void bind(Object data, int position, @NonNull RecyclerAdapterHelper helper) {
        super.bind(data, position, helper);
        // The unchecked cast throws ClassCastException for any data that is not a QuoteItem.
        QuoteItem item = (QuoteItem) data;
        Context context = itemView.getContext();
        @StyleRes int style = helper.getBlockQuoteStyle();
        SpannableString str = SpannableString.valueOf(item.getContent());
        // The span covers the whole string, so the full quote takes the block-quote appearance.
        str.setSpan(new WpTextAppearanceSpan(context, style), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        blockQuoteView.setText(str);
        blockQuoteView.setKey(helper.createKey(position, str.toString()));
    }
}
