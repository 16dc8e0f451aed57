/*
 * Stand-in for Google Play services' analytics HitBuilders (not served by any registry here):
 * builds a timing hit as the map that the Tracker stand-in logs.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class TimingBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public TimingBuilder() {
            map.put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            map.put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            map.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            map.put("&utl", label);
            return this;
        }

        public TimingBuilder setValue(long value) {
            map.put("&utt", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }
}
