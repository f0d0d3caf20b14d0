package com.elrifen.plugin.events

/**
 * Store and manage handlers for events of a certain type, by class name.
 */
class HandlerRegistry {

    // A Map with class name keys, and a list of handler triples as values
    private val handlersByClass = mutableMapOf<String, MutableList<Triple>>()

    /**
     * Return a copy of all handlers for a specific class.
     */
    @Synchronized
    fun getHandlers(className: String): List<Triple> {
        // Returns a copy so callers can iterate while handlers are added or removed. An unknown
        // class gives an empty list.
        handlersByClass[className]?.let {
            return ArrayList<Triple>(it)
        }
        return ArrayList<Triple>()
    }

    /**
     * Remove a handler by UUID directly.
     */
    @Synchronized
    fun removeHandlerByUUID(uuid: String) {
        // Rebuilds the map and drops classes whose last handler was removed, so no empty lists
        // remain.
        val next = mutableMapOf<String, MutableList<Triple>>()
        for ((key, elem) in handlersByClass) {
            val removeResult = purge(elem, uuid)
            if (removeResult.isNotEmpty()) {
                next[key] = removeResult.toMutableList()
            }
        }
        handlersByClass.clear()
        handlersByClass.putAll(next)
    }

    /**
     * Register for some event type.
     *
     * @param uuid The identifier of the handler.
     * @param className Name of the Java class to receive events for.
     * @param handler The Event handler.
     * @param onlyOnce Indicates whether the handler should unregister after the event has been handled.
     */
    @Synchronized
    fun subscribe(uuid: String, className: String, handler: EventHandler, onlyOnce: Boolean = false) {
        // A UUID already registered for this class is ignored, so the first handler and its
        // onlyOnce flag stay. The same UUID may still appear under other classes.
        val registeredHandlers: MutableList<Triple>? = handlersByClass[className]
        if (registeredHandlers == null) {
            handlersByClass[className] = mutableListOf<Triple>(Triple(handler, uuid, onlyOnce))
        } else if (!containsUUID(registeredHandlers, uuid)) {
            registeredHandlers.add(Triple(handler, uuid, onlyOnce))
        }
    }

    companion object {
        /**
         * Helper function that searches a list to find a triple containing
         * the searched uuid, and returns true if such an item exists, else false.
         * @param lst The list to search.
         * @param uuid The uuid to search for.
         */
        fun containsUUID(lst: MutableList<Triple>, uuid: String): Boolean {
            for (elem in lst) {
                if (uuid == elem.id) return true
            }
            return false
        }

        /**
         * Helper function that removes all items from a list which contain the given
         * uuid, and returns the resulting list.
         * @param values The list to remove from
         * @param uuid The uuid to removeAll on
         * @return The new list with the items containing the uuid removed.
         */
        fun purge(values: List<Triple>, uuid: String): List<Triple> {
            // Builds a new list and leaves the input unchanged. An empty result tells
            // removeHandlerByUUID to drop the class.
            val newLst: MutableList<Triple> = ArrayList()
            for (elem in values) {
                if (elem.id != uuid) newLst.add(elem)
            }
            return newLst
        }
    }
}
