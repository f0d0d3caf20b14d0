/*
 * Renders an interstitial link as a bracketed, tappable line of article text. bind reshapes the
 * content into a newline, the bracketed text and another newline, styles the whole string with the
 * helper's text style, and makes only the text between the brackets clickable. A tap sends the
 * model's URL to the click handler's onLinkClick. The movement method set once in the constructor
 * is what lets those spans receive taps.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class InterstitialLinkViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView interstitialLinkTextView;

    public InterstitialLinkViewHolder(View itemView) {
        super(itemView);
        interstitialLinkTextView = (SelectableTextView) itemView.findViewById(R.id.article_interstitial_link);
        // Without LinkMovementMethod, ClickableSpan.onClick would never fire for this view.
        interstitialLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bind(Object item, int position, final RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        final InterstitialLinkModel interstitialLinkModel = (InterstitialLinkModel) item;
        final String content = interstitialLinkModel.getContent();
        /* surrounding content in brackets and adding line break */
        final StringBuilder contentBuilder = new StringBuilder(content);
        // Brackets are added only where missing, so "[Read more]" and "Read more" both end up as
        // "[Read more]".
        if (!content.startsWith("[")) {
            contentBuilder.insert(0, "[");
        }
        if (!content.endsWith("]")) {
            contentBuilder.append("]");
        }
        // The newline goes in after bracketing, so the opening bracket always sits at index 1.
        contentBuilder.insert(0, "\n");
        contentBuilder.append("\n");
        final String url = interstitialLinkModel.getUrl();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The handler is fetched at tap time; a null handler turns the tap into a no-op.
                ArticleItemsClick articleItemsClick = helper.getArticleItemsClickProvider().getArticleItemsClick();
                if (articleItemsClick != null) {
                    articleItemsClick.onLinkClick(url);
                }
            }
        };

        // Example: "Read more" becomes "\n[Read more]\n". The start is 2 and the end is 11, the
        // index of the first "]", so the clickable span covers exactly "Read more".
        final int spanStartIdx = contentBuilder.indexOf("[") + 1;
        final int spanEndIdx = contentBuilder.indexOf("]");

        SpannableStringBuilder text = new SpannableStringBuilder(contentBuilder);
        text.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getTextItemStyle()), 0, contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(clickableSpan, spanStartIdx, spanEndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        interstitialLinkTextView.setLineSpacing(helper.getTextSpacingExtra(), helper.getTextSpacingMult());
        interstitialLinkTextView.setText(text);
        interstitialLinkTextView.setKey(helper.createKey(position, text.toString()));
    }
}
