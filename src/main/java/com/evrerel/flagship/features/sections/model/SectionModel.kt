/*
 * Describes one node of a section tree parsed by Gson, whose children are further SectionModel
 * nodes.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; only childrenSections has a default, an empty list used when a caller
 * omits it.
 */
data class SectionModel(
        @SerializedName("id") val sectionId: String?,
        @SerializedName("path") val sectionPath: String?,
        @SerializedName("name") val sectionName: String?,
        @SerializedName("nav_name") val sectionNavName: String?,
        @SerializedName("children") val childrenSections: List<SectionModel>? = emptyList(),
        @SerializedName("sync_by_default") val syncByDefault: Boolean?,
        @SerializedName("subtype") val subType: String?)
