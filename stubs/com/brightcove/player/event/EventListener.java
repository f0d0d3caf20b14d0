// Stand-in for the Brightcove player SDK's EventListener (the Brightcove SDK is not served here).
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
