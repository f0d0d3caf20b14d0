/*
 * Top-level Gson response with a success flag and publication list, both null when missing.
 */
package com.sollario.psreadersdkcontainer.model

import com.google.gson.annotations.SerializedName

data class LatestEditionsModel(

    @SerializedName("Publications") val publications: List<Publication>? = null,
    @SerializedName("Success") val success: Boolean? = null
)
