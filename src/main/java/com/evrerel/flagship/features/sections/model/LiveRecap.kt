package com.evrerel.flagship.features.sections.model

import java.io.Serializable

/**
 * Link to the live coverage or the recap of a game.
 */
data class LiveRecap(var text: String? = null, var url: String? = null) : Serializable
