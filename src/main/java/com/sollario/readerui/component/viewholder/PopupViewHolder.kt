/*
 * Adds a popup title view, looked up after the chained super.init calls have found the Bookmark,
 * Download and Content views.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.TextView
import com.sollario.readerui.R

/**
 * Extends BookmarkViewHolder, with a popup title
 */
open class PopupViewHolder(itemView: View, onClickListener: View.OnClickListener?) : BookmarkViewHolder(itemView, onClickListener) {
    override fun init(v: View) {
        super.init(v)
        mPopupTitle = v.findViewById<TextView>(R.id.ps_item_popupTitle)
    }

    var mPopupTitle: TextView? = null

}
