package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * A native (brand connect) ad slot of the front.
 */
class NativeBrandConnectAdItem(
    @SerializedName("ad") val ad: String? = null,
    @SerializedName("ad_properties") val properties: AdProperties? = null
) : Item()
