/*
 * Shows magazines in the newsstand list with a magazine-sized thumbnail and magazine layouts
 * chosen by view type; everything else comes from BasicNewsstandAdapter.
 */
package com.sollario.readerui.component.adapter

import android.view.View

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R

class MagazinesAdapter(clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener): BasicNewsstandAdapter(clickListener, blockedClickListener) {
    override fun getImageHeight(): String? {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(com.sollario.readerui.R.dimen.ps_urls_thumbnails_magazines_imageHeight).toString()
    }

    override fun getLayout(viewType: Int): Int {
        // View type 1 is a magazine cover, 2 is a loading placeholder, and any other type falls
        // back to a plain text view.
        return when(viewType){
            1 -> R.layout.ps_item_magazine
            2 -> R.layout.ps_item_magazine_loading
            else -> R.layout.view_simple_text
        }
    }
}
