/*
 * Compares old and new page-builder responses and walks their region trees. Each walker recurses
 * through Container items and inspects only Feature items. The URL collectors keep only
 * FeatureItems whose link type is article, video or blog.
 */
package com.evrerel.flagship.features.sections.model

import java.text.DateFormat
import java.text.ParseException
import java.util.ArrayList

/**
 * A missing old page or old date gives true, and a missing new page or new date gives false.
 * Otherwise the new date must be strictly later, so equal dates give false. Unparseable dates
 * throw ParseException.
 */
@Throws(ParseException::class)
fun PageBuilderAPIResponse?.isModifiedSince(oldPage: PageBuilderAPIResponse?, dateFormat: DateFormat): Boolean {
    if (oldPage?.lastModified == null) return true
    if (this?.lastModified == null) return false
    val oldLastModified = dateFormat.parse(oldPage.lastModified)
    val newLastModified = dateFormat.parse(this.lastModified)
    return newLastModified.after(oldLastModified)
}

/**
 * Either page missing counts as a change.
 */
fun PageBuilderAPIResponse?.checkSumWasChanged(oldPage: PageBuilderAPIResponse?): Boolean {
    if(oldPage == null || this == null) {
        return true
    }
    return oldPage.checksum.equals(this.checksum).not()
}

/**
 * Short-circuits: the checksum is compared only when the dates don't show a newer page.
 */
@Throws(ParseException::class)
fun PageBuilderAPIResponse?.isUpdated(oldPage: PageBuilderAPIResponse?, dateFormat: DateFormat): Boolean {
    return isModifiedSince(oldPage, dateFormat) || checkSumWasChanged(oldPage)
}

fun PageBuilderAPIResponse.findPopup(): List<Feature> {
    val items = arrayListOf<Feature>()
    findPopup(this.regionsContainer.regions, items)
    return items
}

/**
 * Counts new-layout URLs absent from the old one, keeping duplicates: old [a, b] and new [b, c, c]
 * give [c, c], so 2. Removed URLs don't count, and a null side returns 0.
 */
fun PageBuilderAPIResponse?.hasChanges(newLayout: PageBuilderAPIResponse?): Int{
    if (newLayout == null || this == null)
        return 0

    val oldItemsURL = ArrayList<String>()
    extractFeatures(this.regionsContainer.regions, oldItemsURL)
    val newItemsURL = ArrayList<String>()
    extractFeatures(newLayout.regionsContainer.regions, newItemsURL)

    return newItemsURL.minus(oldItemsURL).size
}

/**
 * Appends link URLs depth-first in layout order, skipping null or empty ones and keeping
 * duplicates.
 */
fun extractFeatures(items: List<Item>?, features: MutableList<String>) {
    items?.forEach { item ->
        if(item is Container) {
            extractFeatures(item.items, features)
        } else if (item is Feature) {
            item.items.forEach {
                if(it is FeatureItem && it.link?.type.isValidArticlesListType()) {
                    val key = it.link?.url
                    if(!key.isNullOrEmpty()) {
                        features.add(key)
                    }
                }
            }
        }

    }
}

/**
 * Same walk as extractFeatures, but collects media URLs into the receiver list.
 */
fun MutableList<String>.extractImages(items: List<Item>?) {
    items?.forEach { item ->
        if(item is Container) {
            extractImages(item.items)
        } else if (item is Feature) {
            item.items.forEach {
                if(it is FeatureItem && it.link?.type.isValidArticlesListType()) {
                    val key = it.media?.url
                    if(!key.isNullOrEmpty()) {
                        add(key)
                    }
                }
            }
        }

    }
}

fun LinkType?.isValidArticlesListType(): Boolean {
    return when (this) {
        LinkType.ARTICLE -> true
        LinkType.VIDEO -> true
        LinkType.BLOG -> true
        else -> false
    }
}

/**
 * Only Features that also implement PopupItem are added.
 */
private fun findPopup(items: List<Item>?, popups: MutableList<Feature>){
    items?.forEach {  item ->
        if(item is Container) {
            findPopup(item.items, popups)
        }
        else if (item is Feature && item is PopupItem) {
            popups.add(item)
        }
    }
}
