/*
 * Holds an empty spacer row whose minimum height is the article header gap dimension, set once in
 * the constructor.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.lorvalor.android.articles.R;

public class StoryGapViewHolder extends ArticleContentViewHolder {

    public StoryGapViewHolder(View itemView) {
        super(itemView);
        itemView.setMinimumHeight(itemView.getResources().getDimensionPixelSize(R.dimen.article_header_gap_size));
    }

}
