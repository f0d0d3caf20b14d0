/*
 * Names the player statistics a Stats block can hold, each tied to the JSON key it is read from.
 * The companion's get operator maps a key back to its constant, which is how StatsDeserializer
 * turns keys into map entries.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

enum class Stat(val statName: String) : Serializable {
    YARDS("yards"),
    TOUCHDOWNS("touchDowns"),
    LONGEST_GAIN("longestGain"),
    COMPLETIONS("completions"),
    ATTEMPTS("attempts"),
    INTERCEPTIONS("interceptions"),
    CARRIES("carries"),
    RECEPTIONS("receptions"),
    FIELD_GOALS("fieldGoals"),
    MINUTES("minutes"),
    POINTS("points"),
    REBOUNDS("rebounds"),
    ASSISTS("assists"),
    HITS("hits"),
    AT_BATS("atBats"),
    RUNS("runs"),
    HOME_RUN("homeRuns"),
    RUNS_BATTED_IN("runsBattedIn"),
    INNINGS_PITCHED("inningsPitched"),
    EARNED_RUNS("earnedRuns"),
    WALKS("walks"),
    STRIKEOUTS("strikeOuts"),
    EMPTY("emptyString");


    companion object {
        /**
         * Scans every constant and matches the key exactly, case included, e.g. Stat["yards"] is
         * YARDS but Stat["Yards"] is null; any unlisted key gives null.
         */
        operator fun get(statName: String): Stat? =
                values().firstOrNull { it.statName == statName }
    }
}
