// Stand-in for the Brightcove player SDK's AbstractComponent (the Brightcove SDK is not served
// here).
package com.brightcove.player.event;

public abstract class AbstractComponent {
    private final EventEmitter eventEmitter;
    private final Class<?> componentClass;

    public AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
        this.eventEmitter = eventEmitter;
        this.componentClass = componentClass;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }
}
