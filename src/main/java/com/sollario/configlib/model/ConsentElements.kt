/*
 * Carries one consent record, Parcelable for passing between Android components; @RawValue map
 * values are written raw, so they must be parcel-writable.
 */
package com.sollario.configlib.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class ConsentElements(

    @SerializedName("consentData")
    val consentData: Map<String, @RawValue Any?>? = null,

    @SerializedName("consentType")
    val consentType: String? = null

) : Parcelable
