package com.sollario.timessdk.ui.adapter.carousel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.timessdk.R;

/** A page of the page browser: its thumbnail, page number and headline (each may be missing from the layout). */
public class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView pageNumber;
    public TextView headline;

    public ImageViewHolder(View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);
        init(itemView);
    }

    public void init(View itemView) {
        image = itemView.findViewById(R.id.item_template_image);
        pageNumber = itemView.findViewById(R.id.item_template_pageNumber);
        headline = itemView.findViewById(R.id.item_template_headline);
    }
}
