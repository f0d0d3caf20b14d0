/*
 * Shows an article's deck text with the helper's deck style, or hides the view when there is none.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class DeckTitleViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView deckView;

    public DeckTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        deckView = itemView.findViewById(R.id.article_heading_deck);
    }

    @Override
    public void bind(Object data, int position, @NonNull RecyclerAdapterHelper helper) {
        // Data other than a DeckModel is treated like empty content, so the view is hidden instead
        // of a cast failing.
        String deckText = data instanceof DeckModel ?
                ((DeckModel) data).getContent() : null;
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (null != deckText && deckText.length() > 0) {
            str.append(deckText);
            // The span is sized by deckText.length(), which equals the builder's length because
            // the builder started empty.
            str.setSpan(new WpTextAppearanceSpan(deckView.getContext(), helper.getDeckTextStyle()),
                    0, deckText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deckView.setText(str);
            deckView.setVisibility(View.VISIBLE);
        } else {
            // Only visibility changes here; the previous text stays in the view but is not shown.
            deckView.setVisibility(View.GONE);
        }
    }
}
