/*
 * Computes a value on its first read and caches it. Double-checked locking on this instance, with
 * a volatile cache, ensures only one thread runs the initializer.
 */
package com.velsarix.android.wrappers

import com.velsarix.android.Initializer

abstract class LazyValue(creator: Initializer) {
    private var initializer: Initializer? = creator
    @Volatile private var cachedValue: Any? = null

    fun getValue(thisRef: Any?): Any? {
        var retVal = cachedValue
        if (retVal == null) {
            synchronized(this) {
                retVal = cachedValue
                if (retVal == null && initializer != null) {
                    val creator = initializer!!
                    retVal = creator(thisRef)
                    cachedValue = retVal
                    // Dropping the initializer means a null result is never recomputed; later
                    // reads simply return null.
                    initializer = null
                }
            }
        }

        return retVal
    }
}
