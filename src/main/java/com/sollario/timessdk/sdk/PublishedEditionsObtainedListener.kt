package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.data.model.PublishedEditionsModelItem
import com.sollario.timessdk.util.ListEditionsListener

/**
 * Filters obtained editions against the published editions model before storing them
 * in [SdkManager] and passing them on
 */
internal class PublishedEditionsObtainedListener(private val publishedEditionsModel: PublishedEditionsModel?,
                                                        private val manager: SdkManager,
                                                        private val publicationGuid:String?,
                                                        private val editionsListener: ListEditionsListener?) :ListEditionsListener {

    /**
     * Drops editions already published with a matching cache timestamp, stores the rest and passes them on
     */
    override fun editionsObtained(editions: List<TemplateEdition>?) {
        val mapPublishedEditionItems = mutableMapOf<String, PublishedEditionsModelItem>()
        //Map our local data items by edition for small time complexity getting items
        val publishedEditionItemMap = mutableMapOf<String, PublishedEdition>()
        // If an edition id appears under several items, the last one seen wins.
        publishedEditionsModel?.forEach{ publishedEditionsItem ->
            publishedEditionsItem.editions?.forEach { publishedEdition ->
                publishedEdition?.id?.let {
                    publishedEditionItemMap[it] = publishedEdition
                    mapPublishedEditionItems[it] = publishedEditionsItem
                }
            }
        }

        /**
         * Filter out published editions with a zero cache or a cache matching the published timestamp
         * (in seconds or milliseconds)
         */
        val showEditions = editions?.filter { templateEdition ->
            val itemEntries = publishedEditionItemMap[templateEdition.id]
            if (itemEntries != null) {
                // cache is matched against lastUpdatedTimestamp both as is and times 1000. So
                // cache 1700 matches a timestamp of 1700 or 1700000.
                val cache = templateEdition.cache.toLong()
                // A zero cache on an edition that has a published entry always drops it.
                if (cache == 0L) {
                    return@filter false
                } else if (itemEntries.lastUpdatedTimestamp == cache) {
                    return@filter false
                } else if (itemEntries.lastUpdatedTimestamp == cache * 1000L) {
                    return@filter false
                }
            }
            // Editions with no published entry are always kept.
            true
        }

        // If editions is null, null is stored and passed on. This happens before the listener is
        // notified.
        manager.setEditions(publicationGuid, showEditions)

        /**
         * Pass the editions on
         */
        editionsListener?.editionsObtained(showEditions)

    }

    override fun failed(ex: ContentException?) {
        editionsListener?.failed(ex)
    }


}
