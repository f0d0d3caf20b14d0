/*
 * Builds a kicker line from the item's kicker text and story type, each in its own text
 * appearance, joined by a spaced bullet when both exist. The view is hidden when neither part is
 * present. An item that is not a KickerModel is treated as having neither part.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class KickerViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView kickerView;

    public KickerViewHolder(View itemView) {
        super(itemView);
        kickerView = (SelectableTextView) itemView.findViewById(R.id.article_heading_kicker);
    }

    @Override
    public void bind(final Object item, final int position, final RecyclerAdapterHelper helper) {
        String content = null;
        String storyType = null;

        if (item instanceof KickerModel) {
            final KickerModel kickerModelItem = (KickerModel) item;
            content = kickerModelItem.getContent();
            storyType = kickerModelItem.getStoryType();
        }

        SpannableStringBuilder kickerContent = new SpannableStringBuilder();

        if (content != null && content.length() > 0) {
            kickerContent.append(content);
            // The kicker style spans only the kicker text, from 0 to its length.
            kickerContent.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getKikerTextStyle()), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (storyType != null && storyType.length() > 0) {

            int startIdx = kickerContent.length();
            if (startIdx > 0) {
                // If kicker text is present, we have to add dot separator
                kickerContent.append("  \u2022  ");
            }
            kickerContent.append(storyType);
            kickerContent.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getStoryTypeTextStyle()), startIdx, kickerContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Empty when both parts are null or empty, which includes any item that is not a
        // KickerModel.
        if (kickerContent.length() > 0) {
            kickerView.setText(kickerContent);
            kickerView.setVisibility(View.VISIBLE);
        } else {
            kickerView.setVisibility(View.GONE);
        }
    }
}
