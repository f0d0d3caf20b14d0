/*
 * Receives each published event that matches a subscription.
 */
package com.elrifen.plugin.events

interface EventHandler {
    fun handleEvent(event: Event)
}
