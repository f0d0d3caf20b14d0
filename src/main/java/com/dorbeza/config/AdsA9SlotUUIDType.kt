/*
 * Placement kinds used by AdsA9Config.getSlotUuid to choose a slot UUID.
 */
package com.dorbeza.config

enum class AdsA9SlotUUIDType{
    SECTION, ARTICLE, GALLERY
}
