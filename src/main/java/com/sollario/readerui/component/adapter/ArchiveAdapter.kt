package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R
import com.sollario.readerui.component.viewholder.ContentViewHolder

/**
 *
 * @param archiveLayout
 * @param archiveLoadingLayout
 * @param clickListener
 * @param blockedClickListener - whilst interim loading is happening there could be a blocker that prevents other interactions with product
 * */
open class ArchiveAdapter(
    protected var archiveLayout: Int = R.layout.ps_item_archive,
    protected var archiveLoadingLayout: Int = R.layout.ps_item_archive,
    clickListener: View.OnClickListener,
    blockedClickListener: View.OnClickListener,
    datePickerListener: ContentViewHolder.DatePickerClickListener? = null
) : BasicNewsstandAdapter(clickListener, blockedClickListener, datePickerListener) {

    /**
     * Returns the archive thumbnail height in pixels, as text, read from the dimension resource
     * through the shared ReaderManagerInstance context.
     */
    override fun getImageHeight(): String {
        return ReaderManagerInstance.getInstance()?.applicationContext?.resources?.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight)
            .toString()
    }

    // view type 1 is a regular item, 2 is the loading item
    override fun getLayout(viewType: Int): Int {
        // Type 1 uses archiveLayout and type 2 uses archiveLoadingLayout. Any other type falls
        // back to the plain text layout.
        return when (viewType) {
            1 -> {
                archiveLayout
            }
            2 -> {
                archiveLoadingLayout
            }
            else -> {
                R.layout.view_simple_text
            }
        }
    }
}
