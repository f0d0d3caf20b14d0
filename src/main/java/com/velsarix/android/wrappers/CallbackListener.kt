/*
 * Wraps a Callback2 as a listener with value equality: two wrappers are equal when their callbacks
 * are equal. recurring is always false, so it never tells two wrappers apart.
 */
package com.velsarix.android.wrappers

import com.velsarix.android.Callback2

class CallbackListener(runnable: Callback2) {
    val callback: Callback2 = runnable
    val recurring: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackListener) return false
        return callback == other.callback && recurring == other.recurring
    }

    override fun hashCode(): Int = callback.hashCode() * 31 + (if (recurring) 1 else 0)

    override fun toString(): String = "Listener(runnable=$callback, recurring=$recurring)"
}
