/*
 * A Feature whose item display template is always DEFAULT, exposed for Gson as
 * item_display_template.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

class StoryList(textAlignment: Alignment?, featureName: String) : Feature(textAlignment, featureName) {
    @SerializedName("item_display_template")
    val displayTemplate = ItemDisplayTemplate.DEFAULT
}
