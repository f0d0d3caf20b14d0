package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * A big box ad slot of the front.
 */
class BigBoxAdItem(
    @SerializedName("ad") val ad: String? = null,
    @SerializedName("ad_properties") val properties: AdProperties? = null
) : Item()
