/*
 * Expands galleries inside the flat item list that backs a RecyclerView. addStaticGalleryItemsTo
 * first lays out each gallery's inline images and a button carrying the hidden count.
 * insertGalleryChildItems later splices the remaining images and the parent's close button in
 * after them, and closeGallery takes them out again. Both return a start position and a row count,
 * or -1 to -1 when anything throws. The ids of the opened gallery are kept so view holders can be
 * matched against it, and a listener is told when the close bar should show.
 */
package com.evrerel.flagship.features.articles.recycler

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.evrerel.flagship.ArticleModelItem
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.GalleryTitleModel

class GalleryHelper(val itemIdGenerator: ItemIdGenerator) {

    private val TAG = "GalleryHelper"
    /**
     * Ids of the parent and every image of the most recently opened gallery; replaced on each
     * open, untouched by closing.
     */
    private val activeGalleryItemsIds = mutableListOf<Long>()
    /**
     * Kept from the previous open when the parent is missing from the list, so insertion then
     * lands relative to that older position.
     */
    private var lastOpenedGalleryIndex = 0
    private var offset = 0
    var showEmbeddedAnimation = false
    /**
     * Images shown inline before the button; 1 unless the second constructor sets it.
     */
    private var numberOfDisplayItems = 1
    var galleryBarVisibilityListener: GalleryBarVisibilityListener? = null

    constructor(itemIdGenerator: ItemIdGenerator, displayCount: Int):
            this(itemIdGenerator) {
        numberOfDisplayItems = displayCount
    }

    fun addStaticGalleryItemsTo(itemsFromArticle: MutableList<Any>) {
        var i = 0
        // The size is reread on each pass because items are inserted during the walk, and i is
        // pushed past them.
        while (i < itemsFromArticle.size) {
            val item = itemsFromArticle[i]
            if (item is GalleryParentItem) {
                item.images.also { images ->
                    offset = 0
                    // offset to include first gallery Item
                    for (j in (1 until numberOfDisplayItems)) {
                        if (j < images.size) {
                            itemsFromArticle.add(i + j+ offset, images[j])
                        }
                    }
                    if (images.size > numberOfDisplayItems) {
                        itemsFromArticle.add(
                            i + numberOfDisplayItems + offset,
                            GalleryButtonItem(
                                item,
                                images.size - numberOfDisplayItems
                            )
                        )
                    }
                    // With 3 display items and 5 images at i = 2, images 1 and 2 go to 3 and 4 and
                    // a button counting 2 goes to 5; i grows by 3, so the next check is at 6.
                    i += (if (images.size > numberOfDisplayItems) numberOfDisplayItems
                        else maxOf(images.size - 1, 0)) + offset
                }
                item.setIsOpen(false)
            }
            i++
        }
    }

    /**Closing gallery should remove gallery title model, gallery child
     * and gallery close model from the current active gallery view*/
    fun closeGallery(parentGallery: GalleryParentItem, items: MutableList<Any>): Pair<Int, Int> {
        return try {
            val galleryItems= mutableListOf<ArticleModelItem>()
            val galleryTitleItemIndex = items.indexOf(parentGallery)
            // With 3 display items, 5 images and the parent at 2, an open gallery has images 3 and
            // 4 at rows 5 and 6 and the close button at 7, so the scan covers 5 to 7 and, if those
            // images are child items, the result is 5 to 3.
            val shownItems = minOf(numberOfDisplayItems, parentGallery.images.size)
            // Scans from past the inline images through parent index + images.size, keeping only
            // title and child items.
            for (i in galleryTitleItemIndex + shownItems..items.indexOf(parentGallery) + parentGallery.images.size) {
                (items[i] as ArticleModelItem).let { item ->
                    if (item is GalleryTitleModel || item is GalleryChildItem) {
                        galleryItems.add(item)
                    }
                }
            }
            // The element at parent index + images.size is removed whatever its type; that is
            // where the close button was inserted.
            galleryItems.add((items[galleryTitleItemIndex + parentGallery.images.size] as ArticleModelItem))
            items.removeAll(galleryItems)
            parentGallery.setIsOpen(false)
            Pair(galleryTitleItemIndex + shownItems, galleryItems.size)
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            Pair(-1, -1)
        }
    }

    /**Inserting gallery child should add all the respective gallery children belonging to a gallery and
     * append a close gallery model at the end**/
    fun insertGalleryChildItems(
        embeddedGalleryItem: GalleryButtonItem,
        parentGallery: Any,
        items: MutableList<Any>
    ): Pair<Int, Int> {
        return try {
            // The listener is told before any change, even if the insert then throws.
            setGalleryCloseBarVisibility(true)
            val galleryIndex = items.indexOf(parentGallery)
            if (galleryIndex > -1) {
                lastOpenedGalleryIndex = galleryIndex
            }
            // track only the items of the gallery being opened
            activeGalleryItemsIds.clear()

            // Images come from the button's item; parentGallery only supplies the position.
            val galleryParentItem: GalleryParentItem = embeddedGalleryItem.item!!
            val shownItems = minOf(numberOfDisplayItems, galleryParentItem.images.size)
            // Index of the last inline image, so the first hidden image goes right after it.
            var index =  lastOpenedGalleryIndex + shownItems - 1
            activeGalleryItemsIds.add(getItemId(galleryParentItem))
            // Only images past numberOfDisplayItems are inserted, right after the inline images; the
            // last pass sets showPhotosVisible false whenever any image was inserted.
            for (i in 0 until galleryParentItem.images.size) {
                activeGalleryItemsIds.add(getItemId(galleryParentItem.images[i]))
                if (i >= numberOfDisplayItems) {
                    items.add(++index, galleryParentItem.images[i])
                    galleryParentItem.setShowPhotosVisible(false)
                } else {
                    galleryParentItem.setShowPhotosVisible(true)
                }
            }
            galleryParentItem.setIsOpen(true)
            // Set on each open; it stays true until changed from outside.
            showEmbeddedAnimation = true
            // index now points at the last inserted image, so the close button lands before the
            // pushed-down gallery button; the returned count adds one for it.
            addGalleryCloseButton(items, index, galleryParentItem)
            (items.indexOf(galleryParentItem) + shownItems) to
                (galleryParentItem.images.size - shownItems + 1)
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            -1 to -1
        }
    }

    private fun addGalleryCloseButton(
            allItems: MutableList<Any>,
            index: Int,
            galleryParentItem: GalleryParentItem
    ) {
        val closeGalleryItem = galleryParentItem.closeGalleryButton
        allItems.add(index + 1, closeGalleryItem)
    }

    private fun isActiveGalleryItem(itemId: Long) = activeGalleryItemsIds.contains(itemId)

    /**
     * Only ArticleContentViewHolder items are looked up; any other holder counts as inactive.
     */
    fun isActiveGalleryItemHolder(holder: RecyclerView.ViewHolder): Boolean =
        if (holder is ArticleContentViewHolder) {
            val item: Any = holder.getItem()
            isActiveGalleryItem(getItemId(item))
        } else {
            false
        }

    private fun setGalleryCloseBarVisibility(isShow: Boolean) =
        galleryBarVisibilityListener?.onVisibleChanged(isShow)

    private fun getItemId(item: Any) = itemIdGenerator.getItemId(item)
}
