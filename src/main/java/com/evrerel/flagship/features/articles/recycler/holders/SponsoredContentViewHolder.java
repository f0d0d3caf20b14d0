/*
 * Renders a sponsor block's HTML into the headline text view, and hides that view when the bound
 * item is not a SponsorModel or its content is empty. When the model has a target URL, the HTML is
 * wrapped in an anchor. It is then parsed to spans and styled over its full length with the
 * helper's sponsor style and font adjustment. It also goes through the helper's link handling
 * before display. Whenever text is shown, the selection key is built from the adapter index and
 * the final plain text.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class SponsoredContentViewHolder extends ArticleContentViewHolder {
    private final SelectableTextView sponsorView;

    public SponsoredContentViewHolder(View v) {
        super(v);
        sponsorView = v.findViewById(R.id.article_sponsor_headline);
    }


    public void bind(Object content, int adapterIndex, RecyclerAdapterHelper helper) {
        super.bind(content, adapterIndex, helper);
        // Content that is not a SponsorModel yields null html, which falls into the hidden branch
        // below.
        boolean sponsoredContent = content instanceof SponsorModel;
        String html = sponsoredContent ? ((SponsorModel) content).getContent() : null;

        if (TextUtils.isEmpty(html)) {
            sponsorView.setVisibility(View.GONE);
        } else {

            // Only a non-empty target URL turns the text into a link; for target T and content C
            // the HTML becomes <a href='T'>C</a> before parsing.
            boolean makeLinkClickable = sponsoredContent
                    && !TextUtils.isEmpty(((SponsorModel) content).getTargetUrl());

            if (makeLinkClickable && !TextUtils.isEmpty(((SponsorModel) content).getTargetUrl())) {
                html = "<a href='" + ((SponsorModel) content).getTargetUrl() + "'>" + html + "</a>";
            }

            Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            // Copying the parsed HTML into a SpannableString lets the style spans below be
            // attached on top of the spans from parsing.
            SpannableString contentText = new SpannableString(spanned);
            
            // Color and size.
            WpTextAppearanceSpan wpTextAppearanceSpan = new WpTextAppearanceSpan(
                    itemView.getContext(), helper.getTextSponsorStyle());
            contentText.setSpan(wpTextAppearanceSpan, 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setSpan(new GlobalFontAdjustmentSpan(), 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sponsorView.setLineSpacing(helper.getHeadLineSpacingExtra(), helper.getHeadLineSpacingMult());
            // Linked text goes through the helper so the link movement method can dispatch taps,
            // and the key is built from that processed string.
            if (makeLinkClickable) {
                SpannableStringBuilder linkedString = helper.makeLinkClickable(contentText);
                sponsorView.setText(linkedString);
                sponsorView.setKey(helper.createKey(adapterIndex, linkedString.toString()));
                sponsorView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                sponsorView.setText(contentText);
                sponsorView.setKey(helper.createKey(adapterIndex, contentText.toString()));
            }

            sponsorView.setVisibility(View.VISIBLE);
        }
    }

}
