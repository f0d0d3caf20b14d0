/*
 * Describes one navigation section read from JSON by Gson, which can hold nested child sections.
 * Equality and hashing rest only on sectionId, so sets and maps treat sections with the same id as
 * one.
 */
package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Section @JvmOverloads constructor(@field:SerializedName("id") val sectionId: String, @field:SerializedName("path") val sectionPath: String, @field:SerializedName("name") val sectionName: String, @field:SerializedName("nav_name") val sectionNavName: String, @field:SerializedName("type") val linkType: Section.Type?, @field:SerializedName("children") val sections: List<Section>? = emptyList(), @field:SerializedName("sync_by_default") val syncByDefault: Boolean, @field:SerializedName("subtype") val subType: String) : Serializable {

    /**
     * Maps the JSON "type" strings to these constants; linkType is nullable, so an absent type
     * leaves it null.
     */
    enum class Type {
        @SerializedName("section")
        PAGE_BUILDER,
        @SerializedName("link")
        WEB,
        @SerializedName("custom")
        CUSTOM,
        @SerializedName("weather")
        WEATHER,
    }

    override fun hashCode(): Int {
        return sectionId.hashCode()
    }

    /**
     * Matches hashCode: two sections with the same id but different names or children count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is Section) false else sectionId == other.sectionId
    }
}
