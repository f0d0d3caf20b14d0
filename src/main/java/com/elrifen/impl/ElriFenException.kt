/*
 * Base exception for request failures, carrying a message and optional cause.
 */
package com.elrifen.impl

open class ElriFenException(message: String, cause: Throwable? = null) : Exception(message, cause)
