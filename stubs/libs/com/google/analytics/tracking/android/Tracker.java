/*
 * Stand-in for Google Analytics v3's Tracker (not served by any registry here).
 * Hits are the maps the app builds, merged with the fields set on the tracker, and written to the
 * Android log under the tag "GoogleAnalytics"; nothing is sent, and nothing is logged while the app
 * is opted out.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "GoogleAnalytics";

    private final Context context;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        if (GoogleAnalytics.getInstance(context).isOptedOut()) {
            return;
        }
        Map<String, String> merged = new HashMap<String, String>(fields);
        merged.putAll(hit);
        Log.i(TAG, "hit " + merged);
    }
}
