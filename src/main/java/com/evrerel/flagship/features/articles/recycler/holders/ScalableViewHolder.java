package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.recycler.ScalableView;

/**
 * A page of the article pager whose whole view is scaled while the reader zooms in.
 */
public class ScalableViewHolder extends RecyclerView.ViewHolder implements ScalableView {

    public ScalableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void setScale(float newScale) {
        itemView.setScaleX(newScale);
        itemView.setScaleY(newScale);
    }
}
