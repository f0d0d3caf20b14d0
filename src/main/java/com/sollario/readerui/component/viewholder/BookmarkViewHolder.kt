package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import com.sollario.readerui.R

/**
 * ViewHolder that Extends DownloadViewHolder with other items usually shown with Bookmarks (like a share button)
 */
open class BookmarkViewHolder(itemView: View, onClickListener: View.OnClickListener?) : DownloadViewHolder(itemView, onClickListener) {
    /**
     * Runs the inherited lookups first, then finds the share button. It stays null if the layout
     * has no such view.
     */
    override fun init(v: View) {
        super.init(v)
        mShareButton = v.findViewById<ImageView>(R.id.ps_item_shareButton)
    }

    var mShareButton: ImageView? = itemView.findViewById<ImageView>(R.id.ps_item_shareButton)

}
