/*
 * Adds a content title view, looked up after super.init has found all the ContentViewHolder views
 * on the same item view.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.TextView
import com.sollario.readerui.R

/**
 * Extends ContentViewHolder with a content title
 */
open class DownloadViewHolder(itemView: View, onClickListener: View.OnClickListener?) : ContentViewHolder(itemView, onClickListener) {
    override fun init(v: View) {
        super.init(v)
        mContentTitle = v.findViewById<TextView>(R.id.ps_item_contentTitle)
    }

    var mContentTitle: TextView? = null

}
