/*
 * Stand-in for Google Analytics v3's GoogleAnalytics: holds the app-wide opt-out that Tracker obeys.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private volatile boolean optedOut;

    /**
     * The context is ignored here; the library's getInstance builds from it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        optedOut = optOut;
        Log.i(Tracker.TAG, "app opt-out " + optOut);
    }

    boolean isOptedOut() {
        return optedOut;
    }
}
