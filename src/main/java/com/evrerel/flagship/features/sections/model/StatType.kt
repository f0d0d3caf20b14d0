/*
 * Names the groups a Stats block can belong to, each keyed by the capitalised text in the JSON
 * type field.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

enum class StatType(val statType: String) : Serializable {
    BASKETBALL("Basketball"),
    BATTING("Batting"),
    PITCHING("Pitching"),
    PASSING("Passing"),
    RUSHING("Rushing"),
    RECEIVING("Receiving"),
    /**
     * StatsDeserializer falls back to this key when type is absent, so Stats.type becomes EMPTY;
     * an unlisted type text still gives null.
     */
    EMPTY("emptyString");

    companion object {
        operator fun get(statType: String): StatType? =
                StatType.values().filter { it.statType == statType }.firstOrNull()
    }
}
