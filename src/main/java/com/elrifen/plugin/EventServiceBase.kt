package com.elrifen.plugin

import com.elrifen.ElriFenClient
import com.elrifen.plugin.events.ElriFenEventManager
import com.elrifen.plugin.events.Event
import com.elrifen.plugin.events.EventHandler
import org.json.JSONObject

abstract class EventServiceBase protected constructor(protected val elriFenClient: ElriFenClient, private val listenerUUID: String) : EventHandler {

    // Maps event class name to list of rules
    private val rulesByEvent = HashMap<String, MutableList<JSONObject>>()

    /**
     * Adds a rule to the map registry.
     */
    private fun addRule(eventName: String, rule: JSONObject) {
        val registeredRules = rulesByEvent[eventName]
        if (registeredRules != null) {
            registeredRules.add(rule)
        } else {
            rulesByEvent[eventName] = arrayListOf(rule)
        }
    }

    protected fun getRules(event: Event): List<JSONObject> {
        // Throws if no rule was registered under this event's runtime class name, the same key
        // subscribeListeners subscribes with.
        return rulesByEvent[event.javaClass.name]!!
    }

    /**
     * Register for this event.
     * @param className Name of the Java class to receive events for.
     */
    fun registerEvent(rule: JSONObject, className: String) {
        addRule(className, rule)
    }

    /**
     * A subclass calls this after all the events this class is interested in are registered.
     */
    protected fun subscribeListeners() {
        val eventManager = ElriFenEventManager.getInstance()
        // One subscription per event class, all under the same listenerUUID. The registry ignores
        // a repeated UUID for a class, so calling this twice adds nothing. Rules for new classes
        // registered afterwards get no subscription.
        for (eventName in rulesByEvent.keys) {
            eventManager.subscribe(eventName, this, false, listenerUUID)
        }
    }
}
