package com.elrifen.plugin.events

/**
 * Holds an event handler together with its parameters.
 * @property handler The invoked handler for an event.
 * @property id The unique identifier of the Triple.
 * @property onlyOnce When this value is true, the handler will be removed after it is first invoked.
 */
class Triple(val handler: EventHandler, val id: String, val onlyOnce: Boolean)
