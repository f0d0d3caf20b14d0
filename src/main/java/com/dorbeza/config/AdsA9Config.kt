/*
 * Holds the A9 ad settings and the slot UUIDs for each combination of placement type and banner
 * size. getSlotUuid maps a requested size and placement type to one of the seven slot fields. Only
 * 300x250 has a gallery slot, so a gallery request at any other size yields null. Every property
 * has a private setter, so values can be read but not changed from outside the class.
 */
package com.dorbeza.config

class AdsA9Config {
    var appKey: String? = null
        private set

    var enabled: Boolean = false
        private set

    var enableSampleTestIds: Boolean = false
        private set

    var testMode: Boolean = false
        private set

    var slot_uuid_section_300x250: String? = null
        private set

    var slot_uuid_section_320x50: String? = null
        private set

    var slot_uuid_section_728x90: String? = null
        private set

    var slot_uuid_article_300x250: String? = null
        private set

    var slot_uuid_article_320x50: String? = null
        private set

    var slot_uuid_article_728x90: String? = null
        private set

    var slot_uuid_gallery_300x250: String? = null
        private set

    var galleryCountBeforeAd = 0
        private set

    var galleryAdOnlyOnce = false
        private set


    /**
     * Returns null for any size other than 300x250, 320x50 or 728x90. For example, (ARTICLE, 728,
     * 90) returns slot_uuid_article_728x90, and (GALLERY, 320, 50) returns null.
     */
    fun getSlotUuid(type: AdsA9SlotUUIDType, width: Int, height: Int): String? {
        if (width == 300 && height == 250) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> {
                    slot_uuid_section_300x250
                }
                AdsA9SlotUUIDType.ARTICLE -> {
                    slot_uuid_article_300x250
                }
                AdsA9SlotUUIDType.GALLERY -> {
                    slot_uuid_gallery_300x250
                }
            }
        } else if (width == 320 && height == 50) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> {
                    slot_uuid_section_320x50
                }
                AdsA9SlotUUIDType.ARTICLE -> {
                    slot_uuid_article_320x50
                }
                else -> null
            }
        } else if (width == 728 && height == 90) {
            return when (type) {
                AdsA9SlotUUIDType.SECTION -> {
                    slot_uuid_section_728x90
                }
                AdsA9SlotUUIDType.ARTICLE -> {
                    slot_uuid_article_728x90
                }
                else -> null
            }
        }
        return null
    }

}
