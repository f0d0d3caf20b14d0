/*
 * Open Serializable base that holds the sub_item_type string, which subclasses such as AdItem pass
 * up.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class BaseFeatureItem(
        @SerializedName("sub_item_type")
        val subItemType: String?
) : Serializable
