/*
 * Keeps published events in a queue and delivers them through a handler registry keyed by name
 * strings. Both subscribe overloads register under the given identifier, which unsubscribe
 * removes. Each publish queues its event and then retries every queued event, so an earlier event
 * with no handler is delivered once a matching handler has subscribed and something is published
 * again.
 */
package com.elrifen.plugin.events

import com.elrifen.Callback
import com.elrifen.ElriFenClient

/**
 * Queues published events and hands each to the handlers subscribed to its class name or its
 * name. An event that no handler took stays queued for later subscribers until clearEvents.
 */
class ElriFenEventManagerImpl : ElriFenEventManager {
    private val registry = HandlerRegistry()
    private val queue = mutableListOf<Event>()
    private var client: ElriFenClient? = null

    override fun subscribe(eventName: ElriFenEventManager.EventName, callbackObject: EventHandler, onlyOnce: Boolean, identifier: String) {
        registry.subscribe(identifier, eventName.value, callbackObject, onlyOnce)
    }

    override fun subscribe(className: String, callbackObject: EventHandler, onlyOnce: Boolean, identifier: String) {
        registry.subscribe(identifier, className, callbackObject, onlyOnce)
    }

    override fun unsubscribe(identifier: String) {
        registry.removeHandlerByUUID(identifier)
    }

    @Synchronized
    override fun clearEvents() {
        queue.clear()
    }

    override fun publishClickEvent(selector: String, context: List<String>, callback: Callback?) =
        publish(ClickEvent(selector, context), callback)

    override fun publishUpdateValuesEvent(selector: String, values: List<String>, callback: Callback?) =
        publish(UpdateValuesEvent(selector, values), callback)

    override fun publishUpdateContentEvent(content: String, selector: String?, callback: Callback?) =
        publish(UpdateContentEvent(content, selector), callback)

    override fun publishFormSubmitEvent(selector: String, context: List<String>, callback: Callback?) =
        publish(FormSubmitEvent(selector, context), callback)

    override fun publishAdvancedEvent(eventName: String, context: List<String>, callback: Callback?) =
        publish(AdvancedEvent(eventName, context), callback)

    override fun publish(event: Event, callback: Callback?) {
        synchronized(this) { queue.add(event) }
        handleAllEvents()
        callback?.onSuccess()
    }

    override fun handleAllEvents() {
        // Handlers run over a snapshot taken under the lock but are called outside it, so other
        // threads can publish while handlers run.
        val pending = synchronized(this) { queue.toList() }
        for (event in pending) {
            // For an event without its own name, getName equals the class name, so both lookups
            // find the same handlers and distinctBy on id calls each of them once.
            val handlers = (registry.getHandlers(event.javaClass.name) + registry.getHandlers(event.getName()))
                .distinctBy { it.id }
            if (handlers.isEmpty()) continue
            // remove returns false when another call has already taken the event, which keeps it
            // from being handled twice.
            if (!synchronized(this) { queue.remove(event) }) continue
            for (triple in handlers) {
                // One-time handlers are removed before being called, so an event published from
                // inside the handler does not reach it again.
                if (triple.onlyOnce) registry.removeHandlerByUUID(triple.id)
                triple.handler.handleEvent(event)
            }
        }
    }

    override fun setElriFenClient(client: ElriFenClient) {
        this.client = client
    }
}
