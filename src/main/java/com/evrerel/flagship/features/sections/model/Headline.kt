/*
 * Holds headline text with a required size and an optional alignment and font style. The font
 * style is read from font_style, and type defaults to null.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Headline(val text: String,
                    var size: Size,
                    var alignment: Alignment?,
                    @SerializedName("font_style") var fontStyle: FontStyle?,
                    val type: BulletType? = null) : Serializable
