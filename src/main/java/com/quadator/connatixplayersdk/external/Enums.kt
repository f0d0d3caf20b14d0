package com.quadator.connatixplayersdk.external

enum class PlaybackMode { AUTO_PLAY, CLICK_TO_PLAY, SCROLL_TO_PLAY }

enum class NextVideoMode { NEXT, LOOP, NONE }

/** The player product and the global JS function it is driven through. */
enum class PlayerType(val prefix: String) {
    ELEMENTS("cnx"),
    PLAYSPACE("cnxps")
}

/** Player events forwarded from the page, by their JS name. */
enum class EventType(val value: String) {
    PLAYER_RENDERED("playerRendered"),
    VIDEO_STARTED("videoStarted"),
    VIDEO_PAUSED("videoPaused"),
    VIDEO_COMPLETED("videoCompleted"),
    AD_STARTED("adStarted"),
    AD_COMPLETED("adCompleted");

    companion object {
        fun fromValue(value: String): EventType? = values().firstOrNull { it.value == value }
    }
}
