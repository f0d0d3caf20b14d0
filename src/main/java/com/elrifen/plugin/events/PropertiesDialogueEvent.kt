/*
 * Event that carries a variant id, a position and config data under the PROPERTIES_DIALOGUE name.
 */
package com.elrifen.plugin.events

data class PropertiesDialogueEvent(
    var variantId: String,
    var position: String,
    var data: String) : Event() {

  private val eventName = ElriFenEventManager.EventName.PROPERTIES_DIALOGUE.value

  override fun getName(): String {
    return eventName
  }
}
