package com.evrerel.flagship.features.sections.model

/**
 * Values of a feature item's sub_item_type.
 */
enum class SubItemType(private val serializedName: String) {
    PRIMARY("primary"),
    SECONDARY("secondary");

    override fun toString(): String {
        return serializedName
    }
}
