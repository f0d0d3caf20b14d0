package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The art of a feature item: image url, caption, where it sits and how wide it is.
 */
class Media(
    @SerializedName("url") val url: String? = null,
    @SerializedName("caption") val caption: String? = null,
    @SerializedName("art_position") var artPosition: ArtPosition? = null,
    @SerializedName("art_width") var artWidth: ArtWidth? = null,
    @SerializedName("aspect_ratio") var aspectRatio: Float = DEFAULT_ASPECT_RATIO,
    @SerializedName("promo_image_url") val promoImageURL: String? = null,
    @SerializedName("video") val video: Video? = null,
    @SerializedName("overlay") val overlay: Overlay? = null
) : Serializable {
    companion object {
        const val DEFAULT_ASPECT_RATIO = 1.5f
    }
}
