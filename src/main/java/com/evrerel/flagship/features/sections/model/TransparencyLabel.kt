/*
 * Gson-parsed label data; the snake_case keys map to primaryText and secondaryText, and every
 * field is nullable.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only alignment is a var, so it can change after parsing.
 */
data class TransparencyLabel(
        val size: Size?,
        var alignment: Alignment?,
        val position: LabelPosition?,
        @SerializedName("primary_text")
        val primaryText: String?,
        val link: Link?,
        @SerializedName("secondary_text")
        val secondaryText: String?
) : Serializable
