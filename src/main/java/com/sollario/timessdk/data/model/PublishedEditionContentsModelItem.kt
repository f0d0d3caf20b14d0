/*
 * Holds one contents entry of a published edition as Gson reads it from JSON; each field is
 * nullable, so an absent key is left null, and Serializable lets whole entries be passed between
 * components.
 */
package com.sollario.timessdk.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PublishedEditionContentsModelItem(

        @SerializedName("hash") val hash: String?,
        @SerializedName("isResource") val isResource: Boolean?,
        @SerializedName("md5") val md5: String?,
        @SerializedName("order") val order: Int?,
        @SerializedName("originalUrl") val originalUrl: String?,
        @SerializedName("url") val url: String?,
        @SerializedName("zip") val zip: Int?

) : Serializable
