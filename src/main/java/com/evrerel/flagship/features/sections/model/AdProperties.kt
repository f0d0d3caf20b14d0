/*
 * Gson model of nullable string properties attached to an AdItem. A JSON key that is absent leaves
 * its field null. Serializable lets it be serialized together with AdItem.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AdProperties(
        @SerializedName("arena")
        val arena: String?,
        @SerializedName("pp0")
        val pp0: String?,
        @SerializedName("pp1")
        val pp1: String?,
        @SerializedName("adpg")
        val adpg: String?,
        @SerializedName(value = "pos", alternate = ["Pos"])
        val pos: String?,
        @SerializedName("SLT-APP")
        val slt_app: String?,
        @SerializedName("ptype")
        val ptype: String?,
        @SerializedName("design")
        val design: String?,
        @SerializedName("csnd")
        val csnd: String?,
        @SerializedName("Pgtype")
        val Pgtype: String?,
        @SerializedName("Section")
        val Section: String?,
        @SerializedName("Subsection")
        val Subsection: String?,
        @SerializedName("Logstat")
        val Logstat: String?
) : Serializable
