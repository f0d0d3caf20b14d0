/*
 * Gathers what is shown for one sports game: name, status, teams, header, live and recap data, a
 * list of updates and the box score, all nullable and null by default. The winner field defaults
 * to an empty string instead.
 */
package com.evrerel.flagship.features.sections.model

import java.io.Serializable

data class SportsGame(var name: String? = null,
                      var status: GameStatus? = null,
                      var sport: String? = null,
                      var teams: Teams? = null,
                      var header: Header? = null,
                      var live: LiveRecap? = null,
                      var recap: LiveRecap? = null,
                      var summary: List<Update>? = null,
                      var box: BoxScore? = null,
                      var winner: String = ""
) : Serializable
