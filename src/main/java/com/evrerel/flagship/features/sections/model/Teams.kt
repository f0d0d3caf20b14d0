/*
 * Pairs a home and an away GameTeam; either may be null.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class Teams(var home: GameTeam? = null, var away: GameTeam? = null) : Serializable
