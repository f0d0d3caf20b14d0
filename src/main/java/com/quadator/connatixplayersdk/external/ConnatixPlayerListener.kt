package com.quadator.connatixplayersdk.external

interface ConnatixPlayerListener {
    fun receivedConnatixEvent(playerEvent: PlayerEvent)

    /** The page the player was loaded with. */
    fun receivedHTMLString(html: String?)

    fun onConnectionChange(connected: Boolean)
}
