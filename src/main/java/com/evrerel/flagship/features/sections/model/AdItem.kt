/*
 * Gson model for an ad entry. It holds the ad string, the commercial_path value as commercialNode,
 * the ad properties and the page URL. The sub-item type is passed to BaseFeatureItem.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AdItem(
        @SerializedName("ad")
        val ad: String?,
        @SerializedName("commercial_path")
        val commercialNode: String?,
        subItemType: String?,
        @SerializedName("ad_properties")
        val properties: AdProperties?,
        @SerializedName("page_url")
        val pageUrl:String?
) : BaseFeatureItem(subItemType), Serializable
