package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A section label over an item; a label with a url opens it when tapped.
 */
class Label(
    @SerializedName("text") val text: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("style") var style: LabelStyle? = null,
    @SerializedName("position") val position: LabelPosition? = null
) : Serializable {
    /**
     * A label built from a transparency label; the view places it by the alignment itself.
     */
    constructor(text: String?, secondaryText: String?, url: String?, alignment: Alignment?) : this(text, url)

    val labelText: String?
        get() = text
}
