/*
 * Holds a team's location, name and abbreviation, each optional and null by default.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class GameTeam(
        var location: String? = null,
        var name: String? = null,
        var abbrev: String? = null) : Serializable
