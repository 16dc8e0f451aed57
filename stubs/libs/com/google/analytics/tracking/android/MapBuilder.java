/*
 * Stand-in for Google Analytics v3's MapBuilder: builds the hit maps that Tracker.send takes.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Here only createEvent, createAppView and build exist; the library also has set and setAll.
 */
public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    private MapBuilder put(String key, Object value) {
        if (value != null) {
            map.put(key, value.toString());
        }
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action)
                .put("&el", label).put("&ev", value);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
