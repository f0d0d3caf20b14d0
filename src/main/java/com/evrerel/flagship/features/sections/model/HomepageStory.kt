/*
 * Presents a Feature as a single story: each accessor reads through item, so all values come from
 * one FeatureItem.
 */
package com.evrerel.flagship.features.sections.model

/**
 * Homepage story whose values are read from its item,
 * or from the first feature item when none is set.
 */
open class HomepageStory(textAlignment: Alignment?, featureName: String) :
        Feature(textAlignment, featureName) {

    /**
     * An item set explicitly takes priority. When it is null, the getter falls back to the first
     * entry of items, and gives null if items is empty or that entry is not a FeatureItem.
     */
    var item: FeatureItem? = null
        get() = field ?: items.getOrNull(0) as? FeatureItem
        set(item) {
            field = item
        }

    val link: Link?
        get() = item?.link

    val offlineLink: Link?
        get() = item?.offlineLink

    var media: Media? = null
        get() = item?.media

    var headline: Headline? = null
        get() = item?.headline

    val source: String?
        get() = item?.source

    val audio: Audio?
        get() = item?.audio

    val deck: String?
        get() = item?.deckText

    val blurb: String?
        get() = item?.blurbText

    val blurbs: Blurbs?
        get() = item?.blurbs

    val signature: Signature?
        get() = item?.signature

    val relatedLinks: RelatedLinks?
        get() = item?.relatedLinks

}
