/*
 * Lists a game's phases, parsed from the strings preGame, live and postGame.
 */
package com.evrerel.flagship.features.sections.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

enum class GameStatus : Serializable {
    @SerializedName("preGame") PRE_GAME,
    @SerializedName("live") LIVE,
    @SerializedName("postGame") POST_GAME
}
