/*
 * A link needs a type and a url, while access level and modification time stay optional raw
 * strings.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Link(
    val type: LinkType,
    val url: String,
    @SerializedName("access_level")
    val accessLevel: String? = null,
    @SerializedName("last_modified")
    val lastModified: String? = null
) : Serializable
