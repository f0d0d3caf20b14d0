/*
 * Gson model for one edition, mapped from capitalised JSON keys; any key that is missing stays
 * null.
 */
package com.sollario.psreadersdkcontainer.model

import com.google.gson.annotations.SerializedName

data class LatestEdition(

    @SerializedName("Date") val date: String? = null,
    @SerializedName("Guid") val guid: String? = null,
    @SerializedName("Name") val name: String? = null,
    @SerializedName("TimeStamp") val timeStamp: String? = null
)
