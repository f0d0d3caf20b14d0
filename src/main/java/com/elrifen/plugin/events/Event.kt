package com.elrifen.plugin.events

/** An event published through the event manager; handlers subscribe by class name or by name. */
abstract class Event {
    open fun getName(): String = javaClass.name
}
