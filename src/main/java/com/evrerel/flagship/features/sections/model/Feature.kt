/*
 * Feature item carrying text alignment, a feature name and the feature items Gson fills from
 * "items".
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
open class Feature(
    @SerializedName("text_alignment")
    val textAlignment: Alignment?,
    @SerializedName("feature_name")
    val featureName: String

) : Item() {

    @SerializedName("items")
    private var _items: List<out BaseFeatureItem>? = null

    /**
     * Reads as an empty list when "items" was absent; assigning replaces the backing list.
     */
    var items: List<BaseFeatureItem>
        get() = _items ?: emptyList<BaseFeatureItem>()
        set(value) = run { _items = value }
}
