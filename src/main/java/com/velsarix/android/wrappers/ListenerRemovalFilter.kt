package com.velsarix.android.wrappers

// Runs the listener and returns true when it is not recurring.
internal object ListenerRemovalFilter : (TaskListener) -> Boolean {
    override fun invoke(listener: TaskListener): Boolean {
        // The action runs during filtering, before the keep-or-remove result is returned.
        listener.action()
        return !listener.recurring
    }
}
