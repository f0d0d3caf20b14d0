/*
 * Gson model for one publication: its Guid and Name plus a nested LatestEdition, each null if
 * absent.
 */
package com.sollario.psreadersdkcontainer.model

import com.google.gson.annotations.SerializedName

data class Publication(

    @SerializedName("Guid") val guid: String? = null,
    @SerializedName("LatestEdition") val latestEdition: LatestEdition? = null,
    @SerializedName("Name") val name: String? = null
)
