package com.fensaza.models.user

/** Session ids: epoch seconds of the session start; a session ends after 30 minutes idle. */
object FMEConfig {
    private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    private var sessionId = 0L
    private var lastUse = 0L

    @Synchronized
    fun generateSessionId(): Long {
        val now = System.currentTimeMillis()
        if (sessionId == 0L || now - lastUse > SESSION_TIMEOUT_MS) sessionId = now / 1000
        lastUse = now
        return sessionId
    }
}
