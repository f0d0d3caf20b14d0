/*
 * Shows an author's bio as HTML-derived text, styled across its whole length with the helper's
 * byline style and with clickable links, in a selectable text view.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class AuthorInfoViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView authorBioView;

    public AuthorInfoViewHolder(View view) {
        super(view);
        authorBioView = (SelectableTextView) view.findViewById(R.id.article_author_bio_text);
    }

    @Override
    public void bind(Object data, int pos, RecyclerAdapterHelper helper) {
        super.bind(data, pos, helper);

        Context context = itemView.getContext();
        final AuthorInfoModel contentItem = (AuthorInfoModel) data;

        String bio = contentItem != null ? contentItem.getBio() : null;
        // A missing model or bio becomes empty text, which hides the view below.
        SpannableStringBuilder spannableText = SpannableStringBuilder.valueOf(bio == null ? "" : Html.fromHtml(bio, Html.FROM_HTML_MODE_LEGACY));
        spannableText.setSpan(new WpTextAppearanceSpan(context, helper.getTextBylineStyle()), 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.makeLinkClickable(spannableText);

        String text = spannableText.toString();

        if (authorBioView != null) {
            // LinkMovementMethod lets taps on the link spans reach their click handlers.
            authorBioView.setMovementMethod(LinkMovementMethod.getInstance());
            authorBioView.setText(spannableText);
            authorBioView.setVisibility(spannableText.length() > 0 ? View.VISIBLE : View.GONE);
            // The selection key is built from the position and the bio's plain text without spans.
            authorBioView.setKey(helper.createKey(pos, text));
        }
    }

}
