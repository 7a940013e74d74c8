package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * {@link EventDataFilter}
 * Runs on an analytics event's data before the event is reported; it may change the map in place.
 */
public interface EventDataFilter {
    void filter(String eventName, Map<String, Object> data);
}
