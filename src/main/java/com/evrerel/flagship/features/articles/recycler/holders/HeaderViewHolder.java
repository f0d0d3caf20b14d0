/*
 * Binds the article headline and, when the click handler knows a topic for the article's
 * directory, a topic label with a follow toggle. The headline is parsed from HTML and given the
 * helper's headline appearance, a global font adjustment span and the helper's line spacing, and
 * it is keyed by position and text. The follow row takes the topic's status from ArticleItemsClick
 * and sets its label and selection from it. On click it reports the topic id and name, then flips
 * the row's selection locally. getThemePrimaryColor stands apart and reads the theme's primary
 * color.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TopicToFollow;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class HeaderViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView headlineView;
    private final TextView tvTopic, tvFollowPlaceholder;
    private final LinearLayout llFolloePlaceHolder;
    private final ImageView imvFollowUnfollow;

    /**
     * These are the placeholder labels: mUnfollow when the topic is selected, mFollow otherwise.
     */
    private final String mUnfollow = "unFollow";
    private final String mFollow = "follow";

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        headlineView = itemView.findViewById(R.id.article_heading_headline);
        tvTopic = itemView.findViewById(R.id.tv_topic);
        tvFollowPlaceholder = itemView.findViewById(R.id.tv_follow_placeholder);
        llFolloePlaceHolder = itemView.findViewById(R.id.llFollowPlaceHolder);
        imvFollowUnfollow = itemView.findViewById(R.id.imvFollowUnfollow);
    }

    @Override
    public void bind(Object data, int position, @NonNull final RecyclerAdapterHelper helper) {
        super.bind(data, position, helper);
        String headlineText = data instanceof TitleModel ?
                ((TitleModel) data).getContent() : null;
        // Both fields come from the same TitleModel; for any other data the directory is null and
        // is still passed to getTopicStatus.
        String directory = data instanceof TitleModel ?
                ((TitleModel) data).getDirectory() : null;
        if (TextUtils.isEmpty(headlineText)) {
            headlineView.setVisibility(View.GONE);
        } else {
            SpannableString str;
            // Html.fromHtml removes the markup and keeps its own spans; the appearance and font
            // spans are laid over the whole parsed text.
            str = new SpannableString(Html.fromHtml(headlineText,Html.FROM_HTML_MODE_LEGACY));
            str.setSpan(new WpTextAppearanceSpan(itemView.getContext(), helper.getTextHeadlineStyle()), 0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new GlobalFontAdjustmentSpan(), 0, str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headlineView.setLineSpacing(helper.getHeadLineSpacingExtra(), helper.getHeadLineSpacingMult());
            headlineView.setText(str);
            headlineView.setKey(helper.createKey(position, str.toString()));
            headlineView.setVisibility(View.VISIBLE);
        }

        // When no click handler is returned, the topic views keep the visibility they already had.
        final ArticleItemsClick articleItemsClick = helper.getArticleItemsClickProvider().getArticleItemsClick();
        if(articleItemsClick != null) {
            final TopicToFollow topicToFollow = articleItemsClick.getTopicStatus(directory);
            // Hidden on every bind and shown again only for an article with a topic to follow.
            tvTopic.setVisibility(View.GONE);
            llFolloePlaceHolder.setVisibility(View.GONE);
            if (topicToFollow != null) {
                tvTopic.setVisibility(View.VISIBLE);
                llFolloePlaceHolder.setVisibility(View.VISIBLE);
                tvTopic.setText(topicToFollow.getName());
                tvFollowPlaceholder.setText(topicToFollow.isSelected() ? mUnfollow : mFollow);
                // Selection is the inverse of the topic's state: the placeholder and row are
                // selected while the topic is not. The click handler reads this to pick the next
                // label.
                tvFollowPlaceholder.setSelected(!topicToFollow.isSelected());
                llFolloePlaceHolder.setSelected(!topicToFollow.isSelected());
                llFolloePlaceHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        articleItemsClick.onFollowTopic(topicToFollow.getId(), topicToFollow.getName());
                        // The label is read from the pre-toggle state: a selected placeholder
                        // shows "unFollow", then the row flips and passes its new selection on to
                        // the placeholder and the icon, its children.
                        String text = tvFollowPlaceholder.isSelected() ? mUnfollow : mFollow;
                        tvFollowPlaceholder.setText(text);
                        imvFollowUnfollow.setSelected(!topicToFollow.isSelected());
                        llFolloePlaceHolder.setSelected(!llFolloePlaceHolder.isSelected());
                    }
                });
            }
        }
    }
    /**
     * Resolves colorPrimary through the context's theme, following references, and returns
     * TypedValue.data, which holds the color integer when the attribute resolves to a color.
     */
    @ColorInt
    public static int getThemePrimaryColor(@NonNull Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
