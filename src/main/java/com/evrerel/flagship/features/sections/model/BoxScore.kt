/*
 * Mutable home and away stat lists for a box score, both defaulting to null.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class BoxScore(
    var home: List<Stats>? = null,
    var away: List<Stats>? = null
) : Serializable
