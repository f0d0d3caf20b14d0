package com.selrator.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A node in the settings tree; nested entries come through children.
 */
class Setting(
    // The key can be set but can be empty as well.
    @field:SerializedName("key") val key: String,

    // The default value is set to true right now.
    @field:SerializedName("defaultValue") val defaultValue: Boolean? = true,

    // The Enabled value defaults to true
    @field:SerializedName("enabled") val enabled: Boolean? = true,

    // The Persistent value defaults to true
    @field:SerializedName("persistent") val persistent: Boolean? = true,

    // The Selectable value defaults to true
    @field:SerializedName("selectable") val selectable: Boolean? = true,

    // This is Mandatory attribute.
    @field:SerializedName("title") val title: String,

    // Summary is not an mandatory field.
    @field:SerializedName("summary") val summary: String? = null,

    // This is Mandatory attribute. It contains the Settings Type
    @field:SerializedName("type") val settingsType: Type,

    // This field can contain values for some implementation.
    @field:SerializedName("value") val value: String? = null,

    // Children contains additional setting nodes.
    @field:SerializedName("children") val children: List<Setting>? = emptyList(),

    // Whether space for an icon is reserved, defaults to false.
    @field:SerializedName("isIconSpaceReserved") val isIconSpaceReserved: Boolean? = false) : Serializable {

    /**
     * Kind of setting entry
     */
    enum class Type {
        /**
         * Each constant is read from the JSON type string shown beside it.
         */
        @SerializedName("category")
        CATEGORY,

        @SerializedName("web")
        WEB,

        @SerializedName("mail")
        MAIL,

        @SerializedName("switch")
        SWITCH,

        @SerializedName("preference")
        PREFERENCE,

        @SerializedName("divider")
        DIVIDER
    }

    /**
     * Settings are identified by their key
     */
    override fun hashCode(): Int {
        // Must use only key, as equals does, so equal settings hash alike.
        return key.hashCode()
    }

    /**
     * Two settings are equal when their keys are equal
     */
    override fun equals(other: Any?): Boolean {
        // Settings sharing a key compare equal even when title, type or children differ.
        return if (other == null || other !is Setting) false else key == other.key
    }
}
