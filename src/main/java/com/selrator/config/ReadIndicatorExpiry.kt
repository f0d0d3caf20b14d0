package com.selrator.config

// Expiration time, in hours, of the read indicator
class ReadIndicatorExpiry {
    /**
     * Null means no expiry is configured.
     */
    var expiryHours: Int? = null
}
