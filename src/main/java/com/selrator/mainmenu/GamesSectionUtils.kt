/*
 * Shared constants that identify the games section by name, landing id, path and subtype.
 */
package com.selrator.mainmenu

object GamesSectionUtils {
    const val GAMES_SECTION_NAME = "Games"
    const val GAMES_SECTION_LANDING_ID = "games-landing"
    const val GAMES_SECTION_PATH = "/games/"
    const val GAMES_SECTION_SUBTYPE = "game"
}
