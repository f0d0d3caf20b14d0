/*
 * Holds one edition's metadata as parsed by Gson, with each JSON key mapped through
 * @SerializedName onto a nullable property, so any key absent from the payload is left null. Three
 * properties stay mutable: imageStr, contentModel and applicationGuid can be set after parsing.
 */
package com.sollario.timessdk.data.model

import com.google.gson.annotations.SerializedName
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import java.io.Serializable

/**
 * The data-class equals and hashCode include the mutable imageStr, contentModel and
 * applicationGuid, so changing them alters equality and hash. Gson matches the unannotated
 * contentModel and applicationGuid by field name. Java-serializing an instance also serializes the
 * pullouts and contentModel, so those types must be serializable too.
 */
data class PubgihhheEdition(
    @SerializedName("accountGUID") val accountGUID: String?,
    @SerializedName("dateFinished") val dateFinished: String?,
    @SerializedName("datePublished") val datePublished: String?,
    @SerializedName("dateStarted") val dateStarted: String?,
    @SerializedName("editionGUID") val editionGUID: String?,
    @SerializedName("editionLink") val editionLink: String?,
    @SerializedName("editionPath") val editionPath: String?,
    @SerializedName("hashmapsLink") val hashmapsLink: String?,
    @SerializedName("hashmapsLowResLink") val hashmapsLowResLink: String?,
    @SerializedName("image") var imageStr: String?,
    @SerializedName("isLive") val isLive: Boolean?,
    @SerializedName("isSupplement") val isSupplement: Boolean?,
    @SerializedName("lastUpdatedTimestamp") val lastUpdatedTimestamp: Long?,
    @SerializedName("name") val nameStr: String?,
    @SerializedName("order") val order: Int?,
    @SerializedName("publicationGUID") val publicationGUID: String?,
    @SerializedName("publishedGUID") val publishedGUID: String?,
    @SerializedName("pullouts") val pullouts: List<TemplatePullout>?,
    @SerializedName("releaseTimestamp") val releaseTimestamp: Double?,
    @SerializedName("sizes") val sizes: List<Int>?,
    @SerializedName("templatesLink") val templatesLink: String?,
    @SerializedName("templatesPath") val templatesPath: String?,
    @SerializedName("totalSize") val totalSize: Int?,
    var contentModel: PublishedEditionContentModel? = null,
    var applicationGuid: String? = null,
    @SerializedName("editionDate") val editionDate: String?
) : Serializable
