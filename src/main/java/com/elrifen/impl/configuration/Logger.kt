/*
 * Wraps android.util.Log with a fixed tag; getInstance keeps one logger per tag, so every lookup
 * of a tag returns the same instance.
 */
package com.elrifen.impl.configuration

import android.util.Log

/** Tagged logger of the SDK. */
class Logger private constructor(private val tag: String) {
    fun info(message: String) {
        Log.i(tag, message)
    }

    fun error(message: String, e: Throwable? = null) {
        Log.e(tag, message, e)
    }

    companion object {
        private val loggers = HashMap<String, Logger>()

        @JvmStatic
        @Synchronized
        fun getInstance(tag: String): Logger = loggers.getOrPut(tag) { Logger(tag) }
    }
}
