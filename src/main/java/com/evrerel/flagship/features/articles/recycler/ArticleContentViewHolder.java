package com.evrerel.flagship.features.articles.recycler;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base holder that records the item bound to it so getItem can return it later.
 */
public class ArticleContentViewHolder  extends RecyclerView.ViewHolder{

    // keep track of the bound item so it can be accessed later
    private Object item;

    public ArticleContentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Every overload only stores the item; subclasses should call super.bind to keep getItem
     * current.
     */
    public void bind(Object item, final int position, RecyclerAdapterHelper helper) {
        this.item = item;
    }

    public void bind(Object item, final int position, RecyclerAdapterHelper helper, WebView sharedController) {
        this.item = item;
    }

    public void bind(Object item, final int position, RecyclerAdapterHelper helper, List<Object> payloads) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    /**
     * Does nothing here; subclasses release their resources.
     */
    public void unbind() {
        // derived class will override this method.
    }

}
