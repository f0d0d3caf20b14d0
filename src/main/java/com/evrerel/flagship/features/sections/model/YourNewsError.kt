/*
 * Error payload carrying a numeric code, a message and a data string.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class YourNewsError(
        val code: Int,
        val message: String,
        val data: String
) : Serializable {

    /**
     * True when data contains the "::stories::" marker anywhere.
     */
    fun hasStoriesMarker() = data.contains("::stories::")
}
