/*
 * Built-in events: every event except AdvancedEvent is named by its class name, while
 * AdvancedEvent uses its eventName so handlers can subscribe to free-form names.
 */
package com.elrifen.plugin.events

data class ClickEvent(val selector: String, val context: List<String>) : Event()

data class UpdateValuesEvent(val selector: String, val values: List<String>) : Event()

data class UpdateContentEvent(val content: String, val selector: String?) : Event()

data class FormSubmitEvent(val selector: String, val context: List<String>) : Event()

data class AdvancedEvent(val eventName: String, val context: List<String>) : Event() {
    override fun getName(): String = eventName
}
