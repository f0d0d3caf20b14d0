/*
 * Wraps an ad item as a list Item tagged AD_STORY_LIST when constructed.
 */
package com.evrerel.flagship.features.sections.model

class StoryListAd(val adItem: AdItem) : Item() {

    init {
        itemType = ItemType.AD_STORY_LIST.toString()
    }

}
