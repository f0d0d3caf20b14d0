/*
 * Shows the close-gallery bar and button for a CloseGalleryButtonItem row. Both views start hidden
 * on bind and on unbind. Bind registers a listener with the RecyclerAdapterHelper so other code
 * can show or hide them. A click records the parent gallery and this item in the helper, then
 * passes the parent gallery to the embedded-gallery click handler's onCloseClick.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.view.View

import com.evrerel.flagship.features.articles.CloseGalleryButtonVisibilityListener
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

class CloseGalleryButtonViewHolder(view: View) : ArticleContentViewHolder(view) {

    private val closeGalleryButtonBar: View = view.findViewById(R.id.close_gallery_button_bar)

    private val closeGalleryButton: View = view.findViewById(R.id.close_gallery_button)

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper) {
        super.bind(item, position,helper)
        val itemBinding = item
        if(itemBinding is CloseGalleryButtonItem) {
            val parentGallery = itemBinding.parentGallery
            // Both views stay hidden until the helper's listener reports visible, so a recycled
            // view does not keep its previous visibility.
            closeGalleryButtonBar.visibility = View.INVISIBLE
            closeGalleryButton.visibility = View.INVISIBLE
            // The listener toggles the bar and the button together: true shows both and false
            // hides both.
            helper.setCloseGalleryButtonVisibilityListener(object: CloseGalleryButtonVisibilityListener{
                override fun onVisibleChanged(onGalleryBar: Boolean) {
                    when(onGalleryBar) {
                        true -> {
                            closeGalleryButtonBar.visibility = View.VISIBLE
                            closeGalleryButton.visibility = View.VISIBLE
                        }
                        false -> {
                            closeGalleryButtonBar.visibility = View.INVISIBLE
                            closeGalleryButton.visibility = View.INVISIBLE
                        }
                    }
                }

            })
            closeGalleryButton.setOnClickListener(){
                // Both instances are stored on the helper before onCloseClick is called, so they
                // are already set when the close handler runs.
                helper.setGalleryParentItemInstance(parentGallery)
                helper.setCloseGalleryButtonInstance(itemBinding)
                helper.getEmbeddedGalleryClick().onCloseClick(parentGallery)
            }
        }
    }

    override fun unbind() {
        super.unbind()
        closeGalleryButtonBar.visibility = View.INVISIBLE
        closeGalleryButton.visibility = View.INVISIBLE
    }
}
