/*
 * Holds one stats block: its group, name, whether the player played, and each known stat's raw
 * string value.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Stats(var type: StatType? = null,
                 var name: String? = null,
                 var played: Boolean? = null,
                 var playerStats: HashMap<Stat, String?>? = null
) : Serializable
