package com.fensaza.packages.storage

/**
 * Storage backend contract. Both methods may throw, so callers must handle exceptions.
 */
abstract class Connector {

    /**
     * Get method to retrieve user data from the storage
     */
    @Throws(Exception::class)
    abstract fun get(featureKey: String, userId: String): Any?

    /**
     * Set method to store user data to the storage
     */
    @Throws(Exception::class)
    abstract fun set(data: Map<String, Any>)
}
