/*
 * Serializable group of blurb lines with their shared display info, both nullable.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Blurbs(
    val items: List<BlurbItem>?,
    val info: BlurbInfo?
) : Serializable
