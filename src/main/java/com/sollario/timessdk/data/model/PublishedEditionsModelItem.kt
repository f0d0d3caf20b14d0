package com.sollario.timessdk.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One publication of the published editions list with its editions. */
data class PublishedEditionsModelItem(
        @SerializedName("name") val name: String? = null,
        @SerializedName("publicationGUID") val publicationGUID: String? = null,
        @SerializedName("editions") val editions: List<PublishedEdition?>? = null
) : Serializable
