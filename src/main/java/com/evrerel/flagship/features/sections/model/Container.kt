package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

open class Container : Item() {

    @SerializedName("items")
    private var _items: List<out Item>? = null

    /**
     * A missing "items" key reads as an empty list.
     */
    var items: List<Item>
        get() = _items ?: emptyList<Item>()
        set(value) = run { _items = value }
}
