/*
 * Adds nullable screenshot info and link text to FeatureItem.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All superclass arguments are fixed, so callers supply only the two fields below.
 */
class LiveImageFeatureItem(

    @SerializedName("screenshot_info")
    var screenShotInfo: ScreenShotInfo?,

    @SerializedName("link_text")
    var linkText: String?
) : FeatureItem(null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, false, null, ""), Serializable
