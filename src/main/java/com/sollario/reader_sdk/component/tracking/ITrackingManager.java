/*
 * Receives named analytics events with free-form parameters.
 */
package com.sollario.reader_sdk.component.tracking;

import java.util.Map;

public interface ITrackingManager {
    void trackEvent(String eventName, Map<String, Object> params);
}
