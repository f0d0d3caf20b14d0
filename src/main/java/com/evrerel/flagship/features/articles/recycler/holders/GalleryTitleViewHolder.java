/*
 * Shows a gallery title with the helper's gallery title appearance. The view is hidden when the
 * data is not a GalleryTitleModel or its content is null or empty.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.selection.SelectableTextView;
import com.lorvalor.android.articles.R;

public class GalleryTitleViewHolder extends ArticleContentViewHolder {

    private final SelectableTextView galleryTitleView;

    public GalleryTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        galleryTitleView = itemView.findViewById(R.id.article_gallery_title);
    }

    @Override
    public void bind(Object data, int position, @NonNull RecyclerAdapterHelper helper) {
        String galleryTitleText = data instanceof GalleryTitleModel ?
                ((GalleryTitleModel) data).getContent() : null;
        SpannableStringBuilder str = new SpannableStringBuilder();
        // A null title and a zero-length title both take the hiding branch, so an empty string
        // never produces a visible blank line.
        if (null != galleryTitleText && galleryTitleText.length() > 0) {
            str.append(galleryTitleText);
            // The appearance span is sized by the title length, which matches the builder's length
            // because nothing else was appended.
            str.setSpan(new WpTextAppearanceSpan(galleryTitleView.getContext(), helper.getGalleryTitleStyle()),
                    0, galleryTitleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            galleryTitleView.setText(str);
            galleryTitleView.setVisibility(View.VISIBLE);
        } else {
            // The old text stays in place and only the visibility changes; the next non-empty bind
            // replaces it.
            galleryTitleView.setVisibility(View.GONE);
        }
    }
}
