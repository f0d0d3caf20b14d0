/*
 * Blurb text line plus bullet type, defaulting to NORMAL in Kotlin construction.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class BlurbItem(
    val text: String?,
    val type: BulletType = BulletType.NORMAL
) : Serializable
