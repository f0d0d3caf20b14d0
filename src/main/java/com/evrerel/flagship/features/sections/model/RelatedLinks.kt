/*
 * Serializable group of related link items plus a RelatedLinksInfo, both nullable and defaulting
 * to null.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RelatedLinks(@SerializedName("items") val items: List<RelatedLinkItem>? = null,
                   @SerializedName("info") val info: RelatedLinksInfo? = null) : Serializable
