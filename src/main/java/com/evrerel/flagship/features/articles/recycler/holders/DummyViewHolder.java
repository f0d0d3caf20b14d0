package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a view that binds no data, such as the error page.
 */
public class DummyViewHolder extends RecyclerView.ViewHolder {

    public DummyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
