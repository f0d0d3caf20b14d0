package com.elrifen.plugin.events

import com.elrifen.ElriFenClient
import com.elrifen.Callback
import java.util.UUID

/**
 * Interaction with this interface allows creating and publishing various standard events.
 * Allows also creating and publishing of custom event types.
 */
interface ElriFenEventManager {

    /**
     * Register an object as a possible event handler. Then, register that class for specific events, using the given
     * identifier. When an event of that class is processed, the callbackObject's `handleEvent` method is invoked.
     *
     * @param eventName The event this handler is interested in.
     * @param callbackObject Must be an object that implements the [EventHandler] interface.
     * @param onlyOnce Set to true if the callback should be removed after the first invocation (optional)
     * @param identifier The identifier of the subscription (optional, a random UUID by default)
     */
    fun subscribe(
        eventName: EventName,
        callbackObject: EventHandler,
        onlyOnce: Boolean = false,
        identifier: String = UUID.randomUUID().toString()
    )

    /**
     * Overload keyed by a class name string. As with the enum form, the default identifier is a
     * fresh random UUID, which the caller never sees and so cannot later pass to unsubscribe.
     */
    fun subscribe(
        className: String,
        callbackObject: EventHandler,
        onlyOnce: Boolean = false,
        identifier: String = UUID.randomUUID().toString()
    )

    /**
     * Unsubscribe an EventListener using a unique identifier.
     * @param identifier The uuid of the event which should be unsubscribed.
     */
    fun unsubscribe(identifier: String)

    /**
     * Empties the event queue without processing the events.
     */
    fun clearEvents()

    /**
     * Publishes a standard click event.
     * @param selector The selector of the clicked element.
     * @param context An array of parameters.
     * @param callback The callback.
     */
    fun publishClickEvent(selector: String, context: List<String> = ArrayList(), callback: Callback? = null)

    /**
     * Publishes a standard update values event.
     * @param selector The selector of the form whose values are updated.
     * @param values The values to be updated.
     * @param callback The callback.
     */
    fun publishUpdateValuesEvent(selector: String, values: List<String>, callback: Callback? = null)

    /**
     * Publishes a standard update content event.
     * @param content The value of the content to update.
     * @param selector The selector of the element whose contents are updated.
     * @param callback The callback.
     */
    fun publishUpdateContentEvent(content: String, selector: String? = null, callback: Callback? = null)

    /**
     * Publishes a standard form submit event.
     * @param selector The selector of the form that is submitted.
     * @param context An array of parameters.
     * @param callback The callback.
     */
    fun publishFormSubmitEvent(selector: String, context: List<String> = ArrayList(), callback: Callback? = null)

    /**
     * Publishes an event not in the standard ones.
     * @param eventName The name of the event.
     * @param context An array of parameters.
     * @param callback The callback.
     */
    fun publishAdvancedEvent(eventName: String, context: List<String> = ArrayList(), callback: Callback? = null)

    /**
     * Publish the event, which will then be distributed to all listeners.
     * @param event The event to be published.
     * @param callback Callback to be called once all listeners are processed.
     */
    fun publish(event: Event, callback: Callback? = null)

    fun handleAllEvents()

    fun setElriFenClient(client: ElriFenClient)

    /**
     * Each value is the string an event returns from getName, e.g. "propertiesDialogueEvent" for
     * PropertiesDialogueEvent.
     */
    enum class EventName(val value: String) {
        PROPERTIES_DIALOGUE("propertiesDialogueEvent")
    }

    companion object {
        private var impl: ElriFenEventManagerImpl? = null

        /**
         * JvmOverloads gives Java callers a no-argument getInstance().
         */
        @JvmOverloads
        fun getInstance(client: ElriFenClient? = null): ElriFenEventManager {
            // Created on the first call, even when client is null. Every later call returns this
            // same instance.
            if (impl == null) {
                impl = ElriFenEventManagerImpl()
            }
            // A non-null client replaces the bound one on every call, so the most recent caller's
            // client wins. A null client leaves the current binding as it is.
            if (client != null) {
                impl!!.setElriFenClient(client)
            }
            return impl!!
        }
    }
}
