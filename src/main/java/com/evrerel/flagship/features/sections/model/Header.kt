/*
 * Holds a game header with both teams, an optional Long start time and a description.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Header(
        var home: HeaderTeam? = null,
        var away: HeaderTeam? = null,
        var startTime: Long? = null,
        var description: String? = null) : Serializable
