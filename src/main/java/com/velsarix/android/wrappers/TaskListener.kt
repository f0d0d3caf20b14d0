/*
 * Wraps a Task2 as a listener with value equality: two wrappers are equal when their actions are
 * equal. recurring is always false, so ListenerRemovalFilter answers true after running it.
 */
package com.velsarix.android.wrappers

import com.velsarix.android.Task2

class TaskListener(runnable: Task2) {
    val action: Task2 = runnable
    val recurring: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskListener) return false
        return action == other.action && recurring == other.recurring
    }

    override fun hashCode(): Int = action.hashCode() * 31 + (if (recurring) 1 else 0)

    override fun toString(): String = "Listener(runnable=$action, recurring=$recurring)"
}
