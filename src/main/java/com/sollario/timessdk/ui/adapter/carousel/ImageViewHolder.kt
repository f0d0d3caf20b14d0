package com.sollario.timessdk.ui.adapter.carousel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A page of the page browser: its thumbnail, page number and headline (each may be missing from the layout). */
open class ImageViewHolder(itemView: View, onClickListener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    var image: ImageView? = null

    @JvmField
    var pageNumber: TextView? = null

    @JvmField
    var headline: TextView? = null

    init {
        itemView.setOnClickListener(onClickListener)
        init(itemView)
    }

    open fun init(itemView: View?) {
        image = itemView?.findViewById(com.sollario.timessdk.R.id.item_template_image)
        pageNumber = itemView?.findViewById(com.sollario.timessdk.R.id.item_template_pageNumber)
        headline = itemView?.findViewById(com.sollario.timessdk.R.id.item_template_headline)
    }
}
