// Stand-in for the Brightcove player SDK's EventEmitterImpl (the Brightcove SDK is not served
// here): a plain in-process event bus.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private final Map<String, Map<Integer, EventListener>> listeners = new HashMap<>();
    private final Map<Integer, Boolean> onceTokens = new HashMap<>();
    private int nextToken = 1;

    @Override
    public synchronized int on(String eventType, EventListener listener) {
        int token = nextToken++;
        Map<Integer, EventListener> byToken = listeners.get(eventType);
        if (byToken == null) {
            byToken = new LinkedHashMap<>();
            listeners.put(eventType, byToken);
        }
        byToken.put(token, listener);
        return token;
    }

    @Override
    public synchronized int once(String eventType, EventListener listener) {
        int token = on(eventType, listener);
        onceTokens.put(token, Boolean.TRUE);
        return token;
    }

    @Override
    public synchronized void off(String eventType, int token) {
        Map<Integer, EventListener> byToken = listeners.get(eventType);
        if (byToken != null) {
            byToken.remove(token);
        }
        onceTokens.remove(token);
    }

    @Override
    public synchronized void off() {
        listeners.clear();
        onceTokens.clear();
    }

    @Override
    public void emit(String eventType) {
        emit(eventType, new HashMap<>());
    }

    @Override
    public void emit(String eventType, Map<String, Object> properties) {
        List<EventListener> targets = new ArrayList<>();
        synchronized (this) {
            Map<Integer, EventListener> byToken = listeners.get(eventType);
            if (byToken == null) {
                return;
            }
            Iterator<Map.Entry<Integer, EventListener>> it = byToken.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, EventListener> entry = it.next();
                targets.add(entry.getValue());
                if (onceTokens.remove(entry.getKey()) != null) {
                    it.remove();
                }
            }
        }
        Event event = new Event(eventType, properties);
        for (EventListener listener : targets) {
            listener.processEvent(event);
        }
    }
}
