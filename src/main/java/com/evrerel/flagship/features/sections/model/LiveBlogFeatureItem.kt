/*
 * Adds a prime-time URL and a show count to FeatureItem.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only subItemType comes from the caller, and the other superclass arguments are fixed nulls and
 * one false.
 */
class LiveBlogFeatureItem(

    @SerializedName("prime_time_url")
    var primeTimeURL: String?,

    @SerializedName("num_to_show")
    var numberToShow: Int,

    subItemType: String?): FeatureItem(null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, false, null, subItemType), Serializable
