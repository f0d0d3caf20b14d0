/*
 * Base RecyclerView adapter that adds a settable listener for row clicks reported by position.
 */
package com.evrerel.flagship.features.articles.mypost;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public abstract void setClickListener(ClickListener clickListener);

    public interface ClickListener {
        void onClick(int pos);
    }
}
